package e.g.a.c;

/** Stand-in for the sign-in/channel SDK engine interface (e.g.a.c.b_2). Plain stand-in: no members are called. */
public interface b_2 {
}
