// Stand-in for the Audience Network SDK start-up: no ads are served, so it does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
