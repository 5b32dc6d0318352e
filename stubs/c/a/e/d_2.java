package c.a.e;

import android.content.Intent;

import androidx.activity.result.ActivityResultRegistry;

/** Stand-in for the launcher that ActivityResultRegistry.register hands out (c.a.e.d_2): launches for the key's request code. */
public class d_2 extends c_2<Intent> {

    private final ActivityResultRegistry registry;
    private final String key;
    private final int requestCode;
    private final c.a.e.h.c_2 contract;

    public d_2(ActivityResultRegistry registry, String key, int requestCode, c.a.e.h.c_2 contract) {
        this.registry = registry;
        this.key = key;
        this.requestCode = requestCode;
        this.contract = contract;
    }

    @Override
    public void a(Intent input, Object options) {
        registry.onLaunch(key, requestCode, contract.a(registry.host, input));
    }
}
