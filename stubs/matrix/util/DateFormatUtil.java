/*
 * Stand-in for the platform kernel's DateFormatUtil: the platform's date format is one fixed
 * pattern, written for the locale asked for.
 */
package matrix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import matrix.db.Context;

public class DateFormatUtil {
	private static final String DATE_PATTERN = "MM/dd/yyyy hh:mm:ss a";

	public static DateFormat initDateFormat(Context pContext, Locale pLocale) throws MatrixException {
		return new SimpleDateFormat(DATE_PATTERN, pLocale);
	}
}
