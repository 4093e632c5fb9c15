package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import d.c.b.v.c_2;

import java.util.ArrayList;

public class PaintResponse {

    @c_2("Paint")
    private ArrayList<PaintItem> paints;

    public ArrayList<PaintItem> getPaints() {
        return paints;
    }

    /**
     * The keys are capitalised ("Id", "Category_icon", "Images"), unlike the lowercase keys of the
     * other item classes.
     */
    public static class PaintItem {
        @c_2("Id")
        private int id;

        @c_2("Category_icon")
        private String categoryIcon = "";

        /**
         * Stays null until set or parsed. AssetLoader always sets it to a list.
         */
        @c_2("Images")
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
