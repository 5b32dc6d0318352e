/*
 * A list of pending samples, with a flusher hook that is told when the count changes.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上报的采样队列，数量变化时由 flusher 决定是否上报
 */
public class LogQueue<T> {

    public interface Flusher {
        void onSizeChanged();
    }

    public List<T> items = new ArrayList<>();
    public Flusher flusher;

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
        // Only clear() notifies in this class; adding to items directly does not.
        if (flusher != null) {
            flusher.onSizeChanged();
        }
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
