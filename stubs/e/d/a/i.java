package e.d.a;

import android.widget.ImageView;

/** Stand-in for Glide's RequestBuilder (e.d.a.i): into(ImageView) sets the drawable resource. */
public class i {

    private final Integer resId;

    public i(Integer resId) {
        this.resId = resId;
    }

    /** into(view). */
    public void a(ImageView view) {
        if (resId != null) {
            view.setImageResource(resId);
        }
    }
}
