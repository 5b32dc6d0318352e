package app.mvp;

import app.base.Model;
import app.base.mvp.BaseView;

/**
 * Presenter 基类：持有 View 与 Model
 */
public abstract class BasePresenter<V extends BaseView, M extends Model> {

    public V view;
    public M model;

    // View 已解除绑定（页面销毁）
    public boolean isDetached() {
        // A null view alone means detached; the model is not checked.
        return view == null;
    }
}
