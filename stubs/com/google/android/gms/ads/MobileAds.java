// Stand-in for the AdMob SDK (an ad service, not rebuilt): no network, nothing is loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
