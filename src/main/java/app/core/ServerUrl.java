package app.core;

/**
 * The mail server's base URL and session cookie header, as CookieHelper last set them.
 */
public class ServerUrl {

    static String baseUrl = "";
    static String cookie = "";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String cookie() {
        return cookie;
    }
}
