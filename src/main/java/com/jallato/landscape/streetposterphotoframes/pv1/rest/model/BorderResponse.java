package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import d.c.b.v.c_2;

import java.util.ArrayList;

/**
 * Either list stays null when its key is missing from the parsed data.
 */
public class BorderResponse {
    @c_2("PhotoBorder")
    private ArrayList<BorderImage> photoBorders;

    @c_2("BGBorder")
    private ArrayList<BorderImage> bgBorders;

    public ArrayList<BorderImage> getBgBorders() {
        return bgBorders;
    }

    public ArrayList<BorderImage> getPhotoBorders() {
        return photoBorders;
    }

    public static class BorderImage {
        @c_2("id")
        private int imageId;

        @c_2("original")
        private String originalUrl = "";

        @c_2("thumb")
        private String thumbUrl = "";

        public int getImageId() {
            return imageId;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        /**
         * There is no setter for the thumb URL, so it keeps what parsing put there.
         */
        public void setImageId(int id) {
            this.imageId = id;
        }

        public void setOriginalUrl(String url) {
            this.originalUrl = url;
        }

        // The value is not stored.
        public void setIndex(int index) {}
    }
}
