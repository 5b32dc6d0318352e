package c.f.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for NotificationCompat.Builder of the obfuscated library (c.f.a.f_2): wraps android.app.Notification.Builder.
 * Title, text, icon etc. are set on {@link #builder}; when, defaults and flags on {@link #P}; the content intent in {@link #g}.
 */
public class f_2 {

    /** The platform builder that carries title, text, icon, progress... */
    public final Notification.Builder builder;
    /** Notification whose when, defaults and flags go into the built notification. */
    public final Notification P = new Notification();
    /** Content intent. */
    public PendingIntent g;

    public f_2(Context context, String channelId) {
        this.builder = new Notification.Builder(context, channelId);
    }

    /** setFlag: sets or clears the bits of mask in P.flags. */
    public void a(int mask, boolean value) {
        if (value) {
            P.flags |= mask;
        } else {
            P.flags &= ~mask;
        }
    }

    /** build. */
    public Notification a() {
        Notification n = builder.build();
        n.when = P.when;
        n.defaults = P.defaults;
        n.flags |= P.flags;
        if (g != null) {
            n.contentIntent = g;
        }
        return n;
    }
}
