/*
 * Maps a JSON reply with two arrays of border images, "PhotoBorder" and "BGBorder", where each
 * element holds a numeric id plus original and thumbnail URLs. Both lists stay null if their key
 * is missing.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BorderResponse {
    @SerializedName("PhotoBorder")
    private ArrayList<BorderImage> photoBorders;

    @SerializedName("BGBorder")
    private ArrayList<BorderImage> bgBorders;

    public ArrayList<BorderImage> getBgBorders() {
        return bgBorders;
    }

    public ArrayList<BorderImage> getPhotoBorders() {
        return photoBorders;
    }

    /**
     * The URLs start as empty strings and the id is 0 when absent. Only the id and original URL
     * have setters, so the thumbnail comes from the JSON or stays empty.
     */
    public static class BorderImage {
        @SerializedName("id")
        private int imageId;

        @SerializedName("original")
        private String originalUrl = "";

        @SerializedName("thumb")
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
