package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import d.c.b.v.c_2;

import java.util.ArrayList;

/**
 * Stays null when "version" is absent.
 */
public class VersionResponse {

    @c_2("version")
    private ArrayList<VersionItem> versions;

    public ArrayList<VersionItem> getVersions() {
        return versions;
    }

    public static class VersionItem {

        @c_2("version_code")
        private int versionCode;

        public int getVersionCode() {
            return versionCode;
        }
        
    }
    /**
     * A static flag shared across the process, not parsed from the data. It starts false.
     */
    public static boolean updateRequired=false;
}
