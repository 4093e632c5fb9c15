/*
 * Maps the JSON "Overlay" array into categories, each with a name, an icon and an "Images" array
 * of overlay pictures that carry an id plus original and thumbnail URLs. Getters read the data,
 * and only the images have setters.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OverlayResponse {

    @SerializedName("Overlay")
    private ArrayList<OverlayCategory> overlays;

    public ArrayList<OverlayCategory> getOverlays() {
        return overlays;
    }

    public static class OverlayCategory {
        @SerializedName("Overlay_Category")
        private String category = "";
        @SerializedName("Icon")
        private String icon = "";
        /**
         * Has no initial value, so a category whose JSON lacks "Images" returns null, while
         * category and icon fall back to empty strings.
         */
        @SerializedName("Images")
        private ArrayList<OverlayImage> images;

        public  String getCategory() {
            return this.category;
        }

        public String getIcon() {
            return this.icon;
        }

        public ArrayList<OverlayImage> getImages() {
            return this.images;
        }

        /**
         * The id defaults to 0 and the URLs to empty strings; the thumbnail has no setter.
         */
        public static class OverlayImage {
            @SerializedName("id")
            private int imageId;

            @SerializedName("original")
            private String originalUrl = "";

            @SerializedName("thumb")
            private String thumbUrl = "";

            public int getId() {
                return this.imageId;
            }

            public String getOriginal() {
                return this.originalUrl;
            }

            public String getThumb() {
                return this.thumbUrl;
            }

            public void setId(int id) {
                this.imageId = id;
            }

            public void setOriginal(String original) {
                this.originalUrl = original;
            }

            // The value is not stored.
            public void setIndex(int index) {}
        }
    }
}
