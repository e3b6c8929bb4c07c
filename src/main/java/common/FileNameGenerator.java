package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names a new file after the current time, e.g. "20240131_093005".
 */
public class FileNameGenerator {

	public static String generate() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
	}
}
