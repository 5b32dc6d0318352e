package e.g.a;

import cloudsdk.callback.SdkStateListener;

/**
 * Stand-in for the sign-in/channel SDK's init task (e.g.a.a, a Runnable). Plain stand-in: it reports the init
 * (action 1) as "SDK not available" (result 2), so the app takes its own channel path.
 */
public class a implements Runnable {

    private final b_2 engine;
    private final SdkStateListener listener;

    public a(b_2 engine, SdkStateListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (engine != null && engine.b()) {
            listener.onResult(1, 1, "");
        } else {
            listener.onResult(1, 2, "SDK not available");
        }
    }
}
