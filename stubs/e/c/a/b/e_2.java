package e.c.a.b;

import lib.android.utils.common.StatsReporter;

/** Stand-in for the utilcode event bus (BusUtils, obfuscated as e.c.a.b.e_2): hands on to the project's StatsReporter (one registry). */
public final class e_2 {

    /** Holder of the bus instance. */
    public static final class b_2 {
        public static final e_2 a = new e_2();
    }

    /** Post a tag without argument. */
    public static void b(String tag) {
        StatsReporter.post(tag);
    }

    /** Post a tag with an argument. */
    public void a(String tag, Object arg) {
        StatsReporter.Holder.INSTANCE.send(tag, arg);
    }

    /** Register a subscriber. */
    public void b(Object subscriber) {
        StatsReporter.Holder.INSTANCE.register(subscriber);
    }

    /** Unregister a subscriber. */
    public void c(Object subscriber) {
        StatsReporter.Holder.INSTANCE.unregister(subscriber);
    }
}
