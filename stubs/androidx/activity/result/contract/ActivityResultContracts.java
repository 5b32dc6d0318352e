package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

/** Stand-in for androidx ActivityResultContracts: only StartActivityForResult is used. */
public final class ActivityResultContracts {

    /** The input intent is started as is; the result is the result code and data. */
    public static final class StartActivityForResult {

        public Intent createIntent(Context context, Intent input) {
            return input;
        }

        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }
}
