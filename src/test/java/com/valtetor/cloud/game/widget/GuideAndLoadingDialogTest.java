/*
 * Shows the guide dialog and the loading dialog on a bare Activity and checks through
 * Harness.screen which texts each one puts on screen. The guide ignores back and closes only
 * through its confirm button; the loading dialog lists its message only when it has a non-empty
 * one.
 */
package com.valtetor.cloud.game.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The two dialogs nothing in the app shows, shown over a screen as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndLoadingDialogTest {

    @Test
    public void theGuideShowsItsTextsAndOnlyItsButtonClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionGuideDialog dialog = new FunctionGuideDialog(activity, "Quick tip", "Swipe left to open the menu");
        dialog.show();

        // Each text is listed with its dialog's simple class name as a prefix; the guide shows its
        // title, its body and the got-it label, in that order.
        assertEquals(Arrays.asList("[FunctionGuideDialog] Quick tip", "[FunctionGuideDialog] Swipe left to open the menu",
                "[FunctionGuideDialog] " + activity.getString(R.string.dialog_btn_got_it)), Harness.screen(activity));
        // Back leaves the guide open; only confirmButton dismisses it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theLoadingDialogShowsItsMessageOnlyWhenItHasOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonLoadingDialog loading = new CommonLoadingDialog(activity, "Loading the game...");
        loading.show();
        assertEquals(Arrays.asList("[CommonLoadingDialog] Loading the game..."), Harness.screen(activity));
        loading.dismiss();

        // With an empty message nothing at all is listed on screen.
        new CommonLoadingDialog(activity, "").show();
        assertEquals(Arrays.asList(), Harness.screen(activity));
    }
}
