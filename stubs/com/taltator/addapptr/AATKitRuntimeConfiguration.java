/*
 * Stand-in for the ad SDK's runtime configuration, which cannot be had here: it only keeps the
 * values set on it. A value left unset stays null.
 */
package com.taltator.addapptr;

public class AATKitRuntimeConfiguration {
    Boolean useGeoLocation;
    Boolean consentRequired;
    AATKit.Consent simpleConsent;
    DetailedConsent detailedConsent;

    public void setUseGeoLocation(boolean useGeoLocation) {
        this.useGeoLocation = useGeoLocation;
    }

    public void setConsentRequired(boolean consentRequired) {
        this.consentRequired = consentRequired;
    }

    public void setSimpleConsent(AATKit.Consent simpleConsent) {
        this.simpleConsent = simpleConsent;
    }

    public void setDetailedConsent(DetailedConsent detailedConsent) {
        this.detailedConsent = detailedConsent;
    }

    /**
     * Copies the values set here onto target; used by AATKit.reconfigure.
     */
    void applyTo(AATKitRuntimeConfiguration target) {
        if (useGeoLocation != null) {
            target.useGeoLocation = useGeoLocation;
        }
        if (consentRequired != null) {
            target.consentRequired = consentRequired;
        }
        if (simpleConsent != null) {
            target.simpleConsent = simpleConsent;
        }
        if (detailedConsent != null) {
            target.detailedConsent = detailedConsent;
        }
    }
}
