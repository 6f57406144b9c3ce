/*
 * Bridges a Godot game to the Dirichlet ad SDK: scripts call the methods marked for Godot, and SDK
 * callbacks come back as the signals declared in getPluginSignals. Privacy flags stored by
 * setPrivacyOptions are read by the custom controller that initSdk builds. initSdk must succeed
 * first, because it sets initialized and creates the shared adNative; until both are in place,
 * each show method stops and emits its own error signal with code -2. Ad work is posted to the
 * activity's UI thread, and banner and splash ads draw into full-screen FrameLayouts that are
 * added over the activity content once and then reused, shown or hidden.
 */
package cn.torlenix.godot;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdLocation;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

public class DirichletAdsPlugin extends GodotPlugin {

  /**
   * Log tag used for every logcat message this plugin writes.
   */
  private static final String TAG = "DirichletAdsPlugin";

  /**
   * Set from the SDK init callback and read by later script calls that may run on other threads;
   * volatile makes the change visible to them without locking.
   */
  private volatile boolean initialized = false;

  /**
   * Created once, after a successful init, on the UI thread, and shared by every show method;
   * while it is null, ensureReady reports the SDK as not ready.
   */
  private DirichletAdNative adNative = null;

  /**
   * Lazily created overlays; each is added to the activity content at most once, then cleared and
   * hidden instead of being removed.
   */
  private FrameLayout bannerContainer = null;
  private FrameLayout splashContainer = null;

  // Privacy controls reported to the SDK through the custom controller.
  private boolean canUseLocation = false;
  private boolean canUsePhoneState = false;
  /**
   * These defaults hold if setPrivacyOptions is never called: of the six flags, only Wi-Fi state
   * and Android ID are allowed.
   */
  private boolean canUseWifiState = true;
  private boolean canUseWriteExternal = false;
  private boolean canUseAndroidId = true;
  private boolean canGetAppList = false;

  public DirichletAdsPlugin(Godot godot) {
    super(godot);
  }

  @Override
  public String getPluginName() {
    return "DirichletAds";
  }

  @Override
  public Set<SignalInfo> getPluginSignals() {
    // Every name passed to emitSignal below must be declared here with matching argument types;
    // error signals carry (code, message) and reward_verified carries (verified, amount, name).
    return new HashSet<>(Arrays.asList(
        new SignalInfo("init_success"),
        new SignalInfo("init_failed", Integer.class, String.class),

        new SignalInfo("reward_video_shown"),
        new SignalInfo("reward_video_clicked"),
        new SignalInfo("reward_video_closed"),
        new SignalInfo("reward_video_error", Integer.class, String.class),
        new SignalInfo("reward_verified", Boolean.class, Integer.class, String.class),

        new SignalInfo("interstitial_shown"),
        new SignalInfo("interstitial_clicked"),
        new SignalInfo("interstitial_closed"),
        new SignalInfo("interstitial_error", Integer.class, String.class),

        new SignalInfo("banner_shown"),
        new SignalInfo("banner_clicked"),
        new SignalInfo("banner_closed"),
        new SignalInfo("banner_error", Integer.class, String.class),

        new SignalInfo("splash_shown"),
        new SignalInfo("splash_clicked"),
        new SignalInfo("splash_closed"),
        new SignalInfo("splash_error", Integer.class, String.class)
    ));
  }

  // --- API for GDScript ---

  @UsedByGodot
  public void setPrivacyOptions(
      boolean canUseLocation,
      boolean canUsePhoneState,
      boolean canUseWifiState,
      boolean canUseWriteExternal,
      boolean canUseAndroidId,
      boolean canGetAppList) {
    // Only stores the flags; the controller built in initSdk reads these fields each time the SDK
    // queries it, so values set after init are what any later query sees.
    this.canUseLocation = canUseLocation;
    this.canUsePhoneState = canUsePhoneState;
    this.canUseWifiState = canUseWifiState;
    this.canUseWriteExternal = canUseWriteExternal;
    this.canUseAndroidId = canUseAndroidId;
    this.canGetAppList = canGetAppList;
  }

  @UsedByGodot
  public void initSdk(long mediaId, String mediaName, String mediaKey, boolean isDebug) {
    // Without an activity, init fails at once with code -1 and nothing is posted.
    Activity activity = getActivity();
    if (activity == null) {
      emitSignal("init_failed", -1, "Activity is null");
      return;
    }

    // Config building and SDK init run on the UI thread; any throwable here becomes init_failed
    // with code -1 instead of escaping the posted task.
    activity.runOnUiThread(() -> {
      try {
        DirichletAdConfig config =
            new DirichletAdConfig.Builder()
                .withMediaId(mediaId)
                .withMediaName(mediaName)
                .withMediaKey(mediaKey)
                .enableDebug(isDebug)
                .withCustomController(new DirichletAdCustomController() {
                  @Override
                  public boolean isCanUseLocation() {
                    // Returns the field's current value at call time, not a copy taken when the
                    // config was built.
                    return canUseLocation;
                  }

                  @Override
                  public boolean isCanUsePhoneState() {
                    return canUsePhoneState;
                  }

                  @Override
                  public boolean isCanUseWifiState() {
                    return canUseWifiState;
                  }

                  @Override
                  public boolean isCanUseWriteExternal() {
                    return canUseWriteExternal;
                  }

                  // alist reports the canGetAppList flag.
                  @Override
                  public boolean alist() {
                    return canGetAppList;
                  }

                  @Override
                  public boolean isCanUseAndroidId() {
                    return canUseAndroidId;
                  }

                  // Optional IDs: none are supplied.
                  @Override
                  public String getDevImei() {
                    return null;
                  }

                  @Override
                  public String getDevOaid() {
                    return null;
                  }

                  @Override
                  public DirichletAdLocation getDirichletAdLocation() {
                    return null;
                  }
                })
                .build();

        // Success or failure arrives later through this listener; initSdk itself returns before
        // either is known.
        DirichletSdk.init(activity.getApplicationContext(), config, new DirichletSdk.InitListener() {
          @Override
          public void onInitSuccess() {
            Log.d(TAG, "Dirichlet SDK init success");
            // initialized becomes true before adNative exists, which is why ensureReady checks
            // both; a show call in that gap still gets the -2 error.
            initialized = true;
            // The callback's thread is not fixed here, so adNative creation and init_success are
            // posted back to the UI thread; the null check keeps one adNative across repeated
            // initSdk calls.
            activity.runOnUiThread(() -> {
              if (adNative == null) {
                adNative = DirichletAdManager.get().createAdNative(activity);
              }
              emitSignal("init_success");
            });
          }

          @Override
          public void onInitFail(int code, String message) {
            Log.e(TAG, "Dirichlet SDK init failed: " + code + ", " + message);
            // safe turns a null message into an empty string so the signal's String argument is
            // never null.
            emitSignal("init_failed", code, safe(message));
          }
        });
      } catch (Throwable t) {
        Log.e(TAG, "initSdk error", t);
        // String.valueOf yields the text "null" when the throwable has no message.
        emitSignal("init_failed", -1, String.valueOf(t.getMessage()));
      }
    });
  }

  @UsedByGodot
  public boolean isInitialized() {
    return initialized;
  }

  @UsedByGodot
  public void setPersonalizedAd(boolean enable) {
    // true sends "1" and false sends "0"; this call does not check whether init has run.
    DirichletSdk.putMediaGlobalSettings("personal_ads_type", enable ? "1" : "0");
  }

  @UsedByGodot
  public void requestPermissionIfNecessary() {
    Activity activity = getActivity();
    if (activity == null) return;
    // Posted to the UI thread; does nothing at all when there is no activity.
    activity.runOnUiThread(() -> DirichletAdManager.get().requestPermissionIfNecessary(activity));
  }

  @UsedByGodot
  public void showRewardVideo(long spaceId, String userId, String rewardName, int rewardAmount, String extra1) {
    Activity activity = getActivity();
    // No activity means nothing is emitted; an uninitialized SDK emits reward_video_error with
    // code -2.
    if (activity == null) return;
    if (!ensureReady("reward_video_error")) return;

    activity.runOnUiThread(() -> {
      try {
        DirichletAdRequest.Builder builder = new DirichletAdRequest.Builder()
            .withSpaceId(spaceId)
            .withRewardName(rewardName)
            .withRewardAmount(rewardAmount);
        // Optional fields are set only when non-empty, so null and "" are treated the same and
        // left out of the request.
        if (userId != null && !userId.isEmpty()) builder.withUserId(userId);
        if (extra1 != null && !extra1.isEmpty()) builder.withExtra1(extra1);

        DirichletAdRequest request = builder.build();
        adNative.showRewardVideoAutoAd(request, activity, new DirichletAdNative.RewardVideoAutoAdListener() {
          @Override
          public void onError(int code, String message) {
            emitSignal("reward_video_error", code, safe(message));
          }

          @Override
          public void onAdShow() {
            emitSignal("reward_video_shown");
          }

          @Override
          public void onAdClose() {
            emitSignal("reward_video_closed");
          }

          @Override
          public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            // Only the verification flag, amount and name reach the script; the callback's
            // errorCode and errorMsg are not forwarded.
            emitSignal("reward_verified", rewardVerify, rewardAmount, safe(rewardName));
          }

          @Override
          public void onAdClick() {
            emitSignal("reward_video_clicked");
          }
        });
      } catch (Throwable t) {
        Log.e(TAG, "showRewardVideo error", t);
        emitSignal("reward_video_error", -1, String.valueOf(t.getMessage()));
      }
    });
  }

  @UsedByGodot
  public void showInterstitial(long spaceId) {
    Activity activity = getActivity();
    if (activity == null) return;
    if (!ensureReady("interstitial_error")) return;

    activity.runOnUiThread(() -> {
      try {
        // The interstitial request carries only the space id.
        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(spaceId).build();
        adNative.showInterstitialAutoAd(request, activity, new DirichletAdNative.InterstitialAutoAdListener() {
          @Override
          public void onError(int code, String message) {
            emitSignal("interstitial_error", code, safe(message));
          }

          @Override
          public void onAdShow() {
            emitSignal("interstitial_shown");
          }

          @Override
          public void onAdClick() {
            emitSignal("interstitial_clicked");
          }

          @Override
          public void onAdClose() {
            emitSignal("interstitial_closed");
          }
        });
      } catch (Throwable t) {
        Log.e(TAG, "showInterstitial error", t);
        emitSignal("interstitial_error", -1, String.valueOf(t.getMessage()));
      }
    });
  }

  @UsedByGodot
  public void showBanner(long spaceId, boolean alignTop, int slideInternal) {
    Activity activity = getActivity();
    if (activity == null) return;
    if (!ensureReady("banner_error")) return;

    activity.runOnUiThread(() -> {
      try {
        // The first banner adds a match-parent overlay to the activity; later calls reuse it.
        if (bannerContainer == null) {
          bannerContainer = new FrameLayout(activity);
          activity.addContentView(bannerContainer, new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Dropping the previous holder keeps at most one banner in the container.
        bannerContainer.removeAllViews();

        FrameLayout holder = new FrameLayout(activity);
        // The holder spans the full width with wrapped height and is pinned to the top or bottom
        // centre of the overlay.
        int gravity = alignTop ? (Gravity.TOP | Gravity.CENTER_HORIZONTAL) : (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        bannerContainer.addView(holder, lp);
        bannerContainer.setVisibility(View.VISIBLE);

        // Clamps the slide interval to 30..120: 10 becomes 30, 200 becomes 120, and 60 stays 60.
        int interval = Math.max(30, Math.min(120, slideInternal));
        DirichletAdRequest request =
            new DirichletAdRequest.Builder().withSpaceId(spaceId).withSlideInternal(interval).build();

        adNative.showBannerAutoAd(request, holder, new DirichletAdNative.BannerAutoAdListener() {
          @Override
          public void onError(int code, String message) {
            emitSignal("banner_error", code, safe(message));
          }

          @Override
          public void onAdShow() {
            emitSignal("banner_shown");
          }

          @Override
          public void onAdClick() {
            emitSignal("banner_clicked");
          }

          @Override
          public void onAdClose() {
            // The container is cleared and hidden before banner_closed is emitted, so the
            // UI-thread hide is queued before scripts hear of the close.
            hideBanner();
            emitSignal("banner_closed");
          }
        });
      } catch (Throwable t) {
        Log.e(TAG, "showBanner error", t);
        emitSignal("banner_error", -1, String.valueOf(t.getMessage()));
      }
    });
  }

  @UsedByGodot
  public void hideBanner() {
    Activity activity = getActivity();
    if (activity == null) return;
    activity.runOnUiThread(() -> {
      // The null check covers hideBanner being called before any banner was shown.
      if (bannerContainer != null) {
        bannerContainer.removeAllViews();
        bannerContainer.setVisibility(View.GONE);
      }
    });
  }

  @UsedByGodot
  public void showSplash(long spaceId) {
    Activity activity = getActivity();
    if (activity == null) return;
    if (!ensureReady("splash_error")) return;

    activity.runOnUiThread(() -> {
      try {
        if (splashContainer == null) {
          splashContainer = new FrameLayout(activity);
          activity.addContentView(splashContainer, new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The reused overlay is cleared and made visible before the new request is made.
        splashContainer.removeAllViews();
        splashContainer.setVisibility(View.VISIBLE);

        // The full display size in pixels is passed as the accepted express view size, matching
        // the full-screen overlay the splash draws into.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        DirichletAdRequest request = new DirichletAdRequest.Builder()
            .withSpaceId(spaceId)
            .withExpressViewAcceptedSize(width, height)
            .build();

        adNative.showSplashAutoAd(request, splashContainer, new DirichletAdNative.SplashAutoAdListener() {
          @Override
          public void onError(int code, String message) {
            // Each ending path (error, close or exception) hides the splash overlay before
            // signalling, so it does not stay over the game.
            removeSplash();
            emitSignal("splash_error", code, safe(message));
          }

          @Override
          public void onAdShow() {
            emitSignal("splash_shown");
          }

          @Override
          public void onAdClick() {
            emitSignal("splash_clicked");
          }

          @Override
          public void onAdClose() {
            removeSplash();
            emitSignal("splash_closed");
          }
        });
      } catch (Throwable t) {
        Log.e(TAG, "showSplash error", t);
        removeSplash();
        emitSignal("splash_error", -1, String.valueOf(t.getMessage()));
      }
    });
  }

  /**
   * Posts its work to the UI thread, so callbacks on any thread can call it; it does nothing if
   * the splash overlay was never created.
   */
  private void removeSplash() {
    Activity activity = getActivity();
    if (activity == null) return;
    activity.runOnUiThread(() -> {
      if (splashContainer != null) {
        splashContainer.removeAllViews();
        splashContainer.setVisibility(View.GONE);
      }
    });
  }

  private boolean ensureReady(String errorSignal) {
    // Both checks are needed because initialized turns true before adNative is assigned; the -2
    // code marks this case apart from SDK error codes and the -1 used for exceptions.
    if (!initialized || adNative == null) {
      emitSignal(errorSignal, -2, "Dirichlet SDK not initialized. Call init_sdk first.");
      return false;
    }
    return true;
  }

  /**
   * Maps null to "" so every String passed to emitSignal is non-null.
   */
  private static String safe(String s) {
    return s == null ? "" : s;
  }
}
