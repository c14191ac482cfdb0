/*
 * Stand-in for the ad SDK's VAST ad data, which cannot be had here; the bridge only names the type.
 */
package com.taltator.addapptr.ad;

public class VASTAdData {
}
