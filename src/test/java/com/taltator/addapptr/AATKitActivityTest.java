/*
 * Tests AATKitActivity the way a game uses it: through instance(), with a Robolectric activity set
 * as UnityPlayer.currentActivity. Each test checks four things: what the bridge returns, the views
 * and layout params in the activity's content FrameLayout, the static fields of AATKit, and the
 * messages logged under the tag "Unity". setUp wipes AATKit's static state and the bridge's
 * private singleton, so every test starts with no configuration, no placements and a fresh bridge.
 * Most tests call init() first, because assertRefused shows that the bridge ignores calls made
 * before init or after aatkitOnDestroy.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the bridge as a game does: through AATKitActivity.instance(), with a Robolectric activity
 * as UnityPlayer.currentActivity, reading what it returns, the content layout, the stand-in SDK's
 * state and the Unity event lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AATKitActivityTest {
    /**
     * The activity whose android.R.id.content FrameLayout is expected to receive the banner views
     * that the bridge attaches.
     */
    private Activity activity;
    private AATKitActivity bridge;

    @Before
    public void setUp() throws Exception {
        // AATKit keeps everything in static fields, which outlive a single test. Resetting them
        // here clears the placements, the id counter, the network sets and the promo and debug
        // flags, so placement(name) and AATKit.nextPlacementId only see what the current test
        // created.
        AATKit.destroy();
        // Clears the bridge's private static singleton by reflection, so instance() builds a new
        // bridge for this test's activity. The string must match the field name in AATKitActivity,
        // or getDeclaredField throws NoSuchFieldException and every test fails in setUp.
        Field instance = AATKitActivity.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        bridge = AATKitActivity.instance();
    }

    /**
     * Initializes with an empty JSON configuration under the object name "Game". That name is why
     * every expected Unity line starts with "Game.".
     */
    private void init() {
        bridge.aatkitInit("Game", "{}");
    }

    /**
     * Returns the messages logged under the tag "Unity", in the order they were logged. For
     * example, "Game.OnHaveAd(Fullscreen)" is the object name, then the callback, then the
     * placement name as its argument.
     */
    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The newest stand-in placement created under that name.
     */
    private static AATKit.Placement placement(String name) {
        // AATKit keys placements by integer id in a LinkedHashMap, so this loop walks them in
        // creation order. It overwrites found on every match, so the last match wins, and it
        // returns null when no placement has that name.
        AATKit.Placement found = null;
        for (AATKit.Placement placement : AATKit.placements.values()) {
            if (placement.name.equals(name)) {
                found = placement;
            }
        }
        return found;
    }

    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    private static void assertParams(View view, int gravity, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = params(view);
        assertEquals(gravity, params.gravity);
        // Compares the four margins as a single left, top, right, bottom list, so a failing
        // assertion shows all of them at once.
        assertEquals(Arrays.asList(left, top, right, bottom),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
    }

    @Test
    public void initWithConfigurationJson() {
        bridge.aatkitInit("Game", "{\"AlternativeBundleId\":\"com.example.game\",\"InitialRules\":\"rules\","
                + "\"ShouldCacheRules\":true,\"ShouldReportUsingAlternativeBundleId\":false,\"UseDebugShake\":true,"
                + "\"TestModeAccountId\":74,\"UseGeoLocation\":true,\"ConsentRequired\":false,\"SimpleConsent\":2}");
        AATKitConfiguration configuration = AATKit.configuration;
        assertSame(bridge, configuration.delegate);
        assertSame(activity.getApplication(), configuration.application);
        assertEquals("com.example.game", configuration.alternativeBundleId);
        assertEquals("rules", configuration.initialRules);
        assertEquals(true, configuration.shouldCacheRules);
        assertEquals(false, configuration.shouldReportUsingAlternativeBundleId);
        assertEquals(true, configuration.useDebugShake);
        assertEquals(Integer.valueOf(74), configuration.testModeAccountId);
        assertEquals(true, configuration.useGeoLocation);
        assertEquals(false, configuration.consentRequired);
        assertEquals(AATKit.Consent.WITHHELD, configuration.simpleConsent);
        // init is also expected to report the current activity to AATKit as resumed.
        assertSame(activity, AATKit.resumedActivity);
    }

    @Test
    public void initAbortsOnBadJsonAndSkipsEmptyValues() {
        // Malformed JSON leaves AATKit uninitialized.
        bridge.aatkitInit("Game", "{not json");
        assertFalse(AATKit.isInitialized());
        // A wrongly typed value ("maybe" for a boolean) aborts the whole init, even next to a
        // valid key, instead of just skipping that key.
        bridge.aatkitInit("Game", "{\"AlternativeBundleId\":\"com.example.game\",\"ShouldCacheRules\":\"maybe\"}");
        assertFalse(AATKit.isInitialized());
        // After a failed init, creating a placement is refused in the same way as before any init.
        assertNull(bridge.aatkitCreatePlacement("Banner", 0));

        // Empty strings and a TestModeAccountId of 0 count as not set, so those fields stay null
        // while init itself succeeds.
        bridge.aatkitInit("Game", "{\"AlternativeBundleId\":\"\",\"InitialRules\":\"\",\"TestModeAccountId\":0}");
        assertTrue(AATKit.isInitialized());
        assertNull(AATKit.configuration.alternativeBundleId);
        assertNull(AATKit.configuration.initialRules);
        assertNull(AATKit.configuration.testModeAccountId);
    }

    @Test
    public void deprecatedInits() {
        bridge.aatkitInit("Game");
        assertSame(bridge, AATKit.configuration.delegate);
        // Creating a placement with code 7 returns "0x0" only when init succeeded. The
        // aatkitOnDestroy that follows lets the next deprecated init start from an uninitialized
        // state.
        assertEquals("0x0", bridge.aatkitCreatePlacement("Rewarded", 7));
        bridge.aatkitOnDestroy();

        bridge.aatkitInitWithTestMode("Game", 42);
        assertEquals(Integer.valueOf(42), AATKit.configuration.testModeAccountId);
        assertEquals("0x0", bridge.aatkitCreatePlacement("Rewarded", 7));
        bridge.aatkitOnDestroy();

        bridge.aatkitInitWithRulesCaching("Game", true, "rules");
        assertEquals(true, AATKit.configuration.shouldCacheRules);
        assertEquals("rules", AATKit.configuration.initialRules);
        assertEquals("0x0", bridge.aatkitCreatePlacement("Rewarded", 7));
    }

    @Test
    public void reconfigureAppliesRuntimeKeys() {
        init();
        bridge.aatkitReconfigureUsingConfiguration("{\"UseGeoLocation\":true,\"ConsentRequired\":true,"
                + "\"SimpleConsent\":1,\"DetailedConsent\":1,\"ConsentString\":\"consent\"}");
        AATKitConfiguration configuration = AATKit.configuration;
        assertEquals(true, configuration.useGeoLocation);
        assertEquals(true, configuration.consentRequired);
        assertEquals(AATKit.Consent.UNKNOWN, configuration.simpleConsent);
        assertEquals("consent", ((ConsentString) configuration.detailedConsent).consentString);

        bridge.aatkitReconfigureUsingConfiguration("{\"SimpleConsent\":0,\"DetailedConsent\":0}");
        assertEquals(AATKit.Consent.OBTAINED, configuration.simpleConsent);
        assertTrue(configuration.detailedConsent instanceof ConsentAutomatic);
    }

    @Test
    public void pauseAndResumeFollowAutoReloadFlags() {
        init();
        bridge.aatkitCreatePlacement("Flagged", 0);
        bridge.aatkitCreatePlacement("Timed", 0);
        bridge.aatkitCreatePlacement("Idle", 0);
        bridge.aatkitStartPlacementAutoReload("Flagged");
        bridge.aatkitStartPlacementAutoReloadWithSeconds("Timed", 30);

        bridge.aatkitOnPause();
        assertNull(AATKit.resumedActivity);
        assertFalse(placement("Flagged").autoReload);
        assertTrue(placement("Timed").autoReload);

        bridge.aatkitOnResume();
        assertSame(activity, AATKit.resumedActivity);
        assertTrue(placement("Flagged").autoReload);
        assertFalse(placement("Idle").autoReload);
    }

    /**
     * Makes every call that needs init, then checks that nothing reached AATKit: no resumed
     * activity, no placements, no disabled networks, all flags false and no Unity lines. Note that
     * a successful reconfigure with DetailedConsent 2 would log
     * OnManagedConsentNeedsUserInterface.
     */
    private void assertRefused() {
        bridge.aatkitOnResume();
        bridge.aatkitOnPause();
        bridge.aatkitOnDestroy();
        bridge.aatkitReconfigureUsingConfiguration("{\"DetailedConsent\":2}");
        bridge.aatkitSetDebugShakeEnabled(true);
        bridge.aatkitSetNetworkEnabled(0, false);
        // A refused network query is expected to answer false, even though AATKit.isNetworkEnabled
        // answers true for any network that is not in the empty disabled set.
        assertFalse(bridge.aatkitIsNetworkEnabled(0));
        assertNull(bridge.aatkitCreatePlacement("Rewarded", 7));
        bridge.aatkitAddPlacementToView("Rewarded");
        bridge.aatkitRemovePlacementFromView("Rewarded");
        bridge.aatkitStartPlacementAutoReload("Rewarded");
        bridge.aatkitStopPlacementAutoReload("Rewarded");
        bridge.aatkitStartPlacementAutoReloadWithSeconds("Rewarded", 30);
        assertFalse(bridge.aatkitReloadPlacement("Rewarded"));
        assertFalse(bridge.aatkitReloadPlacementForced("Rewarded", true));
        assertFalse(bridge.aatkitHasAdForPlacement("Rewarded"));
        bridge.aatkitSetPlacementAlignment("Rewarded", 0);
        bridge.aatkitSetPlacementAlignmentWithOffset("Rewarded", 0, 1, 1);
        bridge.aatkitSetPlacementPosition("Rewarded", 1, 1);
        bridge.aatkitSetMultiSizePosition("Rewarded", 1, 1);
        assertFalse(bridge.aatkitShowPlacement("Rewarded"));
        assertFalse(bridge.aatkitIsFrequencyCapReachedForPlacement("Rewarded"));
        assertFalse(bridge.aatkitShowConsentDialogIfNeeded());
        bridge.aatkitShowConsentDialog();
        bridge.aatkitEnablePromo();
        bridge.aatkitPreparePromo();
        bridge.aatkitDisablePromo();
        assertFalse(bridge.aatkitShowPromo(true));

        assertNull(AATKit.resumedActivity);
        assertTrue(AATKit.placements.isEmpty());
        assertTrue(AATKit.disabledNetworks.isEmpty());
        assertFalse(AATKit.debugScreenEnabled || AATKit.promoEnabled || AATKit.promoPrepared);
        assertTrue(unity().isEmpty());
    }

    @Test
    public void callsAreRefusedBeforeInitAndAfterDestroy() {
        // First checks refusal before any init, then again after a destroy.
        assertRefused();

        init();
        bridge.aatkitCreatePlacement("Banner", 0);
        // This reconfigure logs a managed-consent line. The ShadowLog.clear() below is needed
        // because assertRefused requires an empty Unity log.
        bridge.aatkitReconfigureUsingConfiguration("{\"DetailedConsent\":2}");
        bridge.aatkitOnDestroy();
        assertFalse(AATKit.isInitialized());
        ShadowLog.clear();
        assertRefused();

        init();
        // AATKit.placement throws IllegalArgumentException for an unknown id, so this line passes
        // only if the bridge does not forward the "Banner" name left over from before the destroy.
        bridge.aatkitSetPlacementContentGravity("Banner", 0); // the name is forgotten, so ignored
    }

    @Test
    public void debugOutputShakeInfoAndVersion() {
        // Before aatkitSetDebugEnabled, getDebugInfo must not log under "AATKitUnity". After it,
        // the same call is logged.
        bridge.aatkitGetDebugInfo();
        assertTrue(ShadowLog.getLogsForTag("AATKitUnity").stream().noneMatch(item -> item.msg.equals("getDebugInfo")));
        bridge.aatkitSetDebugEnabled();
        init();
        assertTrue(bridge.aatkitGetDebugInfo().contains("plugin Unity 2.13.7"));
        assertTrue(ShadowLog.getLogsForTag("AATKitUnity").stream().anyMatch(item -> item.msg.equals("getDebugInfo")));

        bridge.aatkitSetDebugShakeEnabled(true);
        assertTrue(AATKit.debugScreenEnabled);
        bridge.aatkitSetDebugShakeEnabled(false);
        assertFalse(AATKit.debugScreenEnabled);

        // The version string is the plugin version followed by AATKit.getVersion() in parentheses.
        assertEquals("2.13.7 (internal " + AATKit.getVersion() + ")", bridge.aatkitGetVersion());
    }

    @Test
    public void networkCodeSwitchesItsOwnNetwork() {
        init();
        // Network codes 12 and 24 map to different networks, so disabling 12 leaves 24 enabled.
        // Enabling 12 again removes it from the disabled set.
        bridge.aatkitSetNetworkEnabled(12, false);
        assertFalse(bridge.aatkitIsNetworkEnabled(12));
        assertTrue(bridge.aatkitIsNetworkEnabled(24));
        bridge.aatkitSetNetworkEnabled(12, true);
        assertTrue(bridge.aatkitIsNetworkEnabled(12));
    }

    @Test
    public void createPlacementReportsSizesAndAttachesBanners() {
        init();
        // Each size code traced: 0 is 320x53, 1 is 768x90, 2 is 300x250, 3 is fullscreen 320x470,
        // and 5, 6 and 7 (native, multi-size, rewarded) report 0x0. Code 10 picks 320x53 under the
        // default screen configuration.
        assertEquals("320x53", bridge.aatkitCreatePlacement("Small", 0));
        assertEquals("768x90", bridge.aatkitCreatePlacement("Wide", 1));
        assertEquals("300x250", bridge.aatkitCreatePlacement("Rectangle", 2));
        assertEquals("320x470", bridge.aatkitCreatePlacement("Fullscreen", 3));
        assertEquals("0x0", bridge.aatkitCreatePlacement("Native", 5));
        assertEquals("0x0", bridge.aatkitCreatePlacement("MultiSize", 6));
        assertEquals("0x0", bridge.aatkitCreatePlacement("Rewarded", 7));
        assertEquals("320x53", bridge.aatkitCreatePlacement("Auto", 10));
        assertEquals(PlacementSize.Banner320x53, placement("Auto").size);

        FrameLayout content = content();
        // Only the fixed-size banners (codes 0, 1, 2 and 10) have a view, so 4 views are attached,
        // in creation order.
        assertEquals(4, content.getChildCount());
        assertSame(placement("Small").view, content.getChildAt(0));
        assertSame(placement("Auto").view, content.getChildAt(3));

        bridge.aatkitCreatePlacement("Small", 0);
        bridge.aatkitReloadPlacement("Small");
        assertTrue(placement("Small").hasAd);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void autoBannerIsWideOnTablets() {
        init();
        assertEquals("768x90", bridge.aatkitCreatePlacement("Auto", 10));
        assertEquals(PlacementSize.Banner768x90, placement("Auto").size);
    }

    @Test
    public void removeAndAddPlacementView() {
        init();
        bridge.aatkitCreatePlacement("Banner", 0);
        View view = placement("Banner").view;
        bridge.aatkitStartPlacementAutoReload("Banner");

        // Removing the banner detaches its view and also stops auto reload. Adding it again
        // reattaches the view to the content layout and restarts auto reload.
        bridge.aatkitRemovePlacementFromView("Banner");
        assertNull(view.getParent());
        assertFalse(placement("Banner").autoReload);

        bridge.aatkitAddPlacementToView("Banner");
        assertSame(content(), view.getParent());
        assertTrue(placement("Banner").autoReload);
    }

    @Test
    public void autoReloadStartsStopsAndClearsItsFlag() {
        init();
        bridge.aatkitCreatePlacement("Banner", 0);
        // The seconds reach AATKit unchanged.
        bridge.aatkitStartPlacementAutoReloadWithSeconds("Banner", 45);
        assertTrue(placement("Banner").autoReload);
        assertEquals(45, placement("Banner").autoReloadSeconds);

        bridge.aatkitStartPlacementAutoReload("Banner");
        // Stopping clears the flag that pause and resume rely on, so the aatkitOnResume below must
        // not restart the banner.
        bridge.aatkitStopPlacementAutoReload("Banner");
        assertFalse(placement("Banner").autoReload);
        bridge.aatkitOnResume();
        assertFalse(placement("Banner").autoReload);
    }

    @Test
    public void reloadLoadsAnAd() {
        init();
        bridge.aatkitCreatePlacement("Fullscreen", 3);
        assertFalse(bridge.aatkitHasAdForPlacement("Fullscreen"));
        // A forced reload also returns true and loads an ad.
        assertTrue(bridge.aatkitReloadPlacementForced("Fullscreen", true));
        assertTrue(bridge.aatkitHasAdForPlacement("Fullscreen"));
        assertTrue(bridge.aatkitReloadPlacement("Fullscreen"));
        // A reload of an unknown name returns false and sends no event. That is why only two
        // OnHaveAd lines are expected, one for each successful reload.
        assertFalse(bridge.aatkitReloadPlacement("Unknown"));
        assertEquals(Arrays.asList("Game.OnHaveAd(Fullscreen)", "Game.OnHaveAd(Fullscreen)"), unity());
    }

    @Test
    public void bannerAlignmentOffsetAndPosition() {
        init();
        bridge.aatkitCreatePlacement("Banner", 0);
        View view = placement("Banner").view;
        int[] gravities = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER, Gravity.TOP | Gravity.RIGHT,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER, Gravity.BOTTOM | Gravity.RIGHT};
        // Alignment codes 0 to 5 map to the six gravities in the array, with all margins reset to
        // 0.
        for (int code = 0; code < gravities.length; code++) {
            bridge.aatkitSetPlacementAlignment("Banner", code);
            assertParams(view, gravities[code], 0, 0, 0, 0);
        }
        // Code 6 falls outside the table, so the gravity becomes the default of a fresh
        // FrameLayout.LayoutParams.
        bridge.aatkitSetPlacementAlignment("Banner", 6);
        assertEquals(new FrameLayout.LayoutParams(0, 0).gravity, params(view).gravity);

        // An offset goes into one margin per axis. Here x = 10 becomes leftMargin 10, and y = -20
        // becomes bottomMargin 20.
        bridge.aatkitSetPlacementAlignmentWithOffset("Banner", 4, 10, -20);
        assertParams(view, Gravity.BOTTOM | Gravity.CENTER, 10, 0, 0, 20);
        // Here x = -30 becomes rightMargin 30, and y = 40 becomes topMargin 40. The margins set on
        // the previous line are cleared.
        bridge.aatkitSetPlacementAlignmentWithOffset("Banner", 4, -30, 40);
        assertParams(view, Gravity.BOTTOM | Gravity.CENTER, 0, 40, 30, 0);

        // A position means top-left gravity, with x and y used as the left and top margins.
        bridge.aatkitSetPlacementPosition("Banner", 5, 7);
        assertParams(view, Gravity.TOP | Gravity.LEFT, 5, 7, 0, 0);
    }

    @Test
    public void multiSizeBannersKeepTheirParams() {
        init();
        bridge.aatkitCreatePlacement("MultiSize", 6);
        bridge.aatkitCreatePlacement("Placed", 6);
        bridge.aatkitSetMultiSizeAlignment("MultiSize", 0); // nothing has loaded yet: stores nothing
        bridge.aatkitSetMultiSizePosition("Placed", 12, 34);
        bridge.aatkitSetMultiSizePosition("Unknown", 12, 34);
        bridge.aatkitReloadPlacement("MultiSize");
        bridge.aatkitReloadPlacement("Placed");
        FrameLayout content = content();
        View first = content.getChildAt(0);
        assertParams(first, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
        assertParams(content.getChildAt(1), Gravity.TOP | Gravity.LEFT, 12, 34, 0, 0);

        // Code 2 with offset (-5, 6) gives TOP|RIGHT with rightMargin 5 and topMargin 6. It
        // applies at once to the loaded view.
        bridge.aatkitSetMultiSizeAlignmentWithOffset("MultiSize", 2, -5, 6);
        assertParams(first, Gravity.TOP | Gravity.RIGHT, 0, 6, 5, 0);
        // Reloading replaces the view. The old view is detached, and the new one is appended after
        // "Placed", so it becomes child 1 and inherits the stored params.
        bridge.aatkitReloadPlacement("MultiSize");
        assertNull(first.getParent());
        View second = content.getChildAt(1);
        assertParams(second, Gravity.TOP | Gravity.RIGHT, 0, 6, 5, 0);

        bridge.aatkitSetMultiSizeAlignment("MultiSize", 3);
        assertParams(second, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0);
        bridge.aatkitSetMultiSizePosition("MultiSize", 1, 2);
        assertParams(second, Gravity.TOP | Gravity.LEFT, 1, 2, 0, 0);
        assertEquals(Arrays.asList("Game.OnHaveAdOnMultiSizeBanner(MultiSize)", "Game.OnHaveAdOnMultiSizeBanner(Placed)",
                "Game.OnHaveAdOnMultiSizeBanner(MultiSize)"), unity());
    }

    @Test
    public void showPlacementSendsPauseIncentiveAndResume() {
        init();
        bridge.aatkitCreatePlacement("Fullscreen", 3);
        bridge.aatkitCreatePlacement("Rewarded", 7);
        assertFalse(bridge.aatkitShowPlacement("Fullscreen"));
        bridge.aatkitReloadPlacement("Fullscreen");
        bridge.aatkitReloadPlacement("Rewarded");
        assertTrue(bridge.aatkitShowPlacement("Fullscreen"));
        assertTrue(bridge.aatkitShowPlacement("Rewarded"));
        assertFalse(bridge.aatkitIsFrequencyCapReachedForPlacement("Fullscreen"));
        assertEquals(Arrays.asList("Game.OnHaveAd(Fullscreen)", "Game.OnHaveAd(Rewarded)",
                "Game.OnPauseForAd(Fullscreen)", "Game.OnResumeAfterAd(Fullscreen)", "Game.OnPauseForAd(Rewarded)",
                "Game.OnUserEarnedIncentive(Rewarded)", "Game.OnResumeAfterAd(Rewarded)"), unity());
    }

    @Test
    public void managedConsentDialog() {
        // With the default consent, neither dialog call does anything and no Unity line is logged.
        init();
        bridge.aatkitShowConsentDialog();
        assertFalse(bridge.aatkitShowConsentDialogIfNeeded());
        assertTrue(unity().isEmpty());

        // DetailedConsent code 2 is expected to set up managed consent, which at once logs
        // OnManagedConsentNeedsUserInterface. The first if-needed call then returns true and logs
        // a completion, the second returns false, and the explicit show logs one more completion.
        bridge.aatkitReconfigureUsingConfiguration("{\"DetailedConsent\":2}");
        assertTrue(bridge.aatkitShowConsentDialogIfNeeded());
        assertFalse(bridge.aatkitShowConsentDialogIfNeeded());
        bridge.aatkitShowConsentDialog();
        assertEquals(Arrays.asList("Game.OnManagedConsentNeedsUserInterface()", "Game.OnManagedConsentCompletion()",
                "Game.OnManagedConsentCompletion()"), unity());
    }

    @Test
    public void promo() {
        init();
        bridge.aatkitEnablePromo();
        bridge.aatkitPreparePromo();
        // A prepared promo is shown once and used up. Preparing again and then disabling makes the
        // next show fail, even when forced.
        assertTrue(bridge.aatkitShowPromo(false));
        bridge.aatkitPreparePromo();
        bridge.aatkitDisablePromo();
        assertFalse(bridge.aatkitShowPromo(true));
    }

    @Test
    public void keywordTargetingNetworksAndTargetingInfo() {
        init();
        // Network code 0 maps to AdNetwork.HOUSE.
        bridge.aatkitAddAdNetworkForKeywordTargeting(0);
        bridge.aatkitAddAdNetworkForKeywordTargeting(15); // PERMODO maps to no network
        assertEquals(1, AATKit.keywordTargetingNetworks.size());
        assertTrue(AATKit.keywordTargetingNetworks.contains(AdNetwork.HOUSE));
        bridge.aatkitRemoveAdNetworkForKeywordTargeting(0);
        assertTrue(AATKit.keywordTargetingNetworks.isEmpty());

        bridge.aatkitCreatePlacement("Banner", 0);
        HashMap<String, List<String>> info = new HashMap<>();
        info.put("genre", Arrays.asList("puzzle"));
        bridge.aatkitSetTargetingInfo(info);
        // The per-placement call hands over the same map instance. An unknown name is ignored
        // instead of throwing.
        bridge.aatkitSetTargetingInfo("Banner", info);
        bridge.aatkitSetTargetingInfo("Unknown", info);
        assertSame(info, AATKit.targetingInfo);
        assertSame(info, placement("Banner").targetingInfo);
    }

    @Test
    public void placementContentGravity() {
        init();
        bridge.aatkitCreatePlacement("Banner", 0);
        int[] gravities = {Gravity.TOP, Gravity.BOTTOM, Gravity.CENTER};
        // Content gravity codes 0, 1 and 2 map to TOP, BOTTOM and CENTER.
        for (int code = 0; code < gravities.length; code++) {
            bridge.aatkitSetPlacementContentGravity("Banner", code);
            assertEquals(gravities[code], placement("Banner").contentGravity);
        }
        // Code 3 leaves the value at CENTER, which is what code 2 set. The next call, for an
        // unknown name, must not throw.
        bridge.aatkitSetPlacementContentGravity("Banner", 3);
        assertEquals(Gravity.CENTER, placement("Banner").contentGravity);
        bridge.aatkitSetPlacementContentGravity("Unknown", 0);
    }

    @Test
    public void sdkEventsCarryThePlacementName() {
        init();
        bridge.aatkitCreatePlacement("Banner", 0);
        // Placement ids count up from 0 after destroy, so the counter minus one is the id of
        // "Banner". The delegate callbacks are then called directly with ids.
        int id = AATKit.nextPlacementId - 1;
        bridge.aatkitNoAd(id);
        bridge.aatkitShowingEmpty(id);
        bridge.aatkitPauseForAd(id + 1);
        bridge.aatkitObtainedAdRules(true);
        bridge.aatkitObtainedAdRules(false);
        bridge.aatkitUnknownBundleId();
        // Each event line carries the name that belongs to the id. An unknown id (id + 1) gives
        // empty parentheses, and aatkitUnknownBundleId logs no Unity line.
        assertEquals(Arrays.asList("Game.OnNoAd(Banner)", "Game.OnShowingEmpty(Banner)", "Game.OnPauseForAd()",
                "Game.ObtainedAdRules(true)", "Game.ObtainedAdRules(false)"), unity());
    }
}
