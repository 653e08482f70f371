// Stand-in for the OneTrust headless SDK (not served): the UI look given as JSON, kept as given.
package com.onetrust.otpublishers.headless.Public.DataModel;

import org.json.JSONObject;

public class OTUXParams {
    private final JSONObject uxParams;

    private OTUXParams(JSONObject uxParams) {
        this.uxParams = uxParams;
    }

    public static class OTUXParamsBuilder {
        private JSONObject uxParams;

        public static OTUXParamsBuilder newInstance() {
            return new OTUXParamsBuilder();
        }

        public OTUXParamsBuilder setUXParams(JSONObject uxParams) {
            this.uxParams = uxParams;
            return this;
        }

        public OTUXParams build() {
            return new OTUXParams(uxParams);
        }
    }
}
