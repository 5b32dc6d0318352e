package app.base.mvp;

/**
 * View 基础接口
 */
public interface BaseView {

    // 显示加载框
    void showLoading(String text);

    // 隐藏加载框
    void hideLoading();
}
