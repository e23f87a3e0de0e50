/*
 * Day-first date and date-time patterns built once with the device's default locale, so month
 * names in the third follow that locale.
 */
package com.fenteza.biorhythms.lite.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DateFormats {
	
	DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
	DateFormat monthNameDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());	
}
