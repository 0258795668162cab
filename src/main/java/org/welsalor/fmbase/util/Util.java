/*
 * Holds one shared set of MIME type strings counted as documents. Lookup is a plain exact-string
 * HashSet check, so case or added parameters stop a match. The field is public and not final, so
 * callers can change it.
 */
package org.welsalor.fmbase.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Holds only static state; nothing here needs an instance.
 */
public class Util {

	/**
	 * MIME types the category screen counts as documents.
	 */
	public static HashSet<String> sDocMimeTypesSet = new HashSet<String>(Arrays.asList(
			"text/plain",
			"text/html",
			"application/pdf",
			"application/msword",
			"application/vnd.ms-excel",
			"application/mspowerpoint",
			"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation"));
}
