/*
 * Handles a tap on a picture-quality option: it deselects the previous option, selects this one,
 * records its id and switches the stream to that resolution.
 */
package app.popup;

import android.view.View;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.ui.NetworkToggleCallback;

import java.lang.ref.WeakReference;

/**
 * A picture-quality item of the info popup: moves the selection to it and switches the stream.
 */
public class QualityClickListener implements View.OnClickListener {

    public final InfoPopUtils popUtils;
    public final NetworkToggleCallback callback;
    public final ResolutionInfo resolutionInfo;

    public QualityClickListener(InfoPopUtils popUtils, NetworkToggleCallback callback, ResolutionInfo resolutionInfo) {
        this.popUtils = popUtils;
        this.callback = callback;
        this.resolutionInfo = resolutionInfo;
    }

    @Override
    public void onClick(View v) {
        // The previous selection is held through a WeakReference, so a view that was never set or
        // has been collected is skipped.
        View last = popUtils.selectedView == null ? null : popUtils.selectedView.get();
        if (last != null) {
            last.setSelected(false);
        }
        v.setSelected(true);
        popUtils.selectedView = new WeakReference<>(v);
        popUtils.selectedId = resolutionInfo.id;
        // The switch goes through the activity's video view, reached from the callback.
        callback.activity.mVideoView.onSwitchResolution(resolutionInfo);
    }
}
