package app.ui;

import android.util.Log;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import lib.android.utils.common.Logger;
import e.c.a.b.n;
import e.c.a.b.o;

/**
 * @Description 解释权限的回调
 */
public class RationaleCallback implements o.b_2 {

    public RationaleCallback(ZennoRioActivity activity) {
    }

    @Override
    public void a(UtilsTransActivity activity, o.b_2.a px) {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--rationale--");
        ((n) px).a(true);
    }
}
