// Stand-in for the OneTrust headless SDK (not served): why a OneTrust view was shown.
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {
    private final int code;
    private final String description;

    public OTUIDisplayReason(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
