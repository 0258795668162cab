/*
 * Static helpers for joining values with a delimiter, ending a path with one slash, pulling an int
 * out of text, and formatting milliseconds as clock time.
 */
package tv.danmaku.ijk.media.example.util;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;

public class StringUtils {

	public static String join(Object[] objs, CharSequence delimiter) {
		return join(Arrays.asList(objs), delimiter);
	}

	/**
	 * A null collection gives an empty string, and null elements become "null"; for example [1, 2,
	 * 3] with "," gives "1,2,3".
	 */
	public static String join(Iterable<? extends Object> collection, CharSequence delim) {
		StringBuilder sb = new StringBuilder();
		if (collection != null) {
			Iterator<? extends Object> iter = collection.iterator();
			if (iter.hasNext())
				sb.append(String.valueOf(iter.next()));
			while (iter.hasNext())
				sb.append(delim).append(String.valueOf(iter.next()));
		}
		return sb.toString();
	}

	/**
	 * Null gives "/"; otherwise the text is trimmed and a slash is appended, then dropped again if
	 * one was already there, so both "a/b" and "a/b/" become "a/b/".
	 */
	public static String fixLastSlash(String localPath) {
		String path = "/";
		if (localPath != null) {
			path = localPath.trim() + "/";
		}
		if (path.length() > 2 && path.charAt(path.length() - 2) == '/') {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	// Parses the part of the string between its first and last digit
	public static int convertToInt(String s) throws NumberFormatException {
		int start = 0;
		while (start < s.length()) {
			if (Character.isDigit(s.charAt(start))) {
				break;
			}
			start++;
		}
		int end = s.length();
		while (end > 0) {
			if (Character.isDigit(s.charAt(end - 1))) {
				break;
			}
			end--;
		}
		// With no digit at all, start reaches the length and end reaches 0, so this throws;
		// "ep12v" parses as 12 and "-5" as 5.
		if (end <= start) {
			throw new NumberFormatException();
		}
		try {
			// Non-digits between the outer digits, as in "1b2", make the parse fail, which is
			// logged and rethrown.
			return Integer.parseInt(s.substring(start, end));
		} catch (NumberFormatException e) {
			Log.e("convertToInt", String.valueOf(e));
			throw new NumberFormatException();
		}
	}

	/**
	 * For example 3725000 ms is 3725 s, giving "01:02:05"; under an hour only minutes and seconds
	 * are shown.
	 */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
}
