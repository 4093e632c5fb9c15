package com.jallato.landscape.streetposterphotoframes.pv1.ads;

/**
 * Store developer id used for the developer page link; the API's gdcName replaces it.
 */
public class DeveloperConfig {

    /**
     * This is public and mutable, and it keeps this default until it is assigned.
     */
    public static String developerId = "Example+Developer";
}
