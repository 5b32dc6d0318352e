/*
 * Countdown guard for SDK initialization: ticks are ignored, and when time runs out it marks
 * initialization done and starts the game. Setting sdkInitDone first makes SdkInitTask discard any
 * init result that arrives afterwards.
 */
package app.zennorio;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import lib.android.utils.common.Logger;

/**
 * sdk 初始化超时的计时器
 */
public class SdkInitTimer extends CountDownTimer {

    public final ZennoRioPresenter presenter;
    public final Activity activity;

    public SdkInitTimer(ZennoRioPresenter presenter, long millisInFuture, long countDownInterval, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        Logger.log(Log.ERROR, "--ZennoRioPresenter", "--startInitTimer-onFinish");
        presenter.sdkInitDone = true;
        ZennoRioPresenter.startGame(presenter, activity);
    }

}
