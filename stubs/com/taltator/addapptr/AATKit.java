/*
 * Stand-in for the ad SDK's AATKit entry point, which cannot be had here. It keeps its state in
 * memory, serves blank placeholder ads at once on every reload, and reports them to the delegate
 * of the configuration given to init. No network, no timers, no real ads.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.taltator.addapptr.ad.VASTAdData;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AATKit {
    /**
     * getVersion returns this fixed string in this stub, unlike the SDK, which reports its own
     * release version.
     */
    private static final String VERSION = "stand-in 1.0";

    /**
     * Callbacks the SDK sends to the app.
     */
    public interface Delegate {
        void aatkitHaveAd(int placement);

        void aatkitHaveAdForPlacementWithBannerView(int placement, BannerPlacementLayout bannerPlacementLayout);

        void aatkitHaveVASTAd(int placement, VASTAdData vastAdData);

        void aatkitNoAd(int placement);

        void aatkitPauseForAd(int placement);

        void aatkitResumeAfterAd(int placement);

        void aatkitShowingEmpty(int placement);

        void aatkitUserEarnedIncentive(int placement);

        void aatkitObtainedAdRules(boolean fromTheServer);

        void aatkitUnknownBundleId();
    }

    public enum Consent {
        OBTAINED, UNKNOWN, WITHHELD
    }

    /**
     * One created placement: its kind, its banner view, and what the app set on it.
     */
    static class Placement {
        final String name;
        final PlacementSize size; // null for a rewarded video placement
        final BannerPlacementLayout view; // only banners of a fixed size have one
        boolean autoReload;
        int autoReloadSeconds;
        boolean hasAd;
        Map<String, List<String>> targetingInfo;
        int contentGravity;

        Placement(String name, PlacementSize size, BannerPlacementLayout view) {
            this.name = name;
            this.size = size;
            this.view = view;
        }
    }

    static AATKitConfiguration configuration;
    static Activity resumedActivity;
    static Map<Integer, Placement> placements = new LinkedHashMap<>();
    static int nextPlacementId;
    static Set<AdNetwork> disabledNetworks = new HashSet<>();
    static Set<AdNetwork> keywordTargetingNetworks = new HashSet<>();
    static Map<String, List<String>> targetingInfo;
    static boolean promoEnabled;
    static boolean promoPrepared;
    static boolean debugScreenEnabled;

    public static void init(AATKitConfiguration aatKitConfiguration) {
        configuration = aatKitConfiguration;
        askForConsentUserInterface(aatKitConfiguration);
    }

    public static boolean isInitialized() {
        return configuration != null;
    }

    public static void destroy() {
        configuration = null;
        resumedActivity = null;
        placements.clear();
        nextPlacementId = 0;
        disabledNetworks.clear();
        keywordTargetingNetworks.clear();
        targetingInfo = null;
        promoEnabled = false;
        promoPrepared = false;
        debugScreenEnabled = false;
    }

    /**
     * Applies the values set on the runtime configuration to the kept configuration.
     */
    public static void reconfigure(AATKitRuntimeConfiguration runtimeConfiguration) {
        runtimeConfiguration.applyTo(configuration);
        askForConsentUserInterface(runtimeConfiguration);
    }

    private static void askForConsentUserInterface(AATKitRuntimeConfiguration runtimeConfiguration) {
        if (runtimeConfiguration.detailedConsent instanceof ManagedConsent) {
            ManagedConsent managedConsent = (ManagedConsent) runtimeConfiguration.detailedConsent;
            managedConsent.delegate.managedConsentNeedsUserInterface(managedConsent);
        }
    }

    public static void onActivityResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onActivityPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    /**
     * Banners of a fixed size get their placeholder view here, sized in dp.
     */
    public static int createPlacement(String name, PlacementSize size) {
        BannerPlacementLayout view = null;
        switch (size) {
            case Banner320x53:
                view = new BannerPlacementLayout(configuration.application, 320, 53, Color.rgb(0x3f, 0x51, 0xb5));
                break;
            case Banner768x90:
                view = new BannerPlacementLayout(configuration.application, 768, 90, Color.rgb(0x00, 0x96, 0x88));
                break;
            case Banner300x250:
                view = new BannerPlacementLayout(configuration.application, 300, 250, Color.rgb(0xff, 0x98, 0x00));
                break;
            case Banner468x60:
                view = new BannerPlacementLayout(configuration.application, 468, 60, Color.rgb(0x9c, 0x27, 0xb0));
                break;
            default:
                break;
        }
        return addPlacement(new Placement(name, size, view));
    }

    public static int createRewardedVideoPlacement(String name) {
        return addPlacement(new Placement(name, null, null));
    }

    private static int addPlacement(Placement placement) {
        int id = nextPlacementId++;
        placements.put(id, placement);
        return id;
    }

    private static Placement placement(int id) {
        Placement placement = placements.get(id);
        if (placement == null) {
            throw new IllegalArgumentException("No placement with id " + id);
        }
        return placement;
    }

    public static View getPlacementView(int placementId) {
        return placement(placementId).view;
    }

    public static void startPlacementAutoReload(int placementId) {
        placement(placementId).autoReload = true;
    }

    public static void startPlacementAutoReload(int placementId, int seconds) {
        Placement placement = placement(placementId);
        placement.autoReload = true;
        placement.autoReloadSeconds = seconds;
    }

    public static void stopPlacementAutoReload(int placementId) {
        placement(placementId).autoReload = false;
    }

    /**
     * Fills the placement with a blank placeholder ad at once and tells the delegate.
     */
    public static boolean reloadPlacement(int placementId) {
        Placement placement = placement(placementId);
        placement.hasAd = true;
        if (placement.size == PlacementSize.MultiSizeBanner) {
            BannerPlacementLayout banner = new BannerPlacementLayout(configuration.application, 320, 53, Color.rgb(0x60, 0x7d, 0x8b));
            configuration.delegate.aatkitHaveAdForPlacementWithBannerView(placementId, banner);
        } else {
            configuration.delegate.aatkitHaveAd(placementId);
        }
        return true;
    }

    /**
     * No request rules are modelled, so a forced reload is an ordinary one.
     */
    public static boolean reloadPlacement(int placementId, boolean forced) {
        return reloadPlacement(placementId);
    }

    public static boolean hasAdForPlacement(int placementId) {
        return placement(placementId).hasAd;
    }

    /**
     * Shows a loaded fullscreen or rewarded ad: the app pauses for it, a rewarded one earns the
     * incentive, then the app resumes. The ad is used up.
     */
    public static boolean showPlacement(int placementId) {
        Placement placement = placement(placementId);
        boolean rewarded = placement.size == null;
        if (!placement.hasAd || !(rewarded || placement.size == PlacementSize.Fullscreen)) {
            return false;
        }
        configuration.delegate.aatkitPauseForAd(placementId);
        if (rewarded) {
            configuration.delegate.aatkitUserEarnedIncentive(placementId);
        }
        configuration.delegate.aatkitResumeAfterAd(placementId);
        placement.hasAd = false;
        return true;
    }

    /**
     * No frequency cap is ever set, so none is reached.
     */
    public static boolean isFrequencyCapReachedForPlacement(int placementId) {
        placement(placementId);
        return false;
    }

    public static void enablePromo() {
        promoEnabled = true;
    }

    public static void disablePromo() {
        promoEnabled = false;
    }

    public static void preparePromo() {
        promoPrepared = true;
    }

    /**
     * Shows the prepared promo while promo is enabled and uses it up. No show rules are modelled,
     * so force changes nothing.
     */
    public static boolean showPromo(boolean force) {
        if (!promoEnabled || !promoPrepared) {
            return false;
        }
        promoPrepared = false;
        return true;
    }

    public static boolean isNetworkEnabled(AdNetwork network) {
        return !disabledNetworks.contains(network);
    }

    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (enabled) {
            disabledNetworks.remove(network);
        } else {
            disabledNetworks.add(network);
        }
    }

    public static void addAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.add(network);
    }

    public static void removeAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.remove(network);
    }

    public static void setTargetingInfo(Map<String, List<String>> info) {
        targetingInfo = info;
    }

    public static void setTargetingInfo(int placementId, Map<String, List<String>> info) {
        placement(placementId).targetingInfo = info;
    }

    public static void setPlacementContentGravity(int placementId, int gravity) {
        placement(placementId).contentGravity = gravity;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getDebugInfo() {
        StringBuilder info = new StringBuilder("ad SDK " + VERSION + PluginVersioningTool.information());
        info.append("\ninitialized: ").append(isInitialized());
        for (Map.Entry<Integer, Placement> entry : placements.entrySet()) {
            Placement placement = entry.getValue();
            info.append("\nplacement ").append(entry.getKey()).append(' ').append(placement.name)
                    .append(" (").append(placement.size == null ? "Rewarded" : placement.size).append(')')
                    .append(" ad: ").append(placement.hasAd)
                    .append(", auto reload: ").append(placement.autoReload)
                    .append(placement.autoReloadSeconds > 0 ? " every " + placement.autoReloadSeconds + " s" : "")
                    .append(", gravity: ").append(placement.contentGravity)
                    .append(", targeting: ").append(placement.targetingInfo);
        }
        info.append("\ndisabled networks: ").append(disabledNetworks);
        info.append("\nkeyword targeting networks: ").append(keywordTargetingNetworks);
        info.append("\ntargeting: ").append(targetingInfo);
        info.append("\npromo enabled: ").append(promoEnabled).append(", prepared: ").append(promoPrepared);
        info.append("\ndebug screen: ").append(debugScreenEnabled);
        return info.toString();
    }

    public static void enableDebugScreen() {
        debugScreenEnabled = true;
    }

    public static void disableDebugScreen() {
        debugScreenEnabled = false;
    }
}
