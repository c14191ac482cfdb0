/*
 * Stand-in for the ad SDK's common type of the detailed consent choices (automatic, string,
 * managed), which cannot be had here; AATKitRuntimeConfiguration.setDetailedConsent takes it.
 */
package com.taltator.addapptr;

public abstract class DetailedConsent {
}
