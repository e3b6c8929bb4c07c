/*
 * Writes a list of Set-Cookie strings into the WebView CookieManager and mirrors them in
 * ServerUrl. baseUrl takes each cookie's Domain attribute when one is given. ServerUrl.cookie
 * becomes a single Cookie header built from the name=value parts. clearCookies empties both the
 * manager and that header.
 */
package app.core;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.List;
import java.util.Locale;

/**
 * The mail session's cookies in the WebView cookie store. Each cookie is a Set-Cookie string; its
 * Domain attribute, when given, is the server whose base URL ServerUrl then holds.
 */
public class CookieHelper {

    public static void setCookies(Context context, List<String> cookies) {
        CookieManager manager = CookieManager.getInstance();
        StringBuilder header = new StringBuilder();
        for (String cookie : cookies) {
            String domain = attribute(cookie, "domain");
            if (domain != null) {
                ServerUrl.baseUrl = "https://" + (domain.startsWith(".") ? domain.substring(1) : domain);
            }
            manager.setCookie(ServerUrl.baseUrl, cookie);
            if (header.length() > 0) header.append("; ");
            // Only the part before the first semicolon is kept, so "a=1; Path=/" adds "a=1".
            header.append(cookie.split(";")[0].trim());
        }
        ServerUrl.cookie = header.toString();
        manager.flush();
    }

    public static void clearCookies(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
        ServerUrl.cookie = "";
    }

    private static String attribute(String cookie, String name) {
        String[] parts = cookie.split(";");
        // The loop starts at 1, which skips the cookie's own name=value. The split limit of 2
        // keeps any "=" inside the value.
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            // Attribute names are lowercased before the compare, so the name argument must be
            // given in lower case.
            if (pair.length == 2 && pair[0].trim().toLowerCase(Locale.ENGLISH).equals(name)) {
                return pair[1].trim();
            }
        }
        return null;
    }
}
