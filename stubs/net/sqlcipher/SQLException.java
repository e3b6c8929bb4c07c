/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose database engine is native-only: the
 * classes hand on to android.database.sqlite; the passphrase is taken and not used.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
