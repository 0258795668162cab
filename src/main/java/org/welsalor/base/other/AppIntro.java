package org.welsalor.base.other;

import java.util.ArrayList;

/**
 * Content of the first-run intro: a header and one page per item.
 */
public class AppIntro {
    public String header;
    public ArrayList<AppIntroItem> items;

    /**
     * One intro page: an optional title, its text, and a picture from the assets with the
     * picture's pixel size (so the page can keep its aspect ratio).
     */
    public static class AppIntroItem {
        public final String title;
        public final String desc;
        public final String assetImage;
        public final int imageWidth;
        public final int imageHeight;

        public AppIntroItem(String title, String desc, String assetImage, int imageWidth, int imageHeight) {
            this.title = title;
            this.desc = desc;
            this.assetImage = assetImage;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }
    }
}
