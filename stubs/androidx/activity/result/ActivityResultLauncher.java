package androidx.activity.result;

/** Stand-in for androidx ActivityResultLauncher: launch(input, options). */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input, Object options);
}
