package com.google.android.ump;

/**
 * Stand-in for the consent SDK's form error; the stand-in never reports one.
 */
public class FormError {

	public int getErrorCode() {
		return 0;
	}

	public String getMessage() {
		return "";
	}
}
