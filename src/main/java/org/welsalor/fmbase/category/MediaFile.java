/*
 * Maps file extensions to MIME types through a fixed table filled once in a static block, and
 * derives from each MIME type its top-level type. getFileType takes the text after the last dot,
 * upper-cases it and looks it up, wrapping a hit in a new MediaFileType. The isAudio, isVideo and
 * isImage helpers test that top-level type, so they classify a file only through the table.
 * Extensions not listed, in any case, give null and count as none of the three.
 */
package org.welsalor.fmbase.category;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types keyed by file extension; a file is audio, video or an image when its MIME type is.
 * Playlists (m3u, pls) are left out, so they do not count as music.
 */
public class MediaFile {

	public static class MediaFileType {
		/** The MIME type's top-level type, such as "audio". */
		public final String fileType;
		public final String mimeType;

		MediaFileType(String mimeType) {
			// Keeps the text before the first slash: "audio/mpeg" gives "audio". Every table value
			// contains a slash; one without would make indexOf return -1 and substring throw.
			this.fileType = mimeType.substring(0, mimeType.indexOf('/'));
			this.mimeType = mimeType;
		}
	}

	/**
	 * Keys are stored upper-case because getFileType upper-cases the extension before lookup; a
	 * lower-case key would never match.
	 */
	private static final HashMap<String, String> sMimeTypeMap = new HashMap<String, String>();

	static {
		sMimeTypeMap.put("MP3", "audio/mpeg");
		sMimeTypeMap.put("M4A", "audio/mp4");
		sMimeTypeMap.put("WAV", "audio/x-wav");
		sMimeTypeMap.put("AMR", "audio/amr");
		sMimeTypeMap.put("AWB", "audio/amr-wb");
		sMimeTypeMap.put("WMA", "audio/x-ms-wma");
		sMimeTypeMap.put("OGG", "audio/ogg");
		sMimeTypeMap.put("OGA", "audio/ogg");
		sMimeTypeMap.put("AAC", "audio/aac");
		sMimeTypeMap.put("MKA", "audio/x-matroska");
		sMimeTypeMap.put("FLAC", "audio/flac");

		sMimeTypeMap.put("MID", "audio/midi");
		sMimeTypeMap.put("MIDI", "audio/midi");
		sMimeTypeMap.put("XMF", "audio/midi");
		sMimeTypeMap.put("RTTTL", "audio/midi");
		sMimeTypeMap.put("SMF", "audio/sp-midi");
		sMimeTypeMap.put("IMY", "audio/imelody");

		sMimeTypeMap.put("MP4", "video/mp4");
		sMimeTypeMap.put("M4V", "video/mp4");
		sMimeTypeMap.put("3GP", "video/3gpp");
		sMimeTypeMap.put("3GPP", "video/3gpp");
		sMimeTypeMap.put("3G2", "video/3gpp2");
		sMimeTypeMap.put("3GPP2", "video/3gpp2");
		sMimeTypeMap.put("WMV", "video/x-ms-wmv");
		sMimeTypeMap.put("ASF", "video/x-ms-asf");
		sMimeTypeMap.put("MKV", "video/x-matroska");
		sMimeTypeMap.put("TS", "video/mp2ts");
		sMimeTypeMap.put("AVI", "video/avi");
		sMimeTypeMap.put("WEBM", "video/webm");
		sMimeTypeMap.put("FLV", "video/x-flv");
		sMimeTypeMap.put("F4V", "video/x-f4v");
		sMimeTypeMap.put("MOV", "video/quicktime");
		sMimeTypeMap.put("RM", "video/vnd.rn-realvideo");
		sMimeTypeMap.put("RMVB", "video/vnd.rn-realvideo");

		sMimeTypeMap.put("JPG", "image/jpeg");
		sMimeTypeMap.put("JPEG", "image/jpeg");
		sMimeTypeMap.put("GIF", "image/gif");
		sMimeTypeMap.put("PNG", "image/png");
		sMimeTypeMap.put("BMP", "image/x-ms-bmp");
		sMimeTypeMap.put("WBMP", "image/vnd.wap.wbmp");
		sMimeTypeMap.put("WEBP", "image/webp");

		// WPL maps to an application type, so its top-level type is "application" and it is not
		// counted as audio.
		sMimeTypeMap.put("WPL", "application/vnd.ms-wpl");

		// Documents and archives have text or application top-level types, so none of the three
		// predicates accepts them; only their MIME string is used.
		sMimeTypeMap.put("TXT", "text/plain");
		sMimeTypeMap.put("HTM", "text/html");
		sMimeTypeMap.put("HTML", "text/html");
		sMimeTypeMap.put("PDF", "application/pdf");
		sMimeTypeMap.put("XML", "text/xml");
		sMimeTypeMap.put("DOC", "application/msword");
		sMimeTypeMap.put("DOCX", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		sMimeTypeMap.put("XLS", "application/vnd.ms-excel");
		sMimeTypeMap.put("XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		sMimeTypeMap.put("PPT", "application/mspowerpoint");
		sMimeTypeMap.put("PPTX", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		sMimeTypeMap.put("ZIP", "application/zip");
	}

	public static boolean isAudioFileType(String fileType) {
		// Comparing from the constant makes a null argument give false instead of throwing.
		return "audio".equals(fileType);
	}

	public static boolean isVideoFileType(String fileType) {
		return "video".equals(fileType);
	}

	public static boolean isImageFileType(String fileType) {
		return "image".equals(fileType);
	}

	/**
	 * Looks the extension after the last dot up, ignoring case; null when there is none or it is
	 * not in the table.
	 */
	public static MediaFileType getFileType(String path) {
		// The last dot is searched in the whole path, not just the name: "/a.b/readme" yields
		// "B/README", which is not in the table, so null. "song." yields an empty key and also
		// gives null.
		int lastDot = path.lastIndexOf('.');
		if (lastDot < 0) {
			return null;
		}
		String mimeType = sMimeTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
		return mimeType == null ? null : new MediaFileType(mimeType);
	}
}
