package c.a.e;

import android.content.Intent;

/** Stand-in for androidx ActivityResult (c.a.e.a): a = resultCode, b = data. */
public class a {

    public final int a;
    public final Intent b;

    public a(int resultCode, Intent data) {
        this.a = resultCode;
        this.b = data;
    }
}
