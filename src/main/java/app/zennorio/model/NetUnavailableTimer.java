/*
 * Counts down and, on each tick, sends "net_unavailable_progress" with the whole seconds
 * remaining, truncated (4500 ms gives 4). When the countdown finishes, it asks the owner to cancel
 * its progress timer.
 */
package app.zennorio.model;

import android.os.CountDownTimer;

import lib.android.utils.common.StatsReporter;

public class NetUnavailableTimer extends CountDownTimer {
    public final ZennoRioModel owner;

    public NetUnavailableTimer(ZennoRioModel owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        StatsReporter.Holder.INSTANCE.send("net_unavailable_progress", (int) (millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        owner.cancelProgressTimer();
    }
}
