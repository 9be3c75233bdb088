/*
 * addTestDevice drops the id, where the library's builder keeps it in the request.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, which no registry here serves: the ad stand-ins load
 * nothing, so it carries nothing, and test device ids are accepted and dropped.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
