package org.welsalor.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * A usable file or directory name: not empty, not "." or "..", at most 255 characters and
     * without path separators, control characters or \ / : * ? " < > |.
     */
    public static boolean isValidFileName(String name) {
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")
                || name.length() > 255) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || INVALID_NAME_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells a file's type from its first bytes, for files that lost their name, and returns the
     * usual extension ("jpg", "mp4", ...), or null when the content is not recognised.
     */
    public static String parseFileType(File file) {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        if (n < 4) {
            return null;
        }
        String ascii = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if ((head[0] & 0xff) == 0x89 && ascii.startsWith("PNG", 1)) {
            return "png";
        }
        if (ascii.startsWith("GIF8")) {
            return "gif";
        }
        if (ascii.startsWith("BM")) {
            return "bmp";
        }
        if (ascii.startsWith("RIFF") && n >= 12) {
            String kind = ascii.substring(8, 12);
            if (kind.equals("WEBP")) {
                return "webp";
            }
            if (kind.equals("AVI ")) {
                return "avi";
            }
            if (kind.equals("WAVE")) {
                return "wav";
            }
        }
        if (n >= 8 && ascii.startsWith("ftyp", 4)) {
            return n >= 11 && ascii.startsWith("3gp", 8) ? "3gp" : "mp4";
        }
        if ((head[0] & 0xff) == 0x1A && (head[1] & 0xff) == 0x45 && (head[2] & 0xff) == 0xDF
                && (head[3] & 0xff) == 0xA3) {
            return "mkv";
        }
        if (ascii.startsWith("ID3")) {
            return "mp3";
        }
        if (ascii.startsWith("%PDF")) {
            return "pdf";
        }
        if (ascii.startsWith("PK\u0003\u0004")) {
            return "zip";
        }
        if (ascii.startsWith("Rar!")) {
            return "rar";
        }
        return null;
    }
}
