/*
 * Connects a Unity game to the AATKit ad SDK through one shared instance. Calls from Unity carry
 * placement names and integer codes; each is checked against Unity's current activity and the init
 * flags, then run on the UI thread, and a FutureTask with get() blocks the caller whenever a
 * result is needed. placementsMap turns placement names into SDK ids for every placement call, and
 * placementsAutoreload records which reload timers the game switched on, so pause, resume, add and
 * remove can stop and restart them. SDK callbacks arrive through the AATKit.Delegate and consent
 * delegate methods, turn ids back into names, and go to a Unity GameObject with UnitySendMessage.
 * Most public calls return early unless one of the aatkitInit variants has completed, because they
 * check both the wrapper flag and the SDK's own flag.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.taltator.addapptr.ad.VASTAdData;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AATKitActivity implements AATKit.Delegate, ManagedConsent.ManagedConsentDelegate {
    /**
     * Plugin version passed to PluginVersioningTool during every init variant, and placed before
     * the SDK's own version string by aatkitGetVersion.
     */
    private final static String VERSION = "2.13.7";
    private static final String TAG = "AATKitUnity";
    /**
     * Placement size codes sent by the caller. In aatkitCreatePlacement, BannerAuto picks one of
     * the two banner codes from the screen diagonal and Rewarded uses its own SDK factory. Any
     * other code is used directly as an ordinal into PlacementSize.values(). The code also decides
     * whether a view is attached at creation and which pixel size is reported back.
     */
    private static final int Banner320x53 = 0;
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    private static final int Fullscreen = 3;
    private static final int Native = 5;
    private static final int MultiSizeBanner = 6;
    private static final int Rewarded = 7;
    private static final int BannerAuto = 10;
    /**
     * Alignment codes that switchLayoutParams translates to FrameLayout gravity; a code outside 0
     * to 5 leaves the gravity unset.
     */
    private static final int TopLeft = 0;
    private static final int TopCenter = 1;
    private static final int TopRight = 2;
    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;
    /**
     * Codes for the DetailedConsent key, matched in the switch in setRuntimeConfiguration.
     */
    private static final int ConsentAutomatic = 0;
    private static final int ConsentString = 1;
    private static final int ManagedConsent = 2;
    /**
     * Shared instance, created lazily by instance(). The init variants register it as the SDK
     * delegate, so callbacks reach this object and not some other instance.
     */
    private static AATKitActivity sInstance = null;
    private static int nativeAdLastId = 0;
    private boolean isInitialized = false;
    /**
     * Reassigned from UnityPlayer.currentActivity on every isActivity() call, so work posted
     * afterwards runs against the activity that was current when the call came in.
     */
    private Activity activity = UnityPlayer.currentActivity;
    /**
     * Name of the Unity GameObject that receives event messages. Every init variant sets it before
     * its guards, so a repeated init call redirects events even when the SDK is already running.
     */
    private String aatkitObject;
    private boolean debugLog = false;
    /**
     * Maps each placement name to its SDK placement id and is filled by aatkitCreatePlacement.
     * Creating a second placement with the same name overwrites the stored id, and a lookup of an
     * unknown name returns null.
     */
    private HashMap<String, Integer> placementsMap = new HashMap<>();
    /**
     * Per-name flag recording whether the game started the reload timer through
     * aatkitStartPlacementAutoReload; native placements get no entry at creation. Resume, pause,
     * add and remove read it, so they start or stop only timers that were switched on.
     */
    private HashMap<String, Boolean> placementsAutoreload = new HashMap<>();
    private HashMap<String, AATKitNativeAd> nativeAds = new HashMap<>();
    /**
     * Latest multi-size banner layout per SDK placement id; the delegate destroys the old layout
     * and replaces it whenever a new one arrives.
     */
    private HashMap<Integer, BannerPlacementLayout> loadedMultiSizeBanners = new HashMap<>();
    /**
     * Layout params per multi-size placement id. They are kept across banners, so a position or
     * alignment set once also applies to every later banner of that placement.
     */
    private HashMap<Integer, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<>();
    /**
     * Consent object created when the configuration selects ManagedConsent; showConsentDialog
     * presents its dialog on request.
     */
    private ManagedConsent managedConsent;
    /**
     * Consent object that asked for a dialog that has not been shown yet;
     * showConsentDialogIfNeeded clears it after presenting the dialog.
     */
    private ManagedConsent managedConsentNeedingUI;

    /**
     * Returns the shared instance and creates it on the first call; the Unity side reaches all
     * other methods through this object.
     */
    public static AATKitActivity instance() {
        if (sInstance == null) {
            sInstance = new AATKitActivity();
        }
        return sInstance;
    }

    public void aatkitOnResume() {
        log("onResume");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        // The SDK resume and the timer restart both run on the UI thread, in that order, and only
        // after the guards pass. Only placements flagged true are restarted, so a timer the game
        // stopped stays off.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.onActivityResume(activity);
                startPlacementsAutoReload();
            }
        });
    }

    /**
     * Goes through every entry in placementsAutoreload and restarts the SDK timer for each one
     * flagged true, looking up the id by name in placementsMap.
     */
    private void startPlacementsAutoReload() {
        Iterator it = placementsAutoreload.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry) it.next();
            if ((Boolean) pairs.getValue()) {
                AATKit.startPlacementAutoReload(placementsMap.get(pairs.getKey()));
            }
        }
    }

    public void aatkitOnPause() {
        log("onPause");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        // Mirror of aatkitOnResume: tells the SDK the activity paused, then stops the flagged
        // timers. The flags are kept, so the next resume restarts the same set.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.onActivityPause(activity);
                stopPlacementsAutoReload();
            }
        });
    }

    /**
     * Stops the SDK timer of each placement flagged true and leaves the flags as they are, so
     * aatkitOnResume can restore the same timers.
     */
    private void stopPlacementsAutoReload() {
        Iterator it = placementsAutoreload.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry) it.next();
            if ((Boolean) pairs.getValue()) {
                AATKit.stopPlacementAutoReload(placementsMap.get(pairs.getKey()));
            }
        }
    }

    public void aatkitOnDestroy() {
        log("onDestroy");
        if (!isAATKit() || !isActivity()) {
            return;
        }
        // The flag is cleared on the calling thread, so calls that arrive before the posted
        // teardown runs already fail isAATKit().
        isInitialized = false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // isInitialized is already cleared above, so only the SDK state is checked here
                if (AATKit.isInitialized()) {
                    isInitialized = false;
                    AATKit.onActivityPause(activity);
                    // Timers are stopped before the maps are cleared, because
                    // stopPlacementsAutoReload needs the name-to-id entries. After the clear,
                    // names created before destroy no longer resolve.
                    stopPlacementsAutoReload();
                    placementsMap.clear();
                    placementsAutoreload.clear();
                    AATKit.destroy();
                }
            }
        });
    }

    /**
     * Debug-level output that only prints once aatkitSetDebugEnabled has set debugLog; the Log.e
     * calls elsewhere print regardless of this gate.
     */
    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * Reloads the activity from Unity and reports whether one exists. The guard clauses call it
     * before isAATKit(), so the field follows Unity's current activity.
     */
    private boolean isActivity() {
        activity = UnityPlayer.currentActivity;
        boolean result = true;
        if (activity == null) {
            result = false;
            Log.e(TAG, "Fatal error! Activity is null.");
        }
        return result;
    }

    /**
     * True only when both the wrapper flag and the SDK report initialization. The wrapper flag is
     * set at the end of a successful init and cleared at the start of aatkitOnDestroy, so during
     * teardown it can differ from the SDK's state.
     */
    private boolean isAATKit() {
        boolean result = true;
        if (!isInitialized || !AATKit.isInitialized()) {
            Log.e(TAG, "Fatal error! aatkit is not initialized!");
            result = false;
        }
        return result;
    }

    // ManagedConsent.ManagedConsentDelegate
    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
        // The SDK calls this when managed consent needs to ask the user. The object is kept until
        // the game asks for the dialog through aatkitShowConsentDialogIfNeeded, and the game is
        // told with the OnManagedConsentNeedsUserInterface event and an empty value.
        managedConsentNeedingUI = managedConsent;
        aatkitEvent("OnManagedConsentNeedsUserInterface", "");
    }

    /**
     * Presents the pending dialog at most once. The stored request is cleared right after
     * presentConsentDialog is called, so a second call returns false until the SDK asks again. The
     * completion runnable sends OnManagedConsentCompletion to Unity.
     */
    public boolean showConsentDialogIfNeeded(final Activity activity) {
        boolean presented = false;
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.presentConsentDialog(activity, new Runnable() {
                @Override
                public void run() {
                    aatkitEvent("OnManagedConsentCompletion", "");
                }
            });
            managedConsentNeedingUI = null;
            presented = true;
        }
        return presented;
    }

    /**
     * Presents the configured ManagedConsent dialog whether or not the SDK asked for it, and does
     * nothing when no ManagedConsent was configured.
     */
    public void showConsentDialog(final Activity activity) {
        if (null != managedConsent) {
            managedConsent.presentConsentDialog(activity, new Runnable() {
                @Override
                public void run() {
                    aatkitEvent("OnManagedConsentCompletion", "");
                }
            });
        }
    }

    /**
     * Physical diagonal in inches, used to choose between tablet and phone banners. getMetrics
     * reports a size that can exclude system bars, so reflection reads the raw size on API 14 to
     * 16 and getRealSize on API 17 and later; if reflection fails, the getMetrics size is kept.
     * Example: 1080 by 1920 pixels at 480 dpi on both axes gives 2.25 by 4 inches, a diagonal of
     * about 4.59.
     */
    @SuppressLint("NewApi")
    private double getDeviceScreenDiagonal(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthPixels = metrics.widthPixels;
        float heightPixels = metrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                display.getRealMetrics(metrics);
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }

        float widthInches = widthPixels / metrics.xdpi;
        float heightInches = heightPixels / metrics.ydpi;
        return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
    }

    /**
     * Reverse lookup from SDK id to placement name by a linear scan of placementsMap; the Integer
     * value is unboxed before the comparison. An unknown id yields an empty string, and the
     * delegate events then send that to Unity.
     */
    private String getPlacementNameById(int id) {
        String placementName = "";
        Iterator it = placementsMap.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<String, Integer> pairs = (HashMap.Entry) it.next();
            if (pairs.getValue() == id) {
                placementName = pairs.getKey();
                break;
            }
        }
        return placementName;
    }

    /**
     * Main init path: on the UI thread it applies the JSON configuration, initializes the SDK and
     * resumes the activity, while the caller blocks on get() until that work finishes. Once the
     * SDK is up, a further call only updates aatkitObject. Malformed JSON throws JSONException
     * before AATKit.init, and get() rethrows it wrapped in an ExecutionException, so init is
     * skipped and isInitialized stays false.
     */
    public void aatkitInit(String object, final String configuration) {
        Log.d(TAG, "init");
        aatkitObject = object;
        if (!isActivity() || AATKit.isInitialized()) {
            return;
        }
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(activity.getApplication());
                aatKitConfiguration.setDelegate(sInstance);
                setCustomConfiguration(aatKitConfiguration, configuration);
                AATKit.init(aatKitConfiguration);
                AATKit.onActivityResume(activity);
                // Set last, so the wrapper flag is true only when every step above succeeded.
                isInitialized = true;
                return true;
            }
        });
        // runOnUiThread posts the task, or runs it at once when already on the UI thread; in
        // either case get() returns only after call() has finished.
        activity.runOnUiThread(futureResult);
        try {
            boolean initialized = futureResult.get();
            if (!initialized) {
                Log.e(TAG, "Can't init aatkit!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "init call error!", cause);
        }
    }

    /**
     * Copies the init-only keys from the JSON text into the configuration, then the runtime keys.
     * Every key is optional. Empty strings and a test account id of 0 are treated as absent. A
     * value of the wrong type makes getBoolean or getInt throw JSONException, which aborts the
     * whole init.
     */
    private void setCustomConfiguration(AATKitConfiguration aatKitConfiguration, String configuration) throws JSONException {
        JSONObject jsonConfiguration = new JSONObject(configuration);
        if (jsonConfiguration.has("AlternativeBundleId")) {
            String alternativeBundleId = jsonConfiguration.getString("AlternativeBundleId");
            if (alternativeBundleId != null && !alternativeBundleId.equals("")) {
                aatKitConfiguration.setAlternativeBundleId(alternativeBundleId);
            }
        }
        if (jsonConfiguration.has("InitialRules")) {
            String initialRules = jsonConfiguration.getString("InitialRules");
            if (initialRules != null && !initialRules.equals("")) {
                aatKitConfiguration.setInitialRules(initialRules);
            }
        }
        if (jsonConfiguration.has("ShouldCacheRules")) {
            boolean shouldCacheRules = jsonConfiguration.getBoolean("ShouldCacheRules");
            aatKitConfiguration.setShouldCacheRules(shouldCacheRules);
        }
        if (jsonConfiguration.has("ShouldReportUsingAlternativeBundleId")) {
            boolean shouldReportUsingAlternativeBundleId = jsonConfiguration.getBoolean("ShouldReportUsingAlternativeBundleId");
            aatKitConfiguration.setShouldReportUsingAlternativeBundleId(shouldReportUsingAlternativeBundleId);
        }
        if (jsonConfiguration.has("UseDebugShake")) {
            boolean useDebugShake = jsonConfiguration.getBoolean("UseDebugShake");
            aatKitConfiguration.setUseDebugShake(useDebugShake);
        }
        if (jsonConfiguration.has("TestModeAccountId")) {
            int testModeAccountId = jsonConfiguration.getInt("TestModeAccountId");
            if (testModeAccountId != 0) {
                aatKitConfiguration.setTestModeAccountId(testModeAccountId);
            }
        }
        // An AATKitConfiguration is accepted where an AATKitRuntimeConfiguration is expected, so
        // the same runtime keys work both at init and in aatkitReconfigureUsingConfiguration.
        setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
    }

    /**
     * Applies only the runtime keys to a new runtime configuration and passes it to the SDK on the
     * UI thread; init-only keys in the JSON are ignored. On a parse error the exception is logged
     * and reconfigure is never called.
     */
    public void aatkitReconfigureUsingConfiguration(final String configuration) {
        log("aatkitReconfigureUsingConfiguration");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKitRuntimeConfiguration aatKitConfiguration;
                try {
                    aatKitConfiguration = new AATKitRuntimeConfiguration();
                    JSONObject jsonConfiguration = new JSONObject(configuration);
                    setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
                    AATKit.reconfigure(aatKitConfiguration);
                } catch (JSONException e) {
                    Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e.getCause());
                }
            }
        });
    }

    /**
     * Reads the keys shared by init and reconfigure. SimpleConsent maps 0 to OBTAINED, 1 to
     * UNKNOWN and 2 to WITHHELD. DetailedConsent uses the ConsentAutomatic, ConsentString and
     * ManagedConsent codes. An out-of-range code for either key changes nothing in the
     * configuration.
     */
    private void setRuntimeConfiguration(AATKitRuntimeConfiguration aatKitConfiguration, JSONObject jsonConfiguration) throws JSONException {
        if (jsonConfiguration.has("UseGeoLocation")) {
            boolean useGeoLocation = jsonConfiguration.getBoolean("UseGeoLocation");
            aatKitConfiguration.setUseGeoLocation(useGeoLocation);
        }
        if (jsonConfiguration.has("ConsentRequired")) {
            boolean consentRequired = jsonConfiguration.getBoolean("ConsentRequired");
            aatKitConfiguration.setConsentRequired(consentRequired);
        }
        if (jsonConfiguration.has("SimpleConsent")) {
            int simpleConsent = jsonConfiguration.getInt("SimpleConsent");
            switch (simpleConsent) {
                case 0:
                    aatKitConfiguration.setSimpleConsent(AATKit.Consent.OBTAINED);
                    break;
                case 1:
                    aatKitConfiguration.setSimpleConsent(AATKit.Consent.UNKNOWN);
                    break;
                case 2:
                    aatKitConfiguration.setSimpleConsent(AATKit.Consent.WITHHELD);
                    break;
                default:
                    break;
            }
        }
        if (jsonConfiguration.has("DetailedConsent")) {
            int consentType = jsonConfiguration.getInt("DetailedConsent");
            switch (consentType) {
                case ConsentAutomatic:
                    ConsentAutomatic consentAutomatic = new ConsentAutomatic();
                    aatKitConfiguration.setDetailedConsent(consentAutomatic);
                    break;
                case ConsentString:
                    // If the ConsentString code is given without a ConsentString key, no detailed
                    // consent is set at all.
                    if (jsonConfiguration.has("ConsentString")) {
                        String consentStringConfig = jsonConfiguration.getString("ConsentString");
                        ConsentString consentString = new ConsentString(consentStringConfig);
                        aatKitConfiguration.setDetailedConsent(consentString);
                    }
                    break;
                case ManagedConsent:
                    // Registers this object as the consent delegate and keeps the consent so
                    // showConsentDialog can present it later; a later reconfigure with this code
                    // replaces the stored object.
                    managedConsent = new ManagedConsent(this);
                    aatKitConfiguration.setDetailedConsent(managedConsent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Init with no JSON configuration; otherwise the same blocking UI-thread sequence as the main
     * variant.
     */
    @Deprecated
    public void aatkitInit(String object) {
        Log.d(TAG, "init");
        aatkitObject = object;
        if (!isActivity() || AATKit.isInitialized()) {
            return;
        }
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(activity.getApplication());
                aatKitConfiguration.setDelegate(sInstance);
                AATKit.init(aatKitConfiguration);
                AATKit.onActivityResume(activity);
                isInitialized = true;
                return true;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            boolean initialized = futureResult.get();
            if (!initialized) {
                Log.e(TAG, "Can't init aatkit!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "init call error!", cause);
        }
    }

    /**
     * Init that sets the test account id from testID; otherwise the same blocking sequence as the
     * main variant.
     */
    @Deprecated
    public void aatkitInitWithTestMode(String object, final int testID) {
        Log.d(TAG, "initWithTestMode");
        aatkitObject = object;
        if (!isActivity() || AATKit.isInitialized()) {
            return;
        }
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String json = "{\"AlternativeBundleId\":\"999\"}";
                JSONObject config = new JSONObject(json);
                int altBundleId = config.getInt("AlternativeBundleId");
                Log.d(TAG, "AlternativeBundleId = " + altBundleId);

                Log.d(TAG, "Init testID = " + testID);
                PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(activity.getApplication());
                aatKitConfiguration.setDelegate(sInstance);
                aatKitConfiguration.setTestModeAccountId(testID);
                AATKit.init(aatKitConfiguration);
                AATKit.onActivityResume(activity);
                isInitialized = true;
                return true;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            boolean initialized = futureResult.get();
            if (!initialized) {
                Log.e(TAG, "Can't init aatkit!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "initWithTestMode call error!", cause);
        }
    }

    /**
     * Init that sets rule caching and initial rules directly from the arguments, without the
     * empty-string check the JSON path applies to InitialRules.
     */
    @Deprecated
    public void aatkitInitWithRulesCaching(String object, final boolean cachingEnabled, final String initialRules) {
        Log.d(TAG, "initWithRulesCaching");
        aatkitObject = object;
        if (!isActivity() || AATKit.isInitialized()) {
            return;
        }
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(activity.getApplication());
                aatKitConfiguration.setDelegate(sInstance);
                aatKitConfiguration.setShouldCacheRules(cachingEnabled);
                aatKitConfiguration.setInitialRules(initialRules);
                AATKit.init(aatKitConfiguration);
                AATKit.onActivityResume(activity);
                isInitialized = true;
                return true;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            boolean initialized = futureResult.get();
            if (!initialized) {
                Log.e(TAG, "Can't init aatkit!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "initWithRulesCaching call error!", cause);
        }
    }

    /**
     * To use in development mode (logcat): 'adb shell setprop log.tag.AATKit VERBOSE'
     */
    public void aatkitSetDebugEnabled() {
        // Only switches the log() gate on; SDK verbosity is controlled separately through the log
        // tag named in the message.
        if (!isActivity()) {
            return;
        }
        Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
        debugLog = true;
    }

    /**
     * To enable displaying debug information, by shaking device.
     *
     * @param enabled Debug information will be displayed by shaking the device if true, otherwise not.
     */
    public void aatkitSetDebugShakeEnabled(final boolean enabled) {
        log("setDebugShakeEnabled = " + enabled);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        // Needs an initialized SDK. The toggle runs on the UI thread and the method returns
        // without waiting for it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (enabled) {
                    AATKit.enableDebugScreen();
                } else {
                    AATKit.disableDebugScreen();
                }
            }
        });
    }

    /**
     * Gets the plugin version.
     *
     * @return plugin version followed by the internal AATKit version.
     */
    public String aatkitGetVersion() {
        // Joins VERSION, the text " (internal ", the SDK version and ")". No guard is applied, so
        // it runs before init as well.
        log("getVersion");
        return VERSION + " (internal " + AATKit.getVersion() + ")";
    }

    /**
     * Gets the AATKit debug information string.
     *
     * @return AATKit debug information string.
     */
    public String aatkitGetDebugInfo() {
        // Returns the SDK's text directly, without the init guards.
        log("getDebugInfo");
        return AATKit.getDebugInfo();
    }

    /**
     * The int is an ordinal into the private AATKitAdNetwork enum, so 2 selects ADMOB. The lookup
     * runs inside the task, so an out-of-range index comes back as an ExecutionException and the
     * method returns false.
     */
    public boolean aatkitIsNetworkEnabled(final int network) {
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                final AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                boolean isEnabled = AATKit.isNetworkEnabled(adNetwork);
                log("isNetworkEnabled" + network + " = " + isEnabled);
                return isEnabled;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "isNetworkEnabled call error!", cause);
        }
        return false;
    }

    /**
     * Same ordinal lookup as aatkitIsNetworkEnabled, but posted without waiting, so the caller
     * gets no confirmation that the change was made.
     */
    public void aatkitSetNetworkEnabled(final int network, final boolean enabled) {
        log("setNetworkEnabled " + network);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                final AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                AATKit.setNetworkEnabled(adNetwork, enabled);
            }
        });
    }

    /**
     * Creates the SDK placement on the UI thread and returns its expected pixel size as
     * WIDTHxHEIGHT, or null if the guards fail or the task throws. Banner sizes are dp values
     * scaled by screen density: Banner320x53 at density 2.0 gives 640x106. Fullscreen reports the
     * window size. Native, multi-size and rewarded codes reach the default case and report 0x0.
     */
    public String aatkitCreatePlacement(final String _placementName, final int _placementSize) {
        log("createPlacement: " + _placementName + " - " + _placementSize);
        if (!isActivity() || !isAATKit()) {
            return null;
        }
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                int placement;
                int size = 0;
                // BannerAuto treats a diagonal of 6.5 inches or more as a tablet. A 7.0 inch
                // screen gets Banner768x90, reported as 1152x135 at density 1.5; the 4.59 inch
                // example from getDeviceScreenDiagonal gets Banner320x53.
                if (_placementSize == BannerAuto) {// automatic
                    double screenDiagonal = getDeviceScreenDiagonal(activity);
                    if (screenDiagonal >= 6.5) {// tablets
                        size = Banner768x90;
                        placement = AATKit.createPlacement(_placementName, PlacementSize.Banner768x90);
                    } else {// telephones
                        size = Banner320x53;
                        placement = AATKit.createPlacement(_placementName, PlacementSize.Banner320x53);
                    }
                } else {
                    // Here the code is both the reported size and, unless it is Rewarded, the
                    // PlacementSize ordinal.
                    size = _placementSize;
                    if (_placementSize == Rewarded) {
                        placement = AATKit.createRewardedVideoPlacement(_placementName);
                    } else {
                        placement = AATKit.createPlacement(_placementName, PlacementSize.values()[_placementSize]);
                    }
                }
                // Only the fixed banner codes and BannerAuto get a view attached to the content
                // layout here. Fullscreen, native, multi-size and rewarded placements attach
                // nothing; multi-size layouts arrive later through the delegate.
                if (_placementSize != Fullscreen && _placementSize != Native && _placementSize != MultiSizeBanner && _placementSize != Rewarded) {
                    View pView = AATKit.getPlacementView(placement);
                    addPlacementToView(pView);
                }
                placementsMap.put(_placementName, placement);
                // Non-native placements start with the reload flag off, so pause and resume leave
                // them alone until aatkitStartPlacementAutoReload is called.
                if (_placementSize != Native) {// not native ads
                    placementsAutoreload.put(_placementName, false);
                }
                Display display;
                int width = 0;
                int height = 0;
                Context context = activity.getApplicationContext();
                float density = context.getResources().getDisplayMetrics().density;
                switch (size) {
                    case Banner320x53:
                        width = Math.round(320 * density);
                        height = Math.round(53 * density);
                        break;
                    case Banner768x90:
                        width = Math.round(768 * density);
                        height = Math.round(90 * density);
                        break;
                    case Banner300x250:
                        width = Math.round(300 * density);
                        height = Math.round(250 * density);
                        break;
                    // Uses getMetrics, the app window size, not the raw screen size used for the
                    // diagonal.
                    case Fullscreen:
                        WindowManager windowManager = activity.getWindowManager();
                        display = windowManager.getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getMetrics(metrics);
                        width = metrics.widthPixels;
                        height = metrics.heightPixels;
                        break;
                    default:
                        break;// Native
                }
                log("placement size: " + width + "x" + height);
                return width + "x" + height;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "createPlacement call error!", cause);
        }
        return null;
    }

    /**
     * Attaches the view to android.R.id.content, which is a FrameLayout, so the alignment and
     * position calls can place it through FrameLayout.LayoutParams.
     */
    private void addPlacementToView(View pView) {
        // only a view without a parent is added to the root content layout
        if (pView.getParent() == null) {
            // Skipping a view that already has a parent avoids the IllegalStateException that
            // addView throws for such a child, so repeated add calls are harmless.
            FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            mainLayout.addView(pView);
        }
    }

    /**
     * Reattaches a banner view and restarts its timer only if the game had switched auto reload
     * on; the flag itself is not changed. The name must come from aatkitCreatePlacement.
     */
    public void aatkitAddPlacementToView(final String _placementName) {
        log("addPlacementToView: " + _placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                View pView = AATKit.getPlacementView(placementsMap.get(_placementName));
                addPlacementToView(pView);
                if (placementsAutoreload.get(_placementName)) {
                    AATKit.startPlacementAutoReload(placementsMap.get(_placementName));
                }
            }
        });
    }

    /**
     * Detaches the view and stops its timer when flagged, without clearing the flag, so a later
     * aatkitAddPlacementToView resumes reloading.
     */
    public void aatkitRemovePlacementFromView(final String _placementName) {
        log("removePlacementFromView: " + _placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                View pView = AATKit.getPlacementView(placementsMap.get(_placementName));
                mainLayout.removeView(pView);
                if (placementsAutoreload.get(_placementName)) {
                    AATKit.stopPlacementAutoReload(placementsMap.get(_placementName));
                }
            }
        });
    }

    /**
     * Starts the auto reload timer for given placement.
     *
     * @param placementName String containing the name of the placement where the timer should be started.
     */
    public void aatkitStartPlacementAutoReload(final String placementName) {
        log("startPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The flag is recorded so that later pause, resume, add and remove calls follow
                // this choice.
                AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                placementsAutoreload.put(placementName, true);
            }
        });
    }

    /**
     * Stops the auto reload timer for given placement.
     *
     * @param placementName String containing the name of the placement where the timer should be stopped.
     * @see aatkitStartPlacementAutoReload(String placementName)
     */
    public void aatkitStopPlacementAutoReload(final String placementName) {
        log("stopPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Clearing the flag stops resume and reattach from restarting the timer.
                AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                placementsAutoreload.put(placementName, false);
            }
        });
    }

    /**
     * Reloads the given placement.
     *
     * @param placementName string containing the name of the placement that should be reloaded.
     * @return the result of AATKit.reloadPlacement, false if the call could not be made.
     */
    public boolean aatkitReloadPlacement(final String placementName) {
        log("reloadPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        // Blocks until the SDK answers on the UI thread. An exception there is logged and reported
        // as false, the same value as a refused reload.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.reloadPlacement(placementsMap.get(placementName));
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "reloadPlacement call error!", cause);
        }
        return false;
    }

    /**
     * Reloads the given placement, optionally forcing the request.
     *
     * @param placementName string containing the name of the placement that should be reloaded.
     * @param forced        passed on to AATKit.reloadPlacement.
     * @return the result of AATKit.reloadPlacement, false if the call could not be made.
     * @see aatkitReloadPlacement(String placementName)
     */
    public boolean aatkitReloadPlacementForced(final String placementName, final boolean forced) {
        log("reloadPlacement: " + placementName + " forced: " + forced);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        // Same blocking pattern as aatkitReloadPlacement, with forced passed through to the SDK.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.reloadPlacement(placementsMap.get(placementName), forced);
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "reloadPlacementForced call error!", cause);
        }
        return false;
    }

    public boolean aatkitHasAdForPlacement(final String placementName) {
        log("hasAdForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        // Blocking query on the UI thread. It returns false both when no ad is loaded and when the
        // call could not be made.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.hasAdForPlacement(placementsMap.get(placementName));
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "hasAdForPlacement call error!", cause);
        }
        return false;
    }

    /**
     * Starts the auto reload timer for given placement for an user defined interval of seconds.
     *
     * @param placementName String containing the name of the placement where the timer should be started.
     * @param seconds       integer representing the time interval between two consecutive reloads.
     * @see aatkitStartPlacementAutoReload(String placementName)
     */
    public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
        log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        // Starts the timer with a custom interval but, unlike aatkitStartPlacementAutoReload, does
        // not write to placementsAutoreload.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
            }
        });
    }

    /**
     * Sets the placement view alignment.
     *
     * @param placementName   String containing the name of the placement.
     * @param bannerAlignment Int containing one of the alignment values (TopLeft to BottomRight).
     */
    public void aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment) {
        log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        // Zero offsets leave all margins at 0 in setOffsetForLayoutParams.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignBanner(placementName, bannerAlignment, 0, 0);
            }
        });
    }

    public void aatkitSetPlacementAlignmentWithOffset(final String placementName, final int bannerAlignment, final int x, final int y) {
        log("aatkitSetPlacementAlignmentWithOffset: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignBanner(placementName, bannerAlignment, x, y);
            }
        });
    }

    /**
     * Builds new params on every call, so an earlier position or offset for the view is dropped.
     * It works on views attached by create or add, with the id looked up by name.
     */
    private void alignBanner(String placementName, int bannerAlignment, int x, int y) {
        View pView = AATKit.getPlacementView(placementsMap.get(placementName));
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(bannerAlignment);
        setOffsetForLayoutParams(layoutParams, x, y);
        pView.setLayoutParams(layoutParams);
    }

    /**
     * <p>Set multisize banner alignment.</p>
     *
     * <p>Method based on aatkitSetPlacementAlignment, but for multisize banner.</p>
     *
     * @param placementName      String containing the name of the placement.
     * @param multiSizeAlignment Int containing one of the alignment values (TopLeft to BottomRight).
     *
     * @see aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment)
     */
    public void aatkitSetMultiSizeAlignment(final String placementName, final int multiSizeAlignment) {
        log("aatkitSetMultiSizeAlignment: " + placementName + " - " + multiSizeAlignment);
        // The map lookups run before the guards. The call returns early when no multi-size banner
        // has arrived yet for this placement, so alignment applies only to a banner already on
        // screen.
        int placement = placementsMap.get(placementName);
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
        if (!isActivity() || !isAATKit() || null == multiSizeBanner) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, 0, 0);
            }
        });
    }

    /**
     * <p>Set multisize banner alignment with offset.</p>
     *
     * <p>Method based on aatkitSetPlacementAlignmentWithOffset, but for multisize banner.</p>
     *
     * @param placementName      String containing the name of the placement.
     * @param multiSizeAlignment Int containing one of the alignment values (TopLeft to BottomRight).
     * @param x                  positive value sets the left margin, negative value sets the right margin, 0 leaves both.
     * @param y                  positive value sets the top margin, negative value sets the bottom margin, 0 leaves both.
     *
     * @see aatkitSetPlacementAlignmentWithOffset(final String placementName, final int bannerAlignment, final int x, final int y)
     */
    public void aatkitSetMultiSizeAlignmentWithOffset(final String placementName, final int multiSizeAlignment, final int x, final int y) {
        log("aatkitSetMultiSizeAlignmentWithOffset: " + placementName + " - " + multiSizeAlignment + " - " + x + " - " + y);
        // Returns early in the same way as aatkitSetMultiSizeAlignment when no banner is loaded
        // yet.
        int placement = placementsMap.get(placementName);
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
        if (!isActivity() || !isAATKit() || null == multiSizeBanner) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, x, y);
            }
        });
    }

    /**
     * The new params replace the stored ones, so later banners of the placement keep this
     * alignment. The entry exists whenever a banner has been delivered, because the delegate
     * stores params alongside the banner.
     */
    private void alignMultiSizeBanner(BannerPlacementLayout multiSizeBanner, String placementName, int multiSizeAlignment, int x, int y) {
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(multiSizeAlignment);
        setOffsetForLayoutParams(layoutParams, x, y);
        multiSizeBanner.setLayoutParams(layoutParams);
        int placement = placementsMap.get(placementName);
        if (multiSizeLayoutParams.containsKey(placement)) {
            multiSizeLayoutParams.put(placement, layoutParams);
        }
    }

    /**
     * The sign of each offset picks the margin side: positive values go to left or top, negative
     * values, made positive, go to right or bottom, and 0 sets nothing. With x = -20 and y = 15
     * the result is rightMargin 20 and topMargin 15, which under TopRight gravity moves the view
     * 20 px in from the right and 15 px down.
     */
    private void setOffsetForLayoutParams(FrameLayout.LayoutParams layoutParams, int x, int y) {
        if (x > 0) {
            layoutParams.leftMargin = x;
        } else if (x < 0) {
            layoutParams.rightMargin = -x;
        }
        if (y > 0) {
            layoutParams.topMargin = y;
        } else if (y < 0) {
            layoutParams.bottomMargin = -y;
        }
    }

    @NonNull
    private FrameLayout.LayoutParams switchLayoutParams(int bannerAlignment) {
        // Wrap-content params whose gravity comes from the alignment code; an unknown code leaves
        // the gravity at its default.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (bannerAlignment) {
            case TopLeft:
                layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
                break;
            case TopCenter:
                layoutParams.gravity = (Gravity.TOP | Gravity.CENTER);
                break;
            case TopRight:
                layoutParams.gravity = (Gravity.TOP | Gravity.RIGHT);
                break;
            case BottomLeft:
                layoutParams.gravity = (Gravity.BOTTOM | Gravity.LEFT);
                break;
            case BottomCenter:
                layoutParams.gravity = (Gravity.BOTTOM | Gravity.CENTER);
                break;
            case BottomRight:
                layoutParams.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
                break;
        }
        return layoutParams;
    }

    /**
     * Sets placement position.
     *
     * @param placementName String containing the name of the placement.
     * @param posX          Left position of the placement.
     * @param posY          Top position of the placement.
     */
    public void aatkitSetPlacementPosition(final String placementName, final int posX, final int posY) {
        log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        // Pins the view to the top-left with pixel margins and replaces any alignment set earlier
        // for this placement.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                View pView = AATKit.getPlacementView(placementsMap.get(placementName));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.leftMargin = posX;
                layoutParams.topMargin = posY;
                pView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * <p>Set multisize banner position. Based on aatkitSetPlacementPosition.</p>
     *
     * <p>Method to move an already shown banner to a different position.</p>
     * <p>The position does persist in between multiple requests, so it doesn't need to be called multiple times.</p>
     *
     * @param placementName String containing the name of the placement.
     * @param posX Left position of the placement.
     * @param posY Top position of the placement.
     */
    public void aatkitSetMultiSizePosition(final String placementName, final int posX, final int posY) {
        log("aatkitSetMultiSizePosition: " + posX + "x" + posY);
        // The name must already be in placementsMap. The position is written into the stored
        // params even before any banner has arrived, and the delegate reuses those params for
        // every later banner. Gravity is forced to top-left, which overrides an earlier alignment.
        final boolean containsPlacement = placementsMap.containsKey(placementName);
        if (!isActivity() || !isAATKit() || !containsPlacement) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int placement = placementsMap.get(placementName);
                FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placement);
                if (null == layoutParams) {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    multiSizeLayoutParams.put(placement, layoutParams);
                }
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.leftMargin = posX;
                layoutParams.topMargin = posY;
                BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
                if (null != multiSizeBanner) {
                    multiSizeBanner.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Send showPlacement message to aatkit.
     *
     * @param placementName String containing the name of the placement.
     */
    public boolean aatkitShowPlacement(final String placementName) {
        log("showPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        // Blocking call that returns the SDK's answer, or false when the call fails.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.showPlacement(placementsMap.get(placementName));
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "showPlacement call error!", cause);
        }
        return false;
    }

    /**
     * Send isFrequencyCapReachedForPlacement message to aatkit.
     *
     * @param placementName String containing the name of the placement.
     */
    public boolean aatkitIsFrequencyCapReachedForPlacement(final String placementName) {
        log("isFrequencyCapReachedForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        // Blocking query with the same pattern; a failure also reads as false, so false does not
        // always mean the cap is not reached.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.isFrequencyCapReachedForPlacement(placementsMap.get(placementName));
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "isFrequencyCapReachedForPlacement call error!", cause);
        }
        return false;
    }

    public boolean aatkitShowConsentDialogIfNeeded() {
        log("showConsentDialogIfNeeded");
        // The activity is captured before the guards, so the dialog opens on the activity that was
        // current at call time.
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        // Runs the show-once logic on the UI thread and returns whether a dialog was presented.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return showConsentDialogIfNeeded(currentActivity);
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "showConsentDialogIfNeeded call error!", cause);
        }
        return false;
    }

    public void aatkitShowConsentDialog() {
        log("aatkitShowConsentDialog");
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (!isActivity() || !isAATKit()) {
            return;
        }
        // Posted without waiting; nothing happens if no ManagedConsent was configured.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConsentDialog(currentActivity);
            }
        });
    }

    /**
     * The promo calls forward to the SDK on the UI thread after the usual guards; only
     * aatkitShowPromo waits for a result.
     */
    public void aatkitEnablePromo() {
        log("enablePromo");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.enablePromo();
            }
        });
    }

    public void aatkitDisablePromo() {
        log("disablePromo");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.disablePromo();
            }
        });
    }

    public void aatkitPreparePromo() {
        log("preparePromo");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.preparePromo();
            }
        });
    }

    public boolean aatkitShowPromo(final boolean force) {
        log("showPromo");
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        // Blocks for the SDK's answer; a failure is also reported as false.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.showPromo(force);
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "showPromo call error!", cause);
        }
        return false;
    }

    /**
     * Runs on the calling thread without the init guards. Enum members that have no case in
     * getAdNetworkFor map to null and are skipped.
     */
    public void aatkitAddAdNetworkForKeywordTargeting(int network) {
        log("aatkitAddAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];

        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);

        if (adNetwork != null) {
            AATKit.addAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    public void aatkitRemoveAdNetworkForKeywordTargeting(int network) {
        log("aatkitRemoveAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];

        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);

        if (adNetwork != null) {
            AATKit.removeAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    /**
     * Maps the private enum to the SDK's AdNetwork by name. PERMODO, APPNEXUSHBMOPUB and
     * APPNEXUSHBDFP have no case, so they reach the default branch, which logs and returns null.
     */
    private AdNetwork getAdNetworkFor(AATKitAdNetwork aatKitAdNetwork) {
        AdNetwork adNetwork = null;
        switch (aatKitAdNetwork) {
            case HOUSE:
                adNetwork = AdNetwork.HOUSE;
                break;
            case INMOBI:
                adNetwork = AdNetwork.INMOBI;
                break;
            case ADMOB:
                adNetwork = AdNetwork.ADMOB;
                break;
            case EMPTY:
                adNetwork = AdNetwork.EMPTY;
                break;
            case APPLOVIN:
                adNetwork = AdNetwork.APPLOVIN;
                break;
            case SMARTAD:
                adNetwork = AdNetwork.SMARTAD;
                break;
            case ADX:
                adNetwork = AdNetwork.ADX;
                break;
            case DFP:
                adNetwork = AdNetwork.DFP;
                break;
            case SMAATO:
                adNetwork = AdNetwork.SMAATO;
                break;
            case FACEBOOK:
                adNetwork = AdNetwork.FACEBOOK;
                break;
            case UNITYADS:
                adNetwork = AdNetwork.UNITYADS;
                break;
            case ADCOLONY:
                adNetwork = AdNetwork.ADCOLONY;
                break;
            case LOOPME:
                adNetwork = AdNetwork.LOOPME;
                break;
            case MOPUB:
                adNetwork = AdNetwork.MOPUB;
                break;
            case FLURRY:
                adNetwork = AdNetwork.FLURRY;
                break;
            case APPNEXUS:
                adNetwork = AdNetwork.APPNEXUS;
                break;
            case INNERACTIVE:
                adNetwork = AdNetwork.INNERACTIVE;
                break;
            case OGURY:
                adNetwork = AdNetwork.OGURY;
                break;
            case CRITEO:
                adNetwork = AdNetwork.CRITEO;
                break;
            case SPOTX:
                adNetwork = AdNetwork.SPOTX;
                break;
            case GENERICVAST:
                adNetwork = AdNetwork.GENERICVAST;
                break;
            case ONEBYAOL:
                adNetwork = AdNetwork.ONEBYAOL;
                break;
            case THIRDPRESENCE:
                adNetwork = AdNetwork.THIRDPRESENCE;
                break;
            case VUNGLE:
                adNetwork = AdNetwork.VUNGLE;
                break;
            case RUBICON:
                adNetwork = AdNetwork.RUBICON;
                break;
            default:
                log("This network does not exist or it's not supported!");
        }
        return adNetwork;
    }

    public void aatkitSetTargetingInfo(String placementName, HashMap<String, List<String>> info) {
        log("aatkitSetTargetingInfo: " + placementName);

        // Unknown placement names are ignored. It runs on the calling thread without the init
        // guards.
        if (placementsMap.containsKey(placementName)) {
            int placement = placementsMap.get(placementName);
            AATKit.setTargetingInfo(placement, info);
        }
    }

    public void aatkitSetTargetingInfo(HashMap<String, List<String>> info) {
        log("aatkitSetTargetingInfo");
        // Applies the targeting to the SDK as a whole rather than to one placement.
        AATKit.setTargetingInfo(info);
    }

    public void aatkitSetPlacementContentGravity(String placementName, int gravity) {
        log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravity);
        // Converts the caller's code through getGravityFor and passes it on only when the name is
        // known and the code is supported.
        if (placementsMap.containsKey(placementName)) {
            int gravityForAATKitMethod = getGravityFor(gravity);
            if (gravityForAATKitMethod != -1) {
                int placementId = placementsMap.get(placementName);
                AATKit.setPlacementContentGravity(placementId, gravityForAATKitMethod);
            }
        }
    }

    /**
     * 0 gives TOP, 1 gives BOTTOM and 2 gives CENTER; any other code is logged and returns -1, the
     * value the caller checks before calling the SDK.
     */
    private int getGravityFor(int gravityInt) {
        int gravity;
        switch (gravityInt) {
            case 0:
                gravity = Gravity.TOP;
                break;
            case 1:
                gravity = Gravity.BOTTOM;
                break;
            case 2:
                gravity = Gravity.CENTER;
                break;
            default:
                log("Unsupported gravity value: " + gravityInt);
                gravity = -1;
        }
        return gravity;
    }

    // Delegate methods
    @Override
    public void aatkitHaveAd(int placement) {
        // Each delegate callback below turns the SDK id back into the name given at creation and
        // sends it as the event value, so Unity receives an empty string for an id that is not in
        // placementsMap.
        log("EventHaveAd: " + getPlacementNameById(placement));
        aatkitEvent("OnHaveAd", getPlacementNameById(placement));
    }

    /**
     * Handles a delivered multi-size banner: the previous layout for the placement is destroyed
     * and replaced, then the new one goes into the content layout with the stored params. If none
     * are stored yet, bottom-center params are created and kept for later banners. The Unity event
     * is sent only after the view is attached.
     */
    @Override
    public void aatkitHaveAdForPlacementWithBannerView(int placement, BannerPlacementLayout bannerPlacementLayout) {
        log("EventHaveAdForPlacementWithBannerView: placement=" + getPlacementNameById(placement) + " bannerPlacementLayout " + bannerPlacementLayout.toString());

        BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
        if (null != multiSizeBanner) {
            multiSizeBanner.destroy();
        }
        loadedMultiSizeBanners.put(placement, bannerPlacementLayout);

        FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placement);
        if (null == layoutParams) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            multiSizeLayoutParams.put(placement, layoutParams);
        }
        mainLayout.addView(bannerPlacementLayout, layoutParams);

        aatkitEvent("OnHaveAdOnMultiSizeBanner", getPlacementNameById(placement));
    }

    @Override
    public void aatkitHaveVASTAd(int placement, VASTAdData vastAdData) {
    }

    /**
     * Returns the popup's content view when it is a BannerPlacementLayout, otherwise null.
     */
    private BannerPlacementLayout getBannerPlacementLayout(PopupWindow popupWindow) {
        BannerPlacementLayout multiSizeBannerView = null;
        View contentView = popupWindow.getContentView();
        if (contentView instanceof BannerPlacementLayout) {
            multiSizeBannerView = (BannerPlacementLayout) contentView;
        }
        return multiSizeBannerView;
    }

    @Override
    public void aatkitNoAd(int placement) {
        log("EventNoAds: " + getPlacementNameById(placement));
        aatkitEvent("OnNoAd", getPlacementNameById(placement));
    }

    @Override
    public void aatkitPauseForAd(int placement) {
        log("EventPauseForAd: " + getPlacementNameById(placement));
        aatkitEvent("OnPauseForAd", getPlacementNameById(placement));
    }

    @Override
    public void aatkitResumeAfterAd(int placement) {
        log("EventResumeAfterAd: " + getPlacementNameById(placement));
        aatkitEvent("OnResumeAfterAd", getPlacementNameById(placement));
    }

    @Override
    public void aatkitShowingEmpty(int placement) {
        log("EventShowingEmpty: " + getPlacementNameById(placement));
        aatkitEvent("OnShowingEmpty", getPlacementNameById(placement));
    }

    @Override
    public void aatkitUserEarnedIncentive(int placement) {
        log("EventUserEarnedIncentive: " + getPlacementNameById(placement));
        aatkitEvent("OnUserEarnedIncentive", getPlacementNameById(placement));
    }

    @Override
    public void aatkitObtainedAdRules(boolean fromTheServer) {
        log("EventObtainedAdRules: " + fromTheServer);
        // The flag is sent as the text true or false, because UnitySendMessage carries only
        // strings.
        aatkitEvent("ObtainedAdRules", (fromTheServer ? "true" : "false"));
    }

    private void aatkitEvent(String event, String value) {
        // All events to Unity go through here, so each one targets the object name set by the most
        // recent init call.
        UnityPlayer.UnitySendMessage(aatkitObject, event, value);
    }

    @Override
    public void aatkitUnknownBundleId() {
        // Printed only when debug logging is on, because it goes through log().
        log("Your application's bundle ID was not recognized by the AddApptr server.");
    }

    /**
     * The member order fixes the integer codes used by the network calls: the caller's int is an
     * ordinal, so inserting or reordering members changes which network each code selects.
     */
    private enum AATKitAdNetwork {
        HOUSE, INMOBI, ADMOB, EMPTY, APPLOVIN, SMARTAD, ADX, DFP, SMAATO, FACEBOOK, UNITYADS, ADCOLONY, LOOPME, MOPUB, FLURRY, PERMODO, APPNEXUS, INNERACTIVE, APPNEXUSHBMOPUB, APPNEXUSHBDFP, OGURY, CRITEO, SPOTX, GENERICVAST, ONEBYAOL, THIRDPRESENCE, VUNGLE, RUBICON
    }
}
