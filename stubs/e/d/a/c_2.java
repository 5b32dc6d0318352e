package e.d.a;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Glide (e.d.a.c_2): only loading a drawable resource into an ImageView is used. */
public class c_2 {

    private static c_2 instance;

    /** The request-manager retriever. */
    public final Retriever f = new Retriever();

    /** Glide.get(context). */
    public static synchronized c_2 b(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Stand-in for the request-manager retriever. */
    public static class Retriever {
        /** The request manager of an activity. */
        public j a(Activity activity) {
            return new j(activity);
        }
    }
}
