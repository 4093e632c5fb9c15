/*
 * Maps three JSON arrays of ShapeItem, for photo, black-and-white and blur shapes. The photo and
 * BW lists are private with getters, while the blur list is a public field with no getter.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShapeResponse {

    @SerializedName("PhotoShape")
    private ArrayList<ShapeItem> photoShapes;
    
    @SerializedName("BWShape")
    private ArrayList<ShapeItem> bwShapes;
    
    /**
     * Public, so it is read or replaced directly; it is null if "BlurShape" is missing.
     */
    @SerializedName("BlurShape")
    public ArrayList<ShapeItem> blurShapes;

    public ArrayList<ShapeItem> getBwShapes() {
        return bwShapes;
    }

    public ArrayList<ShapeItem> getPhotoShapes() {
        return photoShapes;
    }

    /**
     * Each item holds an id and three single URL strings for mask, frames and icon; the strings
     * default to empty and every field has a setter.
     */
    public static class ShapeItem {
        @SerializedName("id")
        private int id;

        @SerializedName("mask")
        private String mask = "";

        @SerializedName("frames")
        private String frames = "";

        @SerializedName("icon")
        private String icon = "";

        public String getFrames() {
            return this.frames;
        }

        public String getIcon() {
            return this.icon;
        }

        public int getId() {
            return this.id;
        }

        public String getMask() {
            return this.mask;
        }

        public void setFrames(String url) {
            this.frames = url;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        // The value is not stored.
        public void setIndex(int index) {}
      
    }
}
