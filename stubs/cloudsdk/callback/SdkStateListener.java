package cloudsdk.callback;

/**
 * Stand-in for the sign-in/channel SDK's state callback. actionCode 1 = init, 2 = login;
 * resultCode 1 = success, 2 = failure/not available; data = login info (JSON) or a message.
 */
public interface SdkStateListener {
    void onResult(int actionCode, int resultCode, String data);
}
