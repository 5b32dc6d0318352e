package androidx.lifecycle;

/** Stand-in for androidx Lifecycle: a state and observers told of each state change. */
public abstract class Lifecycle {

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    /** addObserver: the observer is told the current state now and every later state. */
    public abstract void addObserver(LifecycleObserver observer);
}
