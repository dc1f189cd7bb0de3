/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry serves here. A request carries
 * nothing, since there is no ad network to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
