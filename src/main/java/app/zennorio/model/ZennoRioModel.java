package app.zennorio.model;

import app.base.Model;

/**
 * 本次游戏会话：游戏记录 id（由游玩鉴权结果给出，结束时上报）
 */
public class ZennoRioModel implements Model {
    public long historyId;
}
