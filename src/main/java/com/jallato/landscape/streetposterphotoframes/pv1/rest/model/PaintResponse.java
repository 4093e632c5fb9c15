/*
 * Maps the JSON "Paint" array into PaintItem objects, each a category icon plus a list of image
 * paths. Because PaintItem has setters, AssetLoader also builds these items by hand from bundled
 * paint folders.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaintResponse {

    @SerializedName("Paint")
    private ArrayList<PaintItem> paints;

    public ArrayList<PaintItem> getPaints() {
        return paints;
    }

    public static class PaintItem {
        @SerializedName("Id")
        private int id;

        @SerializedName("Category_icon")
        private String categoryIcon = "";

        /**
         * Null until set; AssetLoader passes a list, possibly empty, for every item it builds.
         */
        @SerializedName("Images")
        private ArrayList<String> images;

        public int getId() {
            return id;
        }

        public String getCategoryIcon() {
            return categoryIcon;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCategoryIcon(String icon) {
            this.categoryIcon = icon;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        // The value is not stored.
        public void setIndex(int index) {}

    }
}
