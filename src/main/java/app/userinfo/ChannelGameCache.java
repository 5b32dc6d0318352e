/*
 * Holds one process-wide, mutable list of channel game entries that any code can read or replace
 * directly.
 */
package app.userinfo;

import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import java.util.List;

/**
 * 全局的频道游戏列表信息缓存
 */
public class ChannelGameCache {
    public static final ChannelGameCache instance = new ChannelGameCache();
    public List<UserInfo.ChannelGameListBean> channelGames;
}
