package c.b.b.a;

import android.content.Context;
import android.content.res.ColorStateList;

/** Stand-in for the androidx ContextCompat-like helper of the obfuscated library (c.b.b.a.a). */
public class a {

    /** getColorStateList of a color resource. */
    public static ColorStateList b(Context context, int id) {
        return context.getColorStateList(id);
    }
}
