package com.obsatra.android.birthdaycalendar.trail;

/**
 * One row of the language list: the name shown in that language, the English name and the code
 * that Preferences stores.
 */
public class LanguageObj {
	String nativeName;
	String name;
	String code;

	public LanguageObj(String nativeName, String name, String code) {
		this.nativeName = nativeName;
		this.name = name;
		this.code = code;
	}
}
