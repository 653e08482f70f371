// Stand-in for the OneTrust headless SDK (not served): the answer to startSDK.
package com.onetrust.otpublishers.headless.Public.Response;

public class OTResponse {
    private final String type;
    private final int code;
    private final String message;
    private final String data;

    public OTResponse(String type, int code, String message, String data) {
        this.type = type;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return type + " " + code + ": " + message + " " + data;
    }
}
