package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for androidx LifecycleRegistry: the Lifecycle that its owner activity moves from state to state. */
public class LifecycleRegistry extends Lifecycle {

    public State mState = State.INITIALIZED;
    private final CopyOnWriteArrayList<LifecycleObserver> observers = new CopyOnWriteArrayList<>();

    @Override
    public void addObserver(LifecycleObserver observer) {
        // Only the current state; androidx replays every step.
        observers.add(observer);
        observer.onStateChanged(mState);
    }

    /** Moves to a state and tells every observer. */
    public void setCurrentState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        for (LifecycleObserver observer : observers) {
            observer.onStateChanged(state);
        }
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }
}
