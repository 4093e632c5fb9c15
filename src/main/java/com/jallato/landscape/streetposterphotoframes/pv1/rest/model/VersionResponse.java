/*
 * Maps the JSON "version" array into items that each carry an int version code, which is 0 if
 * absent.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionResponse {

    @SerializedName("version")
    private ArrayList<VersionItem> versions;

    public ArrayList<VersionItem> getVersions() {
        return versions;
    }

    public static class VersionItem {

        @SerializedName("version_code")
        private int versionCode;

        public int getVersionCode() {
            return versionCode;
        }
        
    }
    /**
     * Static, so Gson ignores it and all instances share one flag; it starts false and nothing
     * here sets it.
     */
    public static boolean updateRequired=false;
}
