/*
 * Resolves a channel id by trying lookups of the key "CP_CHANNEL_ID", then falling back to the
 * entry marked as default in a locally held channel list. The local list is read from the
 * process-wide ChannelGameCache if present, otherwise from the "sp_channel_info" prefs, otherwise
 * from the bundled asset "channelinfo.json", whose text is then saved to those prefs. Each path
 * reports event 4003 with a source tag: "1" for the first lookup, "2" for the second, and "3" for
 * the local list. When no source yields a value, the result is "1".
 */
package app.zennorio.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.api.EventReporter;
import app.base.Model;
import app.userinfo.ChannelGameCache;
import e.c.a.b.a;
import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;
import lib.app.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ChannelIdResolver implements Model {
    // The channel id comes from the SDK, then from the meta-data, then from the local default channel.
    public String resolveChannelId() {
        // Fallback returned when the local list has no entry whose isDefault is 1, or when the
        // list is null or empty.
        String channelId = "1";
        a.e();
        String channelIdFromSdk = a.c("CP_CHANNEL_ID");
        if (StringUtils.isEmpty(channelIdFromSdk)) {
            a.e();
            String channelIdFromMeta = a.c("CP_CHANNEL_ID");
            a.e();
            boolean metaChannelIdEmpty = StringUtils.isEmpty(a.c("CP_CHANNEL_ID"));
            // isDefault value that marks the default entry in the channel list.
            int isDefaultChannel = 1;
            if (!metaChannelIdEmpty) {
                Logger.log(Log.DEBUG, "--CpModel", "getChannelIdFromMeta=" + channelIdFromSdk);
                EventReporter.reportEvent(4003, "2", channelIdFromMeta);
                channelId = channelIdFromMeta;
            } else {
                ChannelGameCache cache = ChannelGameCache.instance;
                // The parsed list is stored in the shared singleton, so the prefs and asset are
                // read at most until the first successful parse in a process.
                if (cache.channelGames == null) {
                    Logger.log(Log.DEBUG, "--ChannelPrefs", "--channelList is null ");
                    // Prefs come first; the asset is read only while the prefs entry is empty.
                    String channelListStr = Prefs.getByName("sp_channel_info").getString("channel_list");
                    if (StringUtils.isEmpty(channelListStr)) {
                        Context context = AppContext.get();
                        StringBuilder stringBuilder = new StringBuilder();

                        AssetManager assetManager = context.getAssets();
                        // Lines are joined without separators, which suits JSON. On IOException,
                        // whatever text was read before the failure (possibly none) is still saved
                        // and parsed below.
                        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("channelinfo.json")))) {
                            String line;
                            while ((line = bf.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        Logger.debug("--getJsonFromAsset=" + stringBuilder.toString());
                        channelListStr = stringBuilder.toString();
                        // Saving the asset text means later runs read it from prefs instead of the
                        // asset.
                        Prefs.getByName("sp_channel_info").putString("channel_list", channelListStr);
                    }

                    Logger.log(Log.DEBUG, "--ChannelPrefs", "--getChannelList=" + channelListStr);
                    cache.channelGames = JSON.parseArray(channelListStr, UserInfo.ChannelGameListBean.class);
                }

                List<UserInfo.ChannelGameListBean> channelGameList = cache.channelGames;
                UserInfo.ChannelGameListBean channelGameBean = null;
                if (channelGameList != null && !channelGameList.isEmpty()) {
                    // The loop does not stop at a match, so when several entries have isDefault 1,
                    // the last one wins.
                    for (UserInfo.ChannelGameListBean bean : channelGameList) {
                        if (bean.getIsDefault() == isDefaultChannel) {
                            channelGameBean = bean;
                        }
                    }
                    Logger.log(Log.DEBUG, "--ChannelPrefs", "--default channel=" + channelGameBean);
                } else {
                    Logger.log(Log.DEBUG, "--ChannelPrefs", "--channelList is null");
                }

                if (channelGameBean != null) {
                    channelId = channelGameBean.getChannelCode();
                    Logger.log(Log.DEBUG, "--ChannelPrefs", "--local getChannelId=" + channelId);
                }

                Logger.log(Log.DEBUG, "--CpModel", "getChannelIdFromLocal=" + channelId);
                // Tag "3" is reported even when no default entry was found and the value is the
                // fallback "1".
                EventReporter.reportEvent(4003, "3", channelId);
            }
        } else {
            Logger.log(Log.DEBUG, "--CpModel", "getChannelIdFromSdk=" + channelIdFromSdk);
            EventReporter.reportEvent(4003, "1", channelIdFromSdk);
            channelId = channelIdFromSdk;
        }

        return channelId;
    }
}
