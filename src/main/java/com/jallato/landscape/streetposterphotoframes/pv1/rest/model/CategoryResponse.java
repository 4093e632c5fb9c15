package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import d.c.b.v.c_2;

import java.util.ArrayList;

/**
 * Every list is null when its key is missing.
 */
public class CategoryResponse {
   
    @c_2("Home")
    private ArrayList<AppGroup> homeApps;

    
    @c_2("Top")
    private ArrayList<AppGroup> topApps;

    
    @c_2("New")
    private ArrayList<AppGroup> newApps;

    
    @c_2("catDetail")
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
     * This is a non-static inner class, so it has no implicit no-arg constructor, and its fields
     * have no defaults.
     */
    public class CategoryDetail {
        @c_2("cat_name")
        private String catName;

        @c_2("cat_array")
        private ArrayList<AppGroup> catArray;

        public ArrayList<AppGroup> getCatArray() {
            return catArray;
        }

        public String getCatName() {
            return catName;
        }
    }

    /**
     * Inner classes are nested, so AppItem is bound to an AppGroup instance, which is bound to a
     * CategoryResponse.
     */
    public class AppGroup {
        @c_2("app_name")
        private String appName;

        @c_2("app_package")
        private String appPackage;

        @c_2("banner")
        private String banner;

        /**
         * The key is "Apps" with a capital letter, unlike the lowercase keys beside it.
         */
        @c_2("Apps")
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
            @c_2("link")
            private String link;

            @c_2("icon")
            private String icon;

            @c_2("name")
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
