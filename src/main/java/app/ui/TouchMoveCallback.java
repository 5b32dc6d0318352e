/*
 * When a drag of the floating view ends, posts an EdgeSlideRunnable that docks the view to the
 * chosen side.
 */
package app.ui;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.TouchMoveLayout;

public class TouchMoveCallback implements TouchMoveLayout.Listener {

    public final ZennoRioActivity activity;

    public TouchMoveCallback(ZennoRioActivity activity) {
        this.activity = activity;
    }

    // 拖动结束，贴到左边或右边
    @Override
    public void onDragEnd(boolean left) {
        // Posting defers the layout change to the view's message queue.
        activity.floatView.post(new EdgeSlideRunnable(this, left));
    }
}
