package androidx.activity.result;

/** Stand-in for androidx ActivityResultCallback: gets the parsed result. */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
