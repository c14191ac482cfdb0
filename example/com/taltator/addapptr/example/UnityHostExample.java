package com.taltator.addapptr.example;

import android.app.Activity;

import com.taltator.addapptr.AATKitActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity engine's part (a running game activity) and calls the bridge as a game
 * script would. Events sent to the game come out as log lines under the tag "Unity".
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ShadowLog.stream = System.out;

        AATKitActivity aatkit = AATKitActivity.instance();
        aatkit.aatkitSetDebugEnabled();
        aatkit.aatkitInit("AATKitObject", "{\"InitialRules\":\"\",\"ShouldCacheRules\":true,\"UseGeoLocation\":false,\"SimpleConsent\":0}");
        System.out.println("version: " + aatkit.aatkitGetVersion());

        System.out.println("banner size: " + aatkit.aatkitCreatePlacement("Banner", 0));
        aatkit.aatkitSetPlacementAlignment("Banner", 4);
        aatkit.aatkitStartPlacementAutoReload("Banner");
        System.out.println("banner reloaded: " + aatkit.aatkitReloadPlacement("Banner"));

        System.out.println("fullscreen size: " + aatkit.aatkitCreatePlacement("Fullscreen", 3));
        System.out.println("fullscreen reloaded: " + aatkit.aatkitReloadPlacement("Fullscreen"));
        System.out.println("fullscreen shown: " + aatkit.aatkitShowPlacement("Fullscreen"));

        System.out.println("multi-size size: " + aatkit.aatkitCreatePlacement("MultiSize", 6));
        System.out.println("multi-size reloaded: " + aatkit.aatkitReloadPlacement("MultiSize"));
    }
}
