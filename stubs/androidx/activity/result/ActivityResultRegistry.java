package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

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
    private final Map<String, c.a.e.b_2> keyToCallback = new HashMap<>();
    private final Map<String, c.a.e.h.c_2> keyToContract = new HashMap<>();
    private final Map<String, c.a.e.a> pendingResults = new HashMap<>();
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
        int rc = nextRequestCode++;
        rcToKey.put(rc, key);
        keyToRc.put(key, rc);
        return rc;
    }

    /** The key's callback is active (owner started): a result that waited is delivered now. */
    public void setCallback(String key, c.a.e.b_2 callback, c.a.e.h.c_2 contract) {
        keyToCallback.put(key, callback);
        keyToContract.put(key, contract);
        c.a.e.a pending = pendingResults.remove(key);
        if (pending != null) {
            callback.a(contract.a(pending.a, pending.b));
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
        c.a.e.b_2 callback = keyToCallback.get(key);
        c.a.e.h.c_2 contract = keyToContract.get(key);
        if (callback != null && contract != null) {
            callback.a(contract.a(resultCode, data));
        } else {
            pendingResults.put(key, new c.a.e.a(resultCode, data));
        }
        return true;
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
