package androidx.lifecycle;

/** Stand-in for an androidx lifecycle observer: told each new state of the Lifecycle it observes. */
public interface LifecycleObserver {
    /**
     * androidx's LifecycleObserver declares no method; in this stub every observer gets each new
     * state here.
     */
    void onStateChanged(Lifecycle.State state);
}
