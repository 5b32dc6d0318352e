/*
 * Dialog that lists the multi-open slots as numbered labels "1", "2", ... in a grid and reports
 * which slot the user picks, together with the uids to close. The current login uid sets
 * selectedIndex within MultiOpenManager's uid list, and in close-current mode that slot's label is
 * removed. Tapping a label maps its number back to a uid, fills the close list according to the
 * mode, calls SelectListener.onSelected and dismisses. The left button only dismisses.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import b.s.t;

import com.netease.skywd.gmc.R;

import cloud.game.client.core.mvp.model.user.LoginInfoUtils;
import cloud.game.client.core.util.MultiOpenManager;

import d.c.a.a.a_2;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义弹出框
 */
public class CloseGameDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public SelectListener listener;
    public TextView leftButton;

    /**
     * Index of the current uid in the multi-open list, or 0 when none matches.
     */
    public int selectedIndex;

    /**
     * 切换了不同多开的游戏
     */
    public static int modeSwitchMultiOpen = 1;

    /**
     * 只关闭当前游戏
     */
    public static int modeCloseCurrent = 2;

    /**
     * Compared against modeSwitchMultiOpen and modeCloseCurrent; any other value sets no title and
     * removes no label.
     */
    public int mode;


    public CloseGameDialog(Context context, int mode, SelectListener listener) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the left button uses this listener; the labels have their own handlers.
        if (v.getId() == R.id.tv_left) {
            super.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close_game);
        StatsReporter.Holder.INSTANCE.register(this);
        getWindow().setDimAmount(0.6f);
        // Not cancelable, so back does not close it; only the left button or a label tap does.
        setCancelable(false);
        TextView titleTv = findViewById(R.id.tv_msg);
        leftButton = findViewById(R.id.tv_left);
        leftButton.setOnClickListener(this);
        leftButton.setText(a_2.a(R.string.cancel));

        GridLayout gridLayout = findViewById(R.id.gl_game);

        List<String> multiOpenUids = MultiOpenManager.getInstance().multiOpenUids;
        if (multiOpenUids != null) {
            Logger.log(Log.DEBUG, "--UID", "--multi open CloseGameDialog multiOpenUidList== " + multiOpenUids.toString());
        }

        selectedIndex = 0;
        String uid = LoginInfoUtils.INSTANCE.getUID();
        List<String> data = new ArrayList<>();
        // Labels are one-based. Uids [A, B, C] give labels "1", "2", "3", and if the current uid
        // is C, selectedIndex becomes 2.
        for (int i = 0; multiOpenUids != null && i < multiOpenUids.size(); i++) {
            if (uid.equals(multiOpenUids.get(i))) {
                selectedIndex = i;
            }
            data.add(String.valueOf(i + 1));
        }
        // This close list is shared by every label's click handler; the dialog dismisses after the
        // first tap.
        List<String> list = new ArrayList<>();
        if (mode == modeSwitchMultiOpen) {
            titleTv.setText(a_2.a(R.string.dialog_title_close_multi_open_switch));
        } else if (mode == modeCloseCurrent) {
            titleTv.setText(a_2.a(R.string.dialog_title_close_current_game));
            // Drops the current slot's label. With labels 1,2,3 and the current uid at index 1,
            // "1" and "3" remain. If no uid matches, slot 1 is dropped. With no slots (a null uid
            // list) nothing is dropped.
            if (!data.isEmpty()) {
                data.remove(selectedIndex);
            }
        }

        for (int i = 0; i < data.size(); i++) {
            String s = data.get(i);

            TextView textView = (TextView) View.inflate(context, R.layout.item_text_view, null);
            textView.setText(s);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = t.a(28.0F);
            params.rightMargin = t.a(10.0F);
            textView.setLayoutParams(params);

            textView.setSelected(true);
            if(textView.isSelected()){
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            }else{
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text is parsed back to its slot number, so "3" asks
                    // MultiOpenManager for the uid at index 2.
                    int index = Integer.parseInt(s);
                    String nextUid = MultiOpenManager.getInstance().getMultiOpenUid(index - 1);
                    if (mode == modeSwitchMultiOpen) {
                        //关闭不是当前使用的
                        list.addAll(multiOpenUids);
                        list.remove(nextUid);
                    } else if (mode == modeCloseCurrent) {
                        //关闭当前使用的，其他的不变
                        list.add(uid);
                    }
                    if (listener != null) {
                        listener.onSelected(nextUid, list);
                    }
                    dismiss();
                }
            });

            // Labels from position columnCount onward, which start the second grid row, get a top
            // margin to space the rows. With 4 columns that is the labels at positions 4 and up.
            if (i >= gridLayout.getColumnCount()) {
                GridLayout.LayoutParams params1 = (GridLayout.LayoutParams) textView.getLayoutParams();
                params1.topMargin = t.a(10.0F);
                textView.setLayoutParams(params1);
            }
            gridLayout.addView(textView);
        }


    }

    /**
     * Receives the tapped slot's uid and the uids to close, which the label handler builds.
     */
    public interface SelectListener {
        /**
         * 选择了那个玩家
         */
        void onSelected(String nextUid, List<String> closeUid);
    }

}
