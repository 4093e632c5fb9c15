/*
 * Maps a JSON catalogue of apps: three flat AppGroup lists under "Home", "Top" and "New", and a
 * "catDetail" list whose entries name a category and carry their own AppGroup array. An AppGroup
 * has an app name, package and banner plus an "Apps" array of AppItem entries with link, icon and
 * name, so the data nests three levels deep. All access is through getters, and no field has an
 * initial value, so any missing key leaves null.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponse {
   
    @SerializedName("Home")
    private ArrayList<AppGroup> homeApps;

    
    @SerializedName("Top")
    private ArrayList<AppGroup> topApps;

    
    @SerializedName("New")
    private ArrayList<AppGroup> newApps;

    
    @SerializedName("catDetail")
    private ArrayList<CategoryDetail> catDetails;

    public ArrayList<CategoryDetail> getCatDetails() {
        return catDetails;
    }

    public ArrayList<AppGroup> getHomeApps() {
        return homeApps;
    }

    public ArrayList<AppGroup> getNewApps() {
        return newApps;
    }

    public ArrayList<AppGroup> getTopApps() {
        return topApps;
    }

    /**
     * A non-static inner class, so instances belong to an enclosing CategoryResponse; it pairs a
     * category name with its own AppGroup list.
     */
    public class CategoryDetail {
        @SerializedName("cat_name")
        private String catName;

        @SerializedName("cat_array")
        private ArrayList<AppGroup> catArray;

        public ArrayList<AppGroup> getCatArray() {
            return catArray;
        }

        public String getCatName() {
            return catName;
        }
    }

    /**
     * Serves both the top-level lists and CategoryDetail's catArray.
     */
    public class AppGroup {
        @SerializedName("app_name")
        private String appName;

        @SerializedName("app_package")
        private String appPackage;

        @SerializedName("banner")
        private String banner;

        @SerializedName("Apps")
        private ArrayList<AppItem> apps;

        public String getBanner() {
            return banner;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public ArrayList<AppItem> getApps() {
            return apps;
        }

        public class AppItem {
            @SerializedName("link")
            private String link;

            @SerializedName("icon")
            private String icon;

            @SerializedName("name")
            private String name;

            public String getIcon() {
                return icon;
            }

            public String getLink() {
                return link;
            }

            public String getName() {
                return name;
            }
        }
    }
}
