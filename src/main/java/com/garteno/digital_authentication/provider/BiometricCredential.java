/*
 * Immutable holder of one kept login, plus the MIME types of the provider's list and single rows.
 * Both types are built on the provider authority.
 */
package com.garteno.digital_authentication.provider;

import android.content.ContentResolver;
import android.content.Context;

/**
 * A login kept for biometric sign-in: one row of DigitalProvider's tb_digital_login.
 */
public class BiometricCredential {

    /**
     * Holds what the caller passes; BiometricManager passes the decrypted value.
     */
    private final String password;
    private final String userId;
    private final String domain;

    public BiometricCredential(String password, String userId, String domain) {
        this.password = password;
        this.userId = userId;
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String getDomain() {
        return domain;
    }

    public static String getDirType(Context context) {
        // Has the form vnd.android.cursor.dir/vnd. followed by the authority.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + DigitalProvider.getAuthority(context);
    }

    public static String getItemType(Context context) {
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + DigitalProvider.getAuthority(context);
    }
}
