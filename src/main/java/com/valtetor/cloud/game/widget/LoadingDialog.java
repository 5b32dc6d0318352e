package com.valtetor.cloud.game.widget;

import android.content.Context;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loading dialog whose message can hold several parts; BaseActivity splits them into messages and
 * runs messageTask on timer, which shows the next part every tick.
 */
public class LoadingDialog extends CommonLoadingDialog {

    public String[] messages;
    public Timer timer;
    public int messageIndex;

    public TimerTask messageTask = new TimerTask() {
        @Override
        public void run() {
            // messages is read once into a local, so the null check, the length and the index all
            // use the same array.
            final String[] parts = messages;
            if (parts == null || parts.length == 0 || messageView == null) {
                return;
            }
            // Cycles through the parts. With 3 parts the ticks show parts 0, 1, 2, 0, 1 and so on.
            final String text = parts[messageIndex++ % parts.length];
            // The timer runs on its own thread, so the text is set through the view's thread.
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    messageView.setText(text);
                }
            });
        }
    };

    public LoadingDialog(Context context) {
        super(context, null);
        // The view is built now, so that the first showLoading already finds messageView and splits its message.
        create();
        messageView.setVisibility(View.VISIBLE);
    }
}
