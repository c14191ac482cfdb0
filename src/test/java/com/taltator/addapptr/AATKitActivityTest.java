package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AATKitActivityTest {
    private Activity activity;
    private AATKitActivity bridge;

    @Before
    public void setUp() throws Exception {
        AATKit.destroy();
        Field instance = AATKitActivity.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        bridge = AATKitActivity.instance();
    }

    @Test
    public void initWithConfigurationJson() {
        bridge.aatkitInit("Game", "{\"AlternativeBundleId\":\"com.example.game\",\"InitialRules\":\"rules\","
                + "\"ShouldCacheRules\":true,\"ShouldReportUsingAlternativeBundleId\":false,\"UseDebugShake\":true,"
                + "\"TestModeAccountId\":74,\"UseGeoLocation\":true,\"ConsentRequired\":false,\"SimpleConsent\":2}");
        AATKitConfiguration configuration = AATKit.configuration;
        assertTrue(AATKit.isInitialized());
        assertEquals(bridge, configuration.delegate);
        assertEquals(activity.getApplication(), configuration.application);
        assertEquals("com.example.game", configuration.alternativeBundleId);
        assertEquals("rules", configuration.initialRules);
        assertEquals(true, configuration.shouldCacheRules);
        assertEquals(false, configuration.shouldReportUsingAlternativeBundleId);
        assertEquals(true, configuration.useDebugShake);
        assertEquals(Integer.valueOf(74), configuration.testModeAccountId);
        assertEquals(true, configuration.useGeoLocation);
        assertEquals(false, configuration.consentRequired);
        assertEquals(AATKit.Consent.WITHHELD, configuration.simpleConsent);
        assertEquals(activity, AATKit.resumedActivity);
    }

    @Test
    public void initWithBadJsonInitializesNothing() {
        bridge.aatkitInit("Game", "{not json");
        assertFalse(AATKit.isInitialized());
        assertNull(bridge.aatkitCreatePlacement("Banner", 0));
    }

    private void init() {
        bridge.aatkitInit("Game", "{}");
    }

    @Test
    public void banner300x250IsReported300DpWide() {
        init();
        assertEquals("300x250", bridge.aatkitCreatePlacement("Rectangle", 2));
    }

    @Test
    public void networkCodeSwitchesItsOwnNetwork() {
        init();
        bridge.aatkitSetNetworkEnabled(12, false);
        assertFalse(bridge.aatkitIsNetworkEnabled(12));
        assertTrue(bridge.aatkitIsNetworkEnabled(24));
    }
}
