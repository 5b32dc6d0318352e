package e.g.a;

/** Stand-in for the sign-in/channel SDK engine (e.g.a.b_2). Plain stand-in: there is no SDK server, so it is never available. */
public class b_2 implements e.g.a.c.b_2 {

    private static final b_2 INSTANCE = new b_2();

    /** The engine. */
    public static b_2 a() {
        return INSTANCE;
    }

    /** Whether the SDK can be used; the stand-in has no SDK behind it. */
    public boolean b() {
        return false;
    }
}
