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

    // 控制下载按钮文字
    void setStatusText(String str);

    // 设置按钮能不能被点击
    void setButtonEnabled(boolean b);

    // 刷新下载速度
    void setSpeed(int speed);

    // 显示土司
    void showToast(String text);

    // 显示启动或安装弹框
    void showLaunchOrInstallDialog(boolean installed);

    // 下载开始的回调
    void onDownloadStart();

    // 下载完成的回调
    void onDownloadFinish();

    void hideDialog();

    // 游戏首帧
    void onShowGameFirstFrame();

    void resetView();

    void refreshState();

    void showRetryDialog();

    // dismiss 弹框
    void dismissDialogs();

    void onResume2();

    void showInstallDialog();

    void showNoNetDialog();
}
