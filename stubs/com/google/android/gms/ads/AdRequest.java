// Stand-in for the Google Mobile Ads request: the ad service is not rebuilt here, and a request
// carries nothing that a stand-in would use.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder setRequestAgent(String agent) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
