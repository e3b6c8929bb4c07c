package common;

/**
 * Why a biometric check or scan did not pass.
 */
public enum AuthFailure {
    NO_HARDWARE,
    NO_FINGERPRINTS,
    NOT_RECOGNIZED,
    HELP,
    LOCKED_OUT,
    CANCELED,
    ERROR
}
