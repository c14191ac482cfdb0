/*
 * Stand-in for the ad SDK's native ad, which cannot be had here; the bridge only names the type.
 */
package com.taltator.addapptr;

public class AATKitNativeAd {
}
