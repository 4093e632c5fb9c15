package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import d.c.b.v.c_2;

import java.util.ArrayList;

/**
 * The list stays null when "Overlay" is absent.
 */
public class OverlayResponse {

    @c_2("Overlay")
    private ArrayList<OverlayCategory> overlays;

    public ArrayList<OverlayCategory> getOverlays() {
        return overlays;
    }

    public static class OverlayCategory {
        @c_2("Overlay_Category")
        private String category = "";
        @c_2("Icon")
        private String icon = "";
        /**
         * Unlike category and icon, this has no default, so it is null when absent.
         */
        @c_2("Images")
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
         * The JSON keys match the other image item classes, so the same data parses into any of
         * them.
         */
        public static class OverlayImage {
            @c_2("id")
            private int imageId;

            @c_2("original")
            private String originalUrl = "";

            @c_2("thumb")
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
