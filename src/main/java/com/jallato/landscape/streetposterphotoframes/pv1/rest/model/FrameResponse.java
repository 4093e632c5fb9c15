/*
 * Maps the JSON "Frames" array into FrameItem objects, each with an int id and original and
 * thumbnail URLs; the outer list is null when the key is absent.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FrameResponse {

    @SerializedName("Frames")
    private ArrayList<FrameItem> frames;

    
    public final ArrayList<FrameItem> getFrames() {
        return this.frames;
    }

   
    /**
     * The URLs default to empty strings and the id to 0; there are setters for the id and original
     * URL but none for the thumbnail.
     */
    public static final class FrameItem {
        @SerializedName("id")
        private int imageId;

        @SerializedName("original")
        private String originalUrl = "";

        @SerializedName("thumb")
        private String thumbUrl = "";

        public final int getId() {
            return this.imageId;
        }

        public final String getOriginal() {
            return this.originalUrl;
        }

        public final String getThumb() {
            return this.thumbUrl;
        }

        public final void setId(int id) {
            this.imageId = id;
        }

        public final void setOriginal(String original) {
            this.originalUrl = original;
        }

        // The value is not stored.
        public final void setIndex(int index) {}

    }
}
