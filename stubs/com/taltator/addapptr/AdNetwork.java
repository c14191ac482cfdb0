/*
 * Stand-in for the ad SDK's network list, which cannot be had here: the networks the bridge names.
 */
package com.taltator.addapptr;

public enum AdNetwork {
    HOUSE, INMOBI, ADMOB, EMPTY, APPLOVIN, SMARTAD, ADX, DFP, SMAATO, FACEBOOK, UNITYADS, ADCOLONY, LOOPME, MOPUB, FLURRY, APPNEXUS, INNERACTIVE, OGURY, CRITEO, SPOTX, GENERICVAST, ONEBYAOL, THIRDPRESENCE, VUNGLE, RUBICON
}
