/*
 * Stand-in for the ad SDK's managed consent, which cannot be had here. AATKit asks its delegate
 * for the user interface on init and reconfigure; the dialog itself is not modelled: presenting
 * it records no answer and completes at once.
 */
package com.taltator.addapptr;

import android.app.Activity;

public class ManagedConsent extends DetailedConsent {
    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);
    }

    final ManagedConsentDelegate delegate;

    public ManagedConsent(ManagedConsentDelegate delegate) {
        this.delegate = delegate;
    }

    public void presentConsentDialog(Activity activity, Runnable onCompletion) {
        onCompletion.run();
    }
}
