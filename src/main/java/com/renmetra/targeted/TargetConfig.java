/*
 * Holds compile-time settings for this build target as public static final constants: service keys
 * and IDs, the distribution channel name, the launch page layout, the orientation flag and two
 * memory thresholds.
 */
package com.renmetra.targeted;

import mycard.fan.com.fanmycard.R;

public class TargetConfig {
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String DISTRIBUTION_CHANNEL = "LuckyWings";
    /**
     * The layout ID comes from the R class of the imported fanmycard package, not from the app's
     * own resources.
     */
    public static final int LAUNCH_PAGE_LAYOUT_RES_ID = R.layout.select_dialog_item_material;
    public static final boolean ACTIVITY_IS_LANDSCAPE_ORIENTATION_AND_ROTATABLE = false;
    public static final int MIN_TOTAL_MEMORY = 768;
    public static final int MIN_AVAILABLE_MEMORY = 96;
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final String TALKING_DATA_APP_KEY = "YOUR_TALKING_DATA_APP_KEY";
    public static final String TAPJOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";

    public static final String AMAZON_COGNITO_IDENTITY_POOL_ID = "YOUR_AMAZON_COGNITO_IDENTITY_POOL_ID";
    public static final String AMAZON_MOBILE_ANALYTICS_APP_ID = "YOUR_AMAZON_MOBILE_ANALYTICS_APP_ID";
}
