package com.google.android.ump;

/**
 * Stand-in for the consent SDK's request parameters, which no registry here serves.
 */
public class ConsentRequestParameters {

	public static class Builder {
		public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
