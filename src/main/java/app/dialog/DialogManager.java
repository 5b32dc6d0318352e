/*
 * Shows app dialogs on whichever activity is on top and tracks them in one static list. The show
 * methods close everything tracked, find the top activity by reflection, build a dialog with
 * titles and buttons from string resources and pass it to showDialog, which shows and records it.
 * When no live activity is found, the show call does nothing. Buttons either exit, open the
 * settings page, install the downloaded package, launch the installed game, or run a callback
 * supplied by the caller.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ExitDialog;
import com.valtetor.cloud.game.widget.GameDefendDialog;
import com.netease.skywd.gmc.R;

import app.userinfo.UserInfoStore;
import lib.android.utils.common.StringUtils;
import mcg.game.app.core.util.ExitClickListener;
import mcg.game.app.core.util.InstallClickListener;
import mcg.game.app.core.util.LaunchGameDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the dialogs on screen and shows the shared ones. Every show call first closes the dialogs
 * in the list, then attaches the new one to the resumed activity, so at most one is up at a time.
 */
public final class DialogManager {

    /**
     * Dialogs shown through showDialog and not yet cleared; dismissAll empties it, including
     * entries the user already closed.
     */
    public static List<Dialog> dialogs = new ArrayList<>();

    /**
     * The resumed activity of this process, read from the ActivityThread records (as the utilcode
     * helpers do); a live but paused one when none is resumed; null when there is no live activity.
     */
    public static Activity getTopActivity() {
        try {
            // ActivityThread.currentActivityThread() returns the process thread object, whose
            // mActivities map holds one record per activity.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method current = threadClass.getMethod("currentActivityThread");
            Object thread = current.invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            Activity paused = null;
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field activityField = recordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                // Records with no activity, or with one that is finishing or destroyed, are
                // skipped and never returned.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                Field resumedField = Activity.class.getDeclaredField("mResumed");
                resumedField.setAccessible(true);
                // Counts as resumed only if the record is not paused and the Activity's own
                // mResumed flag is set; the first such activity is returned at once.
                if (!pausedField.getBoolean(record) && resumedField.getBoolean(activity)) {
                    return activity;
                }
                // A live activity that is not resumed is kept as a fallback; when there are
                // several, the last one iterated wins.
                paused = activity;
            }
            return paused;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void dismissAll() {
        // Iterates over a copy, so changes to dialogs during dismiss() cannot break the loop; only
        // dialogs still showing are dismissed.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    /**
     * Same effect as dismissAll.
     */
    public static void dismiss() {
        dismissAll();
    }

    /**
     * Permission notice: the confirm button opens this app's settings page, the other exits.
     */
    public static void show(String msg) {
        dismissAll();
        final Activity top = getTopActivity();
        if (top != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(top);
            builder.title = StringUtils.getString(R.string.dialog_title_note);
            builder.message = msg;
            builder.confirmText = StringUtils.getString(R.string.dialog_btn_settings);
            builder.cancelText = StringUtils.getString(R.string.dialog_btn_exit);
            builder.confirmCallback = new CommonDialog.Callback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The data URI is "package:" plus the top activity's package name, which
                    // selects this app's details page.
                    intent.setData(Uri.parse("package:" + top.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    top.startActivity(intent);
                }
            };
            builder.cancelCallback = new ExitClickListener();
            showDialog(builder.build());
        }
    }

    public static void showExitConfirm(CommonDialog.Callback callback) {
        dismissAll();
        Activity top = getTopActivity();
        if (top != null) {
            // The caller's callback is handed to the exit dialog and stored in its public field.
            showDialog(new ExitDialogImpl(top, callback));
        }
    }

    /**
     * Play is over: the stream is gone and the full game keeps downloading; the only way on is out.
     */
    public static void showGameEndDialog() {
        dismissAll();
        Activity top = getTopActivity();
        if (top != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(top);
            builder.title = StringUtils.getString(R.string.dialog_title_game_end);
            builder.message = StringUtils.getString(R.string.dialog_msg_game_end);
            builder.cancelText = StringUtils.getString(R.string.dialog_btn_exit);
            builder.cancelCallback = new ExitClickListener();
            showDialog(builder.build());
        }
    }

    public static void showInstallPrompt() {
        dismissAll();
        Activity top = getTopActivity();
        if (top != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(top);
            builder.title = StringUtils.getString(R.string.dialog_title_install);
            builder.message = StringUtils.getString(R.string.dialog_msg_install_big);
            builder.confirmText = StringUtils.getString(R.string.dialog_btn_install_apk);
            builder.cancelText = StringUtils.getString(R.string.cancel);
            // Confirm runs the install listener; no callback is set for cancel.
            builder.confirmCallback = new InstallClickListener();
            showDialog(builder.build());
        }
    }

    /**
     * The game-defend dialog: download progress, then the install button.
     */
    public static void showGameDefendDialog() {
        dismissAll();
        Activity top = getTopActivity();
        if (top != null) {
            showDialog(new GameDefendDialog(top));
        }
    }

    /**
     * Shows again the progress dialog of a download type: 1 game defend, 2 install prompt,
     * others the game-end dialog.
     */
    public static void showDownloadDialog(int type) {
        // Example: type 2 shows the install prompt, while type 3 or 0 falls through to the
        // game-end dialog.
        if (type == 1) {
            showGameDefendDialog();
        } else if (type == 2) {
            showInstallPrompt();
        } else {
            showGameEndDialog();
        }
    }

    public static void showInstallDone() {
        dismissAll();
        Activity top = getTopActivity();
        if (top != null) {
            showDialog(new LaunchGameDialog(top, true, new CommonDialog.Callback() {
                @Override
                public void onConfirm() {
                    // Launches the game by the package name held in UserInfoStore.
                    StringUtils.launchApp(UserInfoStore.instance.getPackageName());
                }
            }));
        }
    }

    public static void showNetError() {
        dismissAll();
        Activity top = getTopActivity();
        if (top != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(top);
            builder.title = StringUtils.getString(R.string.dialog_title_note);
            builder.message = StringUtils.getString(R.string.check_network);
            builder.cancelText = StringUtils.getString(R.string.exit);
            // The only button set is cancel, bound to the exit listener.
            builder.cancelCallback = new ExitClickListener();
            showDialog(builder.build());
        }
    }

    public static void showPickerConfirm(CommonDialog.Callback callback) {
        dismissAll();
        Activity top = getTopActivity();
        if (top != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(top);
            builder.title = StringUtils.getString(R.string.dialog_title_note);
            builder.message = StringUtils.getString(R.string.dialog_msg_pick_picture);
            builder.confirmText = StringUtils.getString(R.string.confirm);
            builder.cancelText = StringUtils.getString(R.string.cancel);
            // The only builder here that sets cancelable, so this prompt can be closed without
            // choosing; the caller's callback runs on confirm.
            builder.cancelable = true;
            builder.confirmCallback = callback;
            showDialog(builder.build());
        }
    }

    private static void showDialog(Dialog dialog) {
        // Shown before it is added, so the list tracks only dialogs whose show() returned; a
        // show() that throws leaves the dialog untracked.
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Exit dialog whose exit button runs the given callback.
     */
    public static class ExitDialogImpl extends ExitDialog {
        /**
         * Assigned after super(context), so it is still null while the parent constructor runs.
         */
        public CommonDialog.Callback callback;

        public ExitDialogImpl(Context context, CommonDialog.Callback callback) {
            super(context);
            this.callback = callback;
        }
    }
}
