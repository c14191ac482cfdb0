/*
 * Stand-in for the ad SDK's automatic consent choice, which cannot be had here.
 */
package com.taltator.addapptr;

public class ConsentAutomatic extends DetailedConsent {
}
