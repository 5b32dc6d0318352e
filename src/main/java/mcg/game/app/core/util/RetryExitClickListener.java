package mcg.game.app.core.util;

/**
 * Exit button of the retry dialog: closes the app, as ExitClickListener.
 */
public class RetryExitClickListener extends ExitClickListener {
}
