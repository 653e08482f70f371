// Stand-in for the OneTrust headless SDK (not served): start-up parameters, kept as given.
package com.onetrust.otpublishers.headless.Public.DataModel;

/**
 * Holds the country code, API version and UX parameters set on the builder, as they stand. Any
 * value that was never set stays null.
 */
public class OTSdkParams {
    private final String countryCode;
    private final String apiVersion;
    private final OTUXParams uxParams;

    private OTSdkParams(SdkParamsBuilder builder) {
        countryCode = builder.countryCode;
        apiVersion = builder.apiVersion;
        uxParams = builder.uxParams;
    }

    public static class SdkParamsBuilder {
        private String countryCode;
        private String apiVersion;
        private OTUXParams uxParams;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public SdkParamsBuilder setAPIVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public SdkParamsBuilder setOTUXParams(OTUXParams uxParams) {
            this.uxParams = uxParams;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
