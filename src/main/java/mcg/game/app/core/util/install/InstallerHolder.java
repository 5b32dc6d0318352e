package mcg.game.app.core.util.install;

/**
 * Holds the screen adapter used before the stream starts.
 */
public class InstallerHolder {
    public static final InstallerHolder instance = new InstallerHolder();

    /**
     * One shared adapter; the field is not final, so it can be replaced.
     */
    public DownloadApkInstaller installer = new DownloadApkInstaller();
}
