package mcg.game.app.core.util;

/**
 * Exit button of the install dialog: closes the app, as ExitClickListener.
 */
public class InstallExitClickListener extends ExitClickListener {
}
