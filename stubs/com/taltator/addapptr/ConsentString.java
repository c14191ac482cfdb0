/*
 * Stand-in for the ad SDK's consent given as a string, which cannot be had here: it keeps the
 * string.
 */
package com.taltator.addapptr;

public class ConsentString extends DetailedConsent {
    final String consentString;

    public ConsentString(String consentString) {
        this.consentString = consentString;
    }
}
