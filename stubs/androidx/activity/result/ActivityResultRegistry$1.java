package androidx.activity.result;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

/**
 * Stand-in for the lifecycle observer that androidx ActivityResultRegistry.register adds (a top-level class under the
 * name the callers use): the callback is active while the owner is started, inactive when stopped, gone when destroyed.
 */
public class ActivityResultRegistry$1 implements LifecycleObserver {

    private final ActivityResultRegistry registry;
    private final String key;
    private final c.a.e.b_2 callback;
    private final c.a.e.h.c_2 contract;

    public ActivityResultRegistry$1(ActivityResultRegistry registry, String key, c.a.e.b_2 callback, c.a.e.h.c_2 contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void onStateChanged(Lifecycle.State state) {
        if (state == Lifecycle.State.DESTROYED) {
            registry.unregister(key);
        } else if (state.isAtLeast(Lifecycle.State.STARTED)) {
            registry.setCallback(key, callback, contract);
        } else {
            registry.clearCallback(key);
        }
    }
}
