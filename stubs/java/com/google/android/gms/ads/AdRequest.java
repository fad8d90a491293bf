// Stand-in for the ad library's AdRequest, which is not served here: a request that asks for
// nothing, since the AdView stand-in fetches no ads.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
