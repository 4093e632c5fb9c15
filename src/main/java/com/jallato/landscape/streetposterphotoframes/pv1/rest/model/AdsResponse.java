/*
 * Holds the advertising data that Gson maps from a JSON reply. There are six lists, keyed by JSON
 * names, of banner entries, promoted-app details and privacy-policy entries. The outer class
 * exposes the lists through getters, plus one setter for the back-details list, and each nested
 * class maps one array element. A list whose key is absent from the JSON stays null, so callers
 * must check it before iterating.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsResponse {

    
    /**
     * Four of the lists share AdBannerItem, so the same name, link, banner and icon fields serve
     * slider, circle, detail and back-details entries.
     */
    @SerializedName("SliderBanner")
    private ArrayList<AdBannerItem> sliderBanners;
    
    @SerializedName("advDetail_Circle_Ads")
    private ArrayList<AdBannerItem> advCircleAds;

    
    @SerializedName("advDetail")
    private ArrayList<AdBannerItem> advDetails;

    
    @SerializedName("advBackDetails")
    private ArrayList<AdBannerItem> advBackDetails;

    
    @SerializedName("PrivacyPolicy")
    private ArrayList<PrivacyPolicyItem> privacyPolicies;

    
    @SerializedName("adsDetails")
    private ArrayList<AdsDetailItem> adsDetails;

    public ArrayList<AdBannerItem> getAdvBackDetails() {
        return advBackDetails;
    }

    public ArrayList<AdBannerItem> getAdvDetails() {
        return advDetails;
    }

    public ArrayList<AdBannerItem> getAdvCircleAds() {
        return advCircleAds;
    }

    public ArrayList<AdsDetailItem> getAdsDetails() {
        return adsDetails;
    }

    public ArrayList<PrivacyPolicyItem> getPrivacyPolicies() {
        return privacyPolicies;
    }

    public ArrayList<AdBannerItem> getSliderBanners() {
        return sliderBanners;
    }

    /**
     * Replaces the reference that getAdvBackDetails returns; the list passed in is stored as
     * given.
     */
    public void setAdvBackDetails(ArrayList<AdBannerItem> advBackDetails) {
        this.advBackDetails = advBackDetails;
    }

    /**
     * The string fields start as empty strings, so an element missing a key yields "" rather than
     * null from its getter when Gson builds the item through its no-argument constructor.
     */
    public static class AdBannerItem {
        @SerializedName("name")
        private String name = "";

        @SerializedName("link")
        private String link = "";

        @SerializedName("banner")
        private String banner = "";

        @SerializedName("icon")
        private String icon = "";

        public String getIcon() {
            return icon;
        }

        public String getBanner() {
            return banner;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        // The value is not stored.
        public void setIndex(int index) {}
    }

    
    /**
     * Holds seven string fields describing one promoted app, each defaulting to an empty string;
     * rating and download are kept as text, not numbers.
     */
    public static final class AdsDetailItem {
        @SerializedName("app_name")
        private String appName = "";

        @SerializedName("app_package")
        private String appPackage = "";

        @SerializedName("app_icon")
        private String appIcon = "";

        @SerializedName("banner")
        private String banner = "";

        @SerializedName("description")
        private String description = "";

        @SerializedName("rating")
        private String rating = "";

        @SerializedName("download")
        private String download = "";

        public String getBanner() {
            return this.banner;
        }

        public String getDescription() {
            return this.description;
        }

        public String getDownload() {
            return this.download;
        }

        public String getAppIcon() {
            return this.appIcon;
        }

        public String getAppName() {
            return this.appName;
        }

        public String getAppPackage() {
            return this.appPackage;
        }

        public String getRating() {
            return this.rating;
        }

      
    }

    /**
     * Declared without static, so each instance is tied to an enclosing AdsResponse; its two
     * fields have no initial value and stay null when the JSON omits them.
     */
    public class PrivacyPolicyItem {
        @SerializedName("policy")
        private String policy;

        @SerializedName("gdcName")
        private String gdcName;

        public String getGdcName() {
            return gdcName;
        }

        public String getPolicy() {
            return policy;
        }
    }
}
