/*
 * Holds styleable attribute tables. Each int[] lists attribute resource ids, and each int constant
 * prefixed with that array's name gives one attribute's index within it, so the constant selects
 * that attribute's slot.
 */
package com.melvarel.timesheet;

public final class ResourceIds {

    public static final class StyleableIds {
        public static final int[] AdsAttrs = {2130771989, 2130771990, 2130771991};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * The index constants are not in declaration order: startYear is 0, so it refers to the
         * first id, and endYear is 1.
         */
        public static final int[] DatePicker = {2130771992, 2130771993};
        public static final int DatePicker_endYear = 1;
        public static final int DatePicker_startYear = 0;
        public static final int[] LoadingImageView = {2130771994, 2130771995, 2130771996};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130771997, 2130771998, 2130771999};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        /**
         * Five ids, whose indices 0 to 4 are spread across the five named constants below, not in
         * declaration order.
         */
        public static final int[] com_admob_android_ads_AdView = {2130772000, 2130772001, 2130772002, 2130772003,
                2130772004};
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
