package com.garteno.digital_authentication.provider;

import android.content.Context;

public class AuthorityHelper {

    /**
     * The app's package name; the provider authorities are built on it.
     */
    public static String getBaseAuthority(Context context) {
        return context.getPackageName();
    }
}
