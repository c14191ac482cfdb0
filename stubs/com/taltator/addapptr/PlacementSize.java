/*
 * Stand-in for the ad SDK's placement sizes, which cannot be had here, in the order of the
 * bridge's size codes (Banner468x60 is the one size that the bridge gives no code).
 */
package com.taltator.addapptr;

public enum PlacementSize {
    Banner320x53, Banner768x90, Banner300x250, Fullscreen, Banner468x60, Native, MultiSizeBanner
}
