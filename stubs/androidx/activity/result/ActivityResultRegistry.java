package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx ActivityResultRegistry: keys get request codes; a launch starts the activity for the key's
 * request code; a result for that code goes to the key's callback while the owner is started, or waits until it is.
 */
public class ActivityResultRegistry {

    /** Request codes handed out start here, above the codes the app picks itself. */
    private static final int INITIAL_REQUEST_CODE = 0x10000;

    /** The activity that launches and receives the results. */
    public final Activity host;
    public final Map<String, LifecycleContainer> mKeyToLifecycleContainers = new HashMap<>();
    private final Map<Integer, String> rcToKey = new HashMap<>();
    private final Map<String, Integer> keyToRc = new HashMap<>();
    private final Map<String, ActivityResultCallback<ActivityResult>> keyToCallback = new HashMap<>();
    private final Map<String, StartActivityForResult> keyToContract = new HashMap<>();
    private final Map<String, ActivityResult> pendingResults = new HashMap<>();
    private int nextRequestCode = INITIAL_REQUEST_CODE;

    public ActivityResultRegistry(Activity host) {
        this.host = host;
    }

    /** Request code of a key; a new key gets the next free code. */
    public int registerKey(String key) {
        Integer existing = keyToRc.get(key);
        if (existing != null) {
            return existing;
        }
        // Codes count up from INITIAL_REQUEST_CODE; androidx instead picks random codes at or
        // above 0x10000.
        int rc = nextRequestCode++;
        rcToKey.put(rc, key);
        keyToRc.put(key, rc);
        return rc;
    }

    /** The key's callback is active (owner started): a result that waited is delivered now. */
    public void setCallback(String key, ActivityResultCallback<ActivityResult> callback, StartActivityForResult contract) {
        keyToCallback.put(key, callback);
        keyToContract.put(key, contract);
        ActivityResult pending = pendingResults.remove(key);
        if (pending != null) {
            callback.onActivityResult(contract.parseResult(pending.getResultCode(), pending.getData()));
        }
    }

    /** The key's callback is inactive (owner stopped): results wait. */
    public void clearCallback(String key) {
        keyToCallback.remove(key);
    }

    /** The key is gone (owner destroyed). */
    public void unregister(String key) {
        keyToCallback.remove(key);
        keyToContract.remove(key);
        pendingResults.remove(key);
        mKeyToLifecycleContainers.remove(key);
        Integer rc = keyToRc.remove(key);
        if (rc != null) {
            rcToKey.remove(rc);
        }
    }

    /** Launch for a key. */
    public void onLaunch(String key, int requestCode, Intent intent) {
        host.startActivityForResult(intent, requestCode);
    }

    /** A result arrived; false if the request code is not one of this registry's. */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = rcToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        ActivityResultCallback<ActivityResult> callback = keyToCallback.get(key);
        StartActivityForResult contract = keyToContract.get(key);
        if (callback != null && contract != null) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        } else {
            pendingResults.put(key, new ActivityResult(resultCode, data));
        }
        return true;
    }

    /**
     * The observer that register adds to the owner's lifecycle: the key's callback is active while the owner is started,
     * inactive when stopped, gone when destroyed.
     */
    public static class KeyObserver implements LifecycleObserver {
        private final ActivityResultRegistry registry;
        private final String key;
        private final ActivityResultCallback<ActivityResult> callback;
        private final StartActivityForResult contract;

        public KeyObserver(ActivityResultRegistry registry, String key, ActivityResultCallback<ActivityResult> callback,
                StartActivityForResult contract) {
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

    /** The launcher that register hands out: launches for the key's request code. */
    public static class KeyLauncher extends ActivityResultLauncher<Intent> {
        private final ActivityResultRegistry registry;
        private final String key;
        private final int requestCode;
        private final StartActivityForResult contract;

        public KeyLauncher(ActivityResultRegistry registry, String key, int requestCode, StartActivityForResult contract) {
            this.registry = registry;
            this.key = key;
            this.requestCode = requestCode;
            this.contract = contract;
        }

        @Override
        public void launch(Intent input, Object options) {
            // This launches even after unregister and drops options; androidx throws
            // IllegalStateException for an unregistered key and passes the options on.
            registry.onLaunch(key, requestCode, contract.createIntent(registry.host, input));
        }
    }

    /** The lifecycle of a key's owner and the observers added to it. */
    public static class LifecycleContainer {
        public final Lifecycle mLifecycle;
        public final ArrayList<LifecycleObserver> mObservers = new ArrayList<>();

        public LifecycleContainer(Lifecycle lifecycle) {
            this.mLifecycle = lifecycle;
        }
    }
}
