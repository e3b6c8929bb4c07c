/*
 * Reads result, accessKey and message from the reply; optString turns any missing field into an
 * empty string.
 */
package core;

import org.json.JSONObject;

/**
 * The login's answer: "success" with an access key, or the server's message.
 */
public class AccessKeyResponse {
    private final String result;
    private final String accessKey;
    private final String message;

    public AccessKeyResponse(JSONObject json) {
        result = json.optString("result");
        accessKey = json.optString("accessKey");
        message = json.optString("message");
    }

    public boolean isSuccess() {
        // Only the exact, case-sensitive string success counts; a missing result reads as empty
        // and fails.
        return "success".equals(result);
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getMessage() {
        return message;
    }
}
