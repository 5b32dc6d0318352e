package c.a.e.h;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the androidx StartActivityForResult contract (c.a.e.h.c_2): the input intent is started as is. */
public class c_2 {

    /** createIntent. */
    public Intent a(Context context, Intent input) {
        return input;
    }

    /** parseResult. */
    public c.a.e.a a(int resultCode, Intent intent) {
        return new c.a.e.a(resultCode, intent);
    }
}
