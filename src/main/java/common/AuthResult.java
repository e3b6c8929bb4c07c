package common;

/**
 * The outcome of a biometric check or scan: what went wrong, whether it ends the scan and the
 * message for the user.
 */
public class AuthResult {

    private final AuthFailure failure;
    private final boolean silent;
    private final CharSequence message;

    AuthResult(AuthFailure failure, boolean silent, CharSequence message) {
        this.failure = failure;
        this.silent = silent;
        this.message = message;
    }

    /** The finger was not recognised, the sensor is locked out or failed. */
    public boolean isFailed() {
        return failure == AuthFailure.NOT_RECOGNIZED || failure == AuthFailure.LOCKED_OUT
                || failure == AuthFailure.ERROR;
    }

    public boolean isLockedOut() {
        return failure == AuthFailure.LOCKED_OUT;
    }

    public boolean isCanceled() {
        return failure == AuthFailure.CANCELED;
    }

    public boolean isCancelled() {
        return isCanceled();
    }

    /** Canceled by the system rather than by the user. */
    public boolean isSilent() {
        return silent;
    }

    public boolean shouldShowMessage() {
        return !silent && message != null;
    }

    /** The scan is over: no further result comes. */
    public boolean isTerminal() {
        return failure != AuthFailure.NOT_RECOGNIZED && failure != AuthFailure.HELP;
    }

    public String getMessage() {
        return message == null ? "" : message.toString();
    }
}
