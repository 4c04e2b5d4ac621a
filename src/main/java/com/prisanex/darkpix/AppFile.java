package com.prisanex.darkpix;

/**
 * The app's static settings and state, shared by every screen. The URLs point at the wallpaper
 * server; a run or a test may point them elsewhere before the first screen opens.
 */
public class AppFile {

    public static String apiUrl = "https://wallpapers.example/DarkPix/api/";
    public static String upgradeBaseUrl = "https://wallpapers.example/DarkPix/";
    public static String imageListUrl = "https://images.example/DarkPix/ImageList/";
    public static String wallpaperListUrl = "https://wallpapers.example/DarkPix/ImageList/";
    public static String imageUrl = "https://images.example/DarkPix/Images/";

    public static String apiKey = "darkpix-api-key";
    public static String categoryKey = apiKey;
    public static String exploreKey = apiKey;

    /**
     * Google Play licence key that purchase signatures are checked against. None is set, so no
     * purchase verifies.
     */
    public static String licenseKey = "";

    public static boolean isPro;
    public static String orderId = "";

    public static String nativeAdId, nativeBannerAdId, previewNativeAdId, interstitialAdId, downloadInterstitialAdId;

    public static boolean saleActive;
    public static int saleOffer;

    public static boolean proRequested;
    public static int proCode;

    public static boolean showPromo;
    public static String promoIcon, promoHeader, promoTitle, promoDescription, promoPackage;
}
