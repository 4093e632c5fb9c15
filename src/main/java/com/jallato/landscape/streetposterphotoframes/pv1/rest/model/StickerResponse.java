package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import d.c.b.v.c_2;

import java.util.ArrayList;

public class StickerResponse {

    /**
     * Stays null when "NormalSticker" is absent.
     */
    @c_2("NormalSticker")
    private ArrayList<StickerCategory> normalStickers;

    public ArrayList<StickerCategory> getNormalStickers() {
        return normalStickers;
    }

    public static class StickerCategory {
        @c_2("Icon")
        private String icon = "";

        @c_2("Category_Name")
        private String categoryName = "";

        /**
         * There is no default, so this is null when the key is missing, unlike icon and
         * categoryName.
         */
        @c_2("Images")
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
         * There is no thumb field, only the original URL.
         */
        public static class StickerImage {
            @c_2("id")
            private int id;

            @c_2("original")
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
