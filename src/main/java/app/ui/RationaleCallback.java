package app.ui;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import e.c.a.b.j;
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
        j.a(3, "--ZennoRioActivity", new Object[]{"--rationale--"});
        ((n) px).a(true);
    }
}
