package org.welsalor.fmbase.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Facts worked out about a file or folder (such as the picture chosen for a folder icon), kept
 * by key until the file changes: an entry recorded before the file's last modification is
 * dropped.
 */
public class FileInfoCache {
	private static final Map<File, Entry> sCache = new HashMap<File, Entry>();

	private static class Entry {
		long modified;
		Map<String, Object> infos = new HashMap<String, Object>();
	}

	public static synchronized void addFileInfo(File file, String key, Object info) {
		Entry entry = sCache.get(file);
		if (entry == null || entry.modified != file.lastModified()) {
			entry = new Entry();
			entry.modified = file.lastModified();
			sCache.put(file, entry);
		}
		entry.infos.put(key, info);
	}

	public static synchronized Object getFileInfo(File file, String key) {
		Entry entry = sCache.get(file);
		if (entry == null) {
			return null;
		}
		if (entry.modified != file.lastModified()) {
			sCache.remove(file);
			return null;
		}
		return entry.infos.get(key);
	}
}
