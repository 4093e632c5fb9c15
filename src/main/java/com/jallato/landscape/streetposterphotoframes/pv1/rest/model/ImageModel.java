/*
 * Holds an image path, its folder name and a public counter, with toString giving a readable dump
 * once a path is set.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import android.text.TextUtils;

public class ImageModel {
    private String imagePath;
    private String folderName;
    /**
     * Public and starting at 0; no method here changes it.
     */
    public int imageCount = 0;

    public String getFolderName() {
        return this.folderName;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        // An empty or null path falls back to Object's class-and-hash text.
        if (TextUtils.isEmpty(this.imagePath)) {
            return super.toString();
        }
        return "ImageModel { imagePath=" + this.imagePath + ",folderName=" + this.folderName + ",imageCount=" + this.imageCount + " }";
    }

    // The value is not stored.
    public void setSelected(boolean selected) {}
   
}
