/*
 * Stand-in for the ad SDK's init configuration, which cannot be had here: it only keeps the
 * application, the delegate and the values set on it. A value left unset stays null.
 */
package com.taltator.addapptr;

import android.app.Application;

public class AATKitConfiguration extends AATKitRuntimeConfiguration {
    final Application application;
    AATKit.Delegate delegate;
    String alternativeBundleId;
    String initialRules;
    Boolean shouldCacheRules;
    Boolean shouldReportUsingAlternativeBundleId;
    Boolean useDebugShake;
    Integer testModeAccountId;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setAlternativeBundleId(String alternativeBundleId) {
        this.alternativeBundleId = alternativeBundleId;
    }

    public void setInitialRules(String initialRules) {
        this.initialRules = initialRules;
    }

    public void setShouldCacheRules(boolean shouldCacheRules) {
        this.shouldCacheRules = shouldCacheRules;
    }

    public void setShouldReportUsingAlternativeBundleId(boolean shouldReportUsingAlternativeBundleId) {
        this.shouldReportUsingAlternativeBundleId = shouldReportUsingAlternativeBundleId;
    }

    public void setUseDebugShake(boolean useDebugShake) {
        this.useDebugShake = useDebugShake;
    }

    public void setTestModeAccountId(int testModeAccountId) {
        this.testModeAccountId = testModeAccountId;
    }
}
