/*
 * Converts single characters to pinyin using two raw-resource text files, each loaded once into a
 * static list with one entry per line. The constructor stores a Context in a static field and
 * fills both lists. Char2Py binary-searches the character list and reads the pinyin at the same
 * index in the other list. So the two files must match line for line, and the character file must
 * be sorted in String.compareTo order. Because resources are read through the static Context, a
 * constructor must run before a lookup of any non-single-byte character.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.welsalor.fmbase.R;

public class HzToPy {

    private static Context mContext;
    private static ArrayList<String> sortedHzList = null;
    private static ArrayList<String> sortedPyList = null;

    /**
     * Both lists are static, so later instances only replace the stored Context and the files are
     * read once per process.
     */
    public HzToPy(Context c) throws IOException {
        mContext = c;

        if (sortedHzList == null) {
            ensureSortedHzList();
        }
        if (sortedPyList == null) {
            ensureSortedPyList();
        }
    }

    private static void ensureSortedHzList() throws IOException {
        if (sortedHzList == null) {
            InputStream in = mContext.getResources().openRawResource(R.raw.sortedhz);
            Reader r = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(r);

            String line = null;
            sortedHzList = new ArrayList<String>();
            while ((line = br.readLine()) != null) {
                sortedHzList.add(line);
            }
            br.close();
        }
    }

    private static void ensureSortedPyList() throws IOException {
        if (sortedPyList == null) {
            InputStream in = mContext.getResources().openRawResource(R.raw.sortedpy);
            Reader r = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(r);

            String line = null;
            sortedPyList = new ArrayList<String>();
            while ((line = br.readLine()) != null) {
                sortedPyList.add(line);
            }
            br.close();
        }
    }

    /**
     * Returns the pinyin of a character: single-byte characters are returned
     * lower-cased, other characters are looked up in the sorted lists, and an
     * empty string is returned when no entry is found.
     */
    public static String Char2Py(char c) throws IOException {
        String sc = String.valueOf(c);

        // Only code points below 0x80 encode to one UTF-8 byte, so ASCII letters and digits take
        // the lower-case branch; for example 'A' returns "a".
        byte[] bts = sc.getBytes("UTF-8");

        if (bts.length == 1) {// 如果为英文
            return sc.toLowerCase();
        }

        ensureSortedHzList();
        int left = 0;
        int right = sortedHzList.size() - 1;
        int mid;

        String ret = null;

        while (left <= right) { // 在汉字列表中进行二分法搜索
            // With 5 entries the first probe is (0+4)/2 = 2, and a miss narrows the range to 0..1
            // or 3..4.
            mid = (left + right) / 2;
            int c0 = sortedHzList.get(mid).compareTo(sc);
            if (c0 < 0) { // 如果左边的字符串序号小于右边的字符串
                left = mid + 1;
            } else if (c0 > 0) { // 如果左边的字符串序号大于右边的字符串
                right = mid - 1;
            } else { // 如果相等，就找到了汉字
                ensureSortedPyList();

                ret = "" + sortedPyList.get(mid);
                break;
            }
        }

        // Reached when the search range empties without a match, for example for a character that
        // is not in the file.
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Checks the UTF-16 value against a fixed range without touching the lists, so it needs no
     * Context.
     */
    public static boolean isHzChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5; // 根据字节码判断
    }
}
