package app.core;

/**
 * What the pager's injectCode argument carries to every mail web view: code (script or style) added
 * after each mail body.
 */
public class WebViewConfig {

    private final String injectCode;

    public WebViewConfig(String injectCode) {
        this.injectCode = injectCode;
    }

    public String getInjectCode() {
        return injectCode == null ? "" : injectCode;
    }
}
