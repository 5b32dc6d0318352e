package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** Stand-in for androidx NotificationCompat: only its Builder is used. */
public class NotificationCompat {

    /**
     * Stand-in for NotificationCompat.Builder over android.app.Notification.Builder. Title, text, icon etc. are set on
     * {@link #builder}; when, defaults and flags on {@link #mNotification}; the content intent in {@link #mContentIntent}.
     */
    public static class Builder {

        /** The platform builder that carries title, text, icon, progress... */
        public final Notification.Builder builder;
        /** Notification whose when, defaults and flags go into the built notification. */
        public final Notification mNotification = new Notification();
        /** Content intent. */
        public PendingIntent mContentIntent;

        public Builder(Context context, String channelId) {
            this.builder = new Notification.Builder(context, channelId);
        }

        /** Sets or clears the bits of mask in mNotification.flags. */
        public void setFlag(int mask, boolean value) {
            if (value) {
                mNotification.flags |= mask;
            } else {
                mNotification.flags &= ~mask;
            }
        }

        public Notification build() {
            Notification n = builder.build();
            n.when = mNotification.when;
            n.defaults = mNotification.defaults;
            n.flags |= mNotification.flags;
            if (mContentIntent != null) {
                n.contentIntent = mContentIntent;
            }
            return n;
        }
    }
}
