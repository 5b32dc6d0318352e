/*
 * Declares the calls that download logic makes on its screen: download state and speed, starting
 * the game after authorization, and dialogs for errors, updates, launch or install, retries, play
 * end and lost network. Only the contract is defined here, with no state or behaviour.
 */
package app.download.view;

import app.base.mvp.BaseView;

/**
 * 下载的主View
 */
public interface DownloadView extends BaseView {

    // 设置是否正在下载
    void setDownloading(boolean downloading);

    // 显示错误弹框
    void showErrorDialog(int type);

    // 显示更新失败弹框（md5_fail：校验失败，error：下载失败）
    void showUpdateFailDialog(String reason);

    // saas 认证后开始游戏
    void playGame(boolean authorized);

    // 刷新下载速度
    void setSpeed(int speed);

    // 显示更新下载弹框
    void showUpdateDialog(String apkPath);

    // 显示启动或安装弹框
    void showLaunchOrInstallDialog(boolean installed);

    // 恢复游戏后上传待上传的图片
    void uploadPendingPicture();

    // 请求多次失败后的重试弹框
    void showRetryDialog();

    void showPlayEnd();

    // 游戏首帧
    void onShowGameFirstFrame();

    void showNoInputDialog();

    void showInstallPrompt();

    void showGameDefendDialog();

    // 网络断开弹框
    void showNetUnavailableDialog();

    void showContinueGameDialog();

    void showInstallDialog();

    void showNoNetDialog();
}
