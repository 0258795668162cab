package org.welsalor.fmbase.category;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media type table keyed by file extension: each kind of media owns a range of file type
 * numbers, so a kind is tested with a range check.
 */
public class MediaFile {

	public static class MediaFileType {
		public final int fileType;
		public final String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}
	}

	public static final int FILE_TYPE_MP3 = 1;
	public static final int FILE_TYPE_M4A = 2;
	public static final int FILE_TYPE_WAV = 3;
	public static final int FILE_TYPE_AMR = 4;
	public static final int FILE_TYPE_AWB = 5;
	public static final int FILE_TYPE_WMA = 6;
	public static final int FILE_TYPE_OGG = 7;
	public static final int FILE_TYPE_AAC = 8;
	public static final int FILE_TYPE_MKA = 9;
	public static final int FILE_TYPE_FLAC = 10;
	private static final int FIRST_AUDIO_FILE_TYPE = FILE_TYPE_MP3;
	private static final int LAST_AUDIO_FILE_TYPE = FILE_TYPE_FLAC;

	public static final int FILE_TYPE_MID = 11;
	public static final int FILE_TYPE_SMF = 12;
	public static final int FILE_TYPE_IMY = 13;
	private static final int FIRST_MIDI_FILE_TYPE = FILE_TYPE_MID;
	private static final int LAST_MIDI_FILE_TYPE = FILE_TYPE_IMY;

	public static final int FILE_TYPE_MP4 = 21;
	public static final int FILE_TYPE_M4V = 22;
	public static final int FILE_TYPE_3GPP = 23;
	public static final int FILE_TYPE_3GPP2 = 24;
	public static final int FILE_TYPE_WMV = 25;
	public static final int FILE_TYPE_ASF = 26;
	public static final int FILE_TYPE_MKV = 27;
	public static final int FILE_TYPE_MP2TS = 28;
	public static final int FILE_TYPE_AVI = 29;
	public static final int FILE_TYPE_WEBM = 30;
	public static final int FILE_TYPE_FLV = 31;
	public static final int FILE_TYPE_MOV = 32;
	public static final int FILE_TYPE_RMVB = 33;
	private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
	private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_RMVB;

	public static final int FILE_TYPE_JPEG = 41;
	public static final int FILE_TYPE_GIF = 42;
	public static final int FILE_TYPE_PNG = 43;
	public static final int FILE_TYPE_BMP = 44;
	public static final int FILE_TYPE_WBMP = 45;
	public static final int FILE_TYPE_WEBP = 46;
	private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
	private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;

	public static final int FILE_TYPE_M3U = 51;
	public static final int FILE_TYPE_PLS = 52;
	public static final int FILE_TYPE_WPL = 53;

	public static final int FILE_TYPE_TEXT = 100;
	public static final int FILE_TYPE_HTML = 101;
	public static final int FILE_TYPE_PDF = 102;
	public static final int FILE_TYPE_XML = 103;
	public static final int FILE_TYPE_MS_WORD = 104;
	public static final int FILE_TYPE_MS_EXCEL = 105;
	public static final int FILE_TYPE_MS_POWERPOINT = 106;
	public static final int FILE_TYPE_ZIP = 107;

	private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

	private static void addFileType(String extension, int fileType, String mimeType) {
		sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
	}

	static {
		addFileType("MP3", FILE_TYPE_MP3, "audio/mpeg");
		addFileType("M4A", FILE_TYPE_M4A, "audio/mp4");
		addFileType("WAV", FILE_TYPE_WAV, "audio/x-wav");
		addFileType("AMR", FILE_TYPE_AMR, "audio/amr");
		addFileType("AWB", FILE_TYPE_AWB, "audio/amr-wb");
		addFileType("WMA", FILE_TYPE_WMA, "audio/x-ms-wma");
		addFileType("OGG", FILE_TYPE_OGG, "audio/ogg");
		addFileType("OGA", FILE_TYPE_OGG, "audio/ogg");
		addFileType("AAC", FILE_TYPE_AAC, "audio/aac");
		addFileType("MKA", FILE_TYPE_MKA, "audio/x-matroska");
		addFileType("FLAC", FILE_TYPE_FLAC, "audio/flac");

		addFileType("MID", FILE_TYPE_MID, "audio/midi");
		addFileType("MIDI", FILE_TYPE_MID, "audio/midi");
		addFileType("XMF", FILE_TYPE_MID, "audio/midi");
		addFileType("RTTTL", FILE_TYPE_MID, "audio/midi");
		addFileType("SMF", FILE_TYPE_SMF, "audio/sp-midi");
		addFileType("IMY", FILE_TYPE_IMY, "audio/imelody");

		addFileType("MP4", FILE_TYPE_MP4, "video/mp4");
		addFileType("M4V", FILE_TYPE_M4V, "video/mp4");
		addFileType("3GP", FILE_TYPE_3GPP, "video/3gpp");
		addFileType("3GPP", FILE_TYPE_3GPP, "video/3gpp");
		addFileType("3G2", FILE_TYPE_3GPP2, "video/3gpp2");
		addFileType("3GPP2", FILE_TYPE_3GPP2, "video/3gpp2");
		addFileType("WMV", FILE_TYPE_WMV, "video/x-ms-wmv");
		addFileType("ASF", FILE_TYPE_ASF, "video/x-ms-asf");
		addFileType("MKV", FILE_TYPE_MKV, "video/x-matroska");
		addFileType("TS", FILE_TYPE_MP2TS, "video/mp2ts");
		addFileType("AVI", FILE_TYPE_AVI, "video/avi");
		addFileType("WEBM", FILE_TYPE_WEBM, "video/webm");
		addFileType("FLV", FILE_TYPE_FLV, "video/x-flv");
		addFileType("F4V", FILE_TYPE_FLV, "video/x-f4v");
		addFileType("MOV", FILE_TYPE_MOV, "video/quicktime");
		addFileType("RM", FILE_TYPE_RMVB, "application/vnd.rn-realmedia");
		addFileType("RMVB", FILE_TYPE_RMVB, "application/vnd.rn-realmedia-vbr");

		addFileType("JPG", FILE_TYPE_JPEG, "image/jpeg");
		addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg");
		addFileType("GIF", FILE_TYPE_GIF, "image/gif");
		addFileType("PNG", FILE_TYPE_PNG, "image/png");
		addFileType("BMP", FILE_TYPE_BMP, "image/x-ms-bmp");
		addFileType("WBMP", FILE_TYPE_WBMP, "image/vnd.wap.wbmp");
		addFileType("WEBP", FILE_TYPE_WEBP, "image/webp");

		addFileType("M3U", FILE_TYPE_M3U, "audio/x-mpegurl");
		addFileType("PLS", FILE_TYPE_PLS, "audio/x-scpls");
		addFileType("WPL", FILE_TYPE_WPL, "application/vnd.ms-wpl");

		addFileType("TXT", FILE_TYPE_TEXT, "text/plain");
		addFileType("HTM", FILE_TYPE_HTML, "text/html");
		addFileType("HTML", FILE_TYPE_HTML, "text/html");
		addFileType("PDF", FILE_TYPE_PDF, "application/pdf");
		addFileType("XML", FILE_TYPE_XML, "text/xml");
		addFileType("DOC", FILE_TYPE_MS_WORD, "application/msword");
		addFileType("DOCX", FILE_TYPE_MS_WORD, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		addFileType("XLS", FILE_TYPE_MS_EXCEL, "application/vnd.ms-excel");
		addFileType("XLSX", FILE_TYPE_MS_EXCEL, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		addFileType("PPT", FILE_TYPE_MS_POWERPOINT, "application/mspowerpoint");
		addFileType("PPTX", FILE_TYPE_MS_POWERPOINT, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		addFileType("ZIP", FILE_TYPE_ZIP, "application/zip");
	}

	public static boolean isAudioFileType(int fileType) {
		return (fileType >= FIRST_AUDIO_FILE_TYPE && fileType <= LAST_AUDIO_FILE_TYPE)
				|| (fileType >= FIRST_MIDI_FILE_TYPE && fileType <= LAST_MIDI_FILE_TYPE);
	}

	public static boolean isVideoFileType(int fileType) {
		return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
	}

	public static boolean isImageFileType(int fileType) {
		return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
	}

	/**
	 * Looks the extension after the last dot up, ignoring case; null when there is none or it is
	 * not in the table.
	 */
	public static MediaFileType getFileType(String path) {
		int lastDot = path.lastIndexOf('.');
		if (lastDot < 0) {
			return null;
		}
		return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
	}
}
