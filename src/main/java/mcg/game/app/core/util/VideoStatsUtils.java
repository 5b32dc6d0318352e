package mcg.game.app.core.util;

import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.widgets.HmcpVideoView;

/**
 * Reads the stream statistics (fps, bit rate, packet loss) of the player and keeps the last sample.
 */
public class VideoStatsUtils {
    public static final VideoStatsUtils instance = new VideoStatsUtils();

    public VideoDelayInfo lastInfo;

    // 获取当前视频的统计信息，没有播放器时为 null
    public static VideoDelayInfo getDelayInfo(HmcpVideoView videoView) {
        // A null view returns null and leaves the last sample unchanged.
        if (videoView == null) {
            return null;
        }
        VideoDelayInfo info = videoView.getClockDiffVideoLatencyInfo();
        // Static method, but it updates the shared instance's sample.
        instance.lastInfo = info;
        return info;
    }

    // 页面销毁时清空
    public void clear() {
        lastInfo = null;
    }
}
