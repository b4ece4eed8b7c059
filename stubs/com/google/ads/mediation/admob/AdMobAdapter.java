// Stand-in for the AdMob SDK (an ad service, not rebuilt): the key class of AdMob's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
