/*
 * Receives cloud-game video events as integer codes through one method.
 */
package app.callback;

/**
 * 云游戏视频事件回调
 */
public interface VideoEventListener {

    void onEvent(int event);
}
