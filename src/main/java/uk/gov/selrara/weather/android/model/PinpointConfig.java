/*
 * Carries three strings, for an app id, a pool id and a region, all fixed at construction. The
 * class has value equality, so two configs holding the same strings compare equal and hash alike.
 */
package uk.gov.selrara.weather.android.model;

import java.util.Objects;

public class PinpointConfig {

    private final String pinpointAppId;
    private final String pinpointCognitoPoolId;
    private final String pinpointRegion;

    public PinpointConfig(String pinpointAppId, String pinpointCognitoPoolId, String pinpointRegion) {
        this.pinpointAppId = pinpointAppId;
        this.pinpointCognitoPoolId = pinpointCognitoPoolId;
        this.pinpointRegion = pinpointRegion;
    }

    /**
     * Compares through the getters with Objects.equals, so a null field matches only another null;
     * because the test is instanceof, a subclass instance can compare equal to a plain config.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PinpointConfig)) {
            return false;
        }
        PinpointConfig pinpointConfig = (PinpointConfig) obj;
        return Objects.equals(getPinpointAppId(), pinpointConfig.getPinpointAppId())
                && Objects.equals(getPinpointCognitoPoolId(), pinpointConfig.getPinpointCognitoPoolId())
                && Objects.equals(getPinpointRegion(), pinpointConfig.getPinpointRegion());
    }

    public String getPinpointAppId() {
        return pinpointAppId;
    }

    public String getPinpointCognitoPoolId() {
        return pinpointCognitoPoolId;
    }

    public String getPinpointRegion() {
        return pinpointRegion;
    }

    /**
     * Objects.hash over the same three values that equals checks, so equal configs always produce
     * the same hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getPinpointAppId(), getPinpointCognitoPoolId(), getPinpointRegion());
    }
}
