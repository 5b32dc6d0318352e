package c.a.e;

/** Stand-in for androidx ActivityResultLauncher (c.a.e.c_2): a(input, options) = launch. */
public abstract class c_2<I> {
    public abstract void a(I input, Object options);
}
