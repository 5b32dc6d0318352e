package e.c.a.b;

import com.blankj.utilcode.util.UtilsTransActivity;

/** Stand-in for the utilcode rationale answer (e.c.a.b.n): true requests the permissions, false gives up. */
public class n implements o.b_2.a {

    private final o request;
    private final UtilsTransActivity activity;

    public n(o request, UtilsTransActivity activity) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    public void a(boolean again) {
        if (again) {
            request.request(activity);
        } else {
            request.onRequestResult(activity);
        }
    }
}
