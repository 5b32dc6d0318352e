package e.d.a;

import android.content.Context;

/** Stand-in for Glide's RequestManager (e.d.a.j). */
public class j {

    public final Context b;

    public j(Context context) {
        this.b = context;
    }

    /** load(resource id). */
    public i a(Integer resId) {
        return new i(resId);
    }
}
