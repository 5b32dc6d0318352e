package app.popup;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

/**
 * "Back to game" in the info popup: closes the popup.
 */
public class BackClickListener implements View.OnClickListener {

    public final InfoPopUtils popUtils;

    public BackClickListener(InfoPopUtils popUtils) {
        this.popUtils = popUtils;
    }

    @Override
    public void onClick(View v) {
        // Only closes the popup; restore work belongs to the dismiss listener.
        popUtils.popupWindow.dismiss();
    }
}
