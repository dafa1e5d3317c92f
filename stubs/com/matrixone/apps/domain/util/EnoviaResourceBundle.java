/*
 * Stand-in for the platform framework's EnoviaResourceBundle: hands on to ResourceBundle.
 */
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {

	public static ResourceBundle getBundle(Context pContext, String pBaseName, String pLanguage) {
		return ResourceBundle.getBundle(pBaseName, Locale.forLanguageTag(pLanguage));
	}
}
