package c.a.e;

/** Stand-in for androidx ActivityResultCallback (c.a.e.b_2): a(result) gets the c.a.e.a result. */
public interface b_2 {
    void a(Object result);
}
