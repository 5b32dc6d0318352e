/*
 * Holds the request URLs as constants; the private constructor keeps the class from being
 * instantiated.
 */
package app.api;

/**
 * 业务接口地址
 */
public final class ApiEndpoints {

    /** 游玩鉴权（返回用户及游玩配置） */
    public static final String PLAY_AUTH = "https://api.example/api/play/auth";

    /** 上报游戏记录 */
    public static final String GAME_HISTORY = "https://api.example/api/game/history";

    private ApiEndpoints() {
    }
}
