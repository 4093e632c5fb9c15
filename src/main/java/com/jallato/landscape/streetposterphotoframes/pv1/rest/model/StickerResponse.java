/*
 * Maps the JSON "NormalSticker" array into sticker categories, each with an icon, a name and an
 * "Images" list of StickerImage entries. Categories expose only getters, while images have setters
 * for the id and original URL.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StickerResponse {

    @SerializedName("NormalSticker")
    private ArrayList<StickerCategory> normalStickers;

    public ArrayList<StickerCategory> getNormalStickers() {
        return normalStickers;
    }

    public static class StickerCategory {
        @SerializedName("Icon")
        private String icon = "";

        @SerializedName("Category_Name")
        private String categoryName = "";

        /**
         * Null when the JSON has no "Images" key, while icon and name fall back to empty strings.
         */
        @SerializedName("Images")
        private ArrayList<StickerImage> images;

        public String getCategoryName() {
            return this.categoryName;
        }

        public String getIcon() {
            return this.icon;
        }

        public ArrayList<StickerImage> getImages() {
            return this.images;
        }

        /**
         * Carries only an id and one original URL, with no thumbnail field, unlike the frame and
         * overlay images.
         */
        public static class StickerImage {
            @SerializedName("id")
            private int id;

            @SerializedName("original")
            private String original = "";

            public int getId() {
                return this.id;
            }

            public String getOriginal() {
                return this.original;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOriginal(String original) {
                this.original = original;
            }
        }
    }
}
