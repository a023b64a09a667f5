/*
 * Connects the InMobi banner and native ad SDK to Corona Lua code: invoke registers nine Lua
 * functions under the library name that Lua passes in, and the runtime callbacks reset shared
 * state. Each wrapper reads its arguments on the Lua thread and updates fields on the loader. It
 * then posts view and SDK work to the UI thread with runOnUiThread. Results go back to Lua through
 * dispatchEvent, which queues a runtime task that builds an event table. The banner is tracked in
 * loader fields, while native ads are kept per placement-id string in a concurrent map of
 * NativeAdPlacement objects, each holding its own Lua listener reference. init must run before a
 * native ad is shown, because show divides by the logical display size that init stores;
 * initBanner or initNativeAd must run before the matching show, hide or query calls.
 */
package plugin.inmobi;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the Lua interface for the plugin.
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
  /**
   * Used three ways: as the name of every event table, as the listener name checked by
   * CoronaLua.isListener, and as the log tag.
   */
  private static final String EVENT_NAME = "plugin.inmobi";

  // -------------------------------------------------------------------
  // Banner 広告
  // -------------------------------------------------------------------
  // Banner 広告を読み込み済みなら true
  private boolean isBannerLoaded = false;
  // Banner 広告を表示済みなら true
  private boolean isBannerShown = false;
  // PlacementId
  private long bannerPlacementId;
  // Banner 広告の幅
  private int bannerWidth = 320;
  // Banner 広告の高さ
  private int bannerHeight = 50;
  // Banner 広告を管理する
  private InMobiBanner bannerAd;
  // Native 広告用ハンドラ
  private Map<String, NativeAdPlacement> nativeAds = new ConcurrentHashMap<>();
  // Corona SDK にレスポンスを返すためのハンドラ
  private int bannerListener = -1;
  // Lua 側の表示領域の横幅
  private int logicalDisplayWidth;
  // Lua 側の表示領域の高さ
  private int logicalDisplayHeight;

  /**
   * Creates a new Lua interface to this plugin.
   */
  @SuppressWarnings("unused")
  public LuaLoader() {
    // Set up this plugin to listen for Corona runtime events to be received by methods
    // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
    CoronaEnvironment.addRuntimeListener(this);
  }


  /**
   * Corona calls this when the plugin is required, passing the library name as argument 1;
   * returning 1 hands one value from the top of the Lua stack back to the caller.
   */
  @Override
  public int invoke(LuaState L) {
    // This array is the whole Lua API; each entry's getName string becomes its key, so a new
    // wrapper class has no effect until it is added here.
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
      new Init(),
      new IsBannerLoaded(),
      new InitBannerWrapper(),
      new ShowBannerWrapper(),
      new HideBannerWrapper(),
      new InitNativeAd(),
      new ShowNativeAd(),
      new IsNativeAdLoaded(),
      new HideNativeAd()
    };

    String libName = L.toString( 1 );
    L.register(libName, luaFunctions);
    return 1;
  }


  @Override
  public void onLoaded(CoronaRuntime runtime) {
  }


  /**
   * A restarted runtime begins with both banner flags false and no native placements, while
   * bannerAd and the bannerListener reference are left as they are.
   */
  @Override
  public void onStarted(CoronaRuntime runtime) {
    isBannerShown = false;
    isBannerLoaded = false;
    clearNativeAds(runtime);
  }

  // Native placements are dropped after releasing their Lua listener references.
  private void clearNativeAds(CoronaRuntime runtime) {
    // Each placement's listener reference belongs to the runtime's Lua state, so it is released
    // there before the map entry is dropped; iterating a ConcurrentHashMap does not throw if the
    // UI thread adds a placement meanwhile.
    for (Map.Entry<String, NativeAdPlacement> nativeAd : nativeAds.entrySet()) {
      CoronaLua.deleteRef(runtime.getLuaState(), nativeAd.getValue().getListener());
    }
    nativeAds.clear();
  }


  @Override
  public void onSuspended(CoronaRuntime runtime) {

  }


  @Override
  public void onResumed(CoronaRuntime runtime) {

  }


  @Override
  public void onExiting(CoronaRuntime runtime) {
    // remove all Corona listener
    CoronaLua.deleteRef(runtime.getLuaState(), bannerListener);
    clearNativeAds(runtime);

    // Resetting to -1 leaves the field holding the no-listener value that InitBannerWrapper passes
    // to deleteRef before it stores a new reference.
    bannerListener = -1;
    isBannerShown = false;
    isBannerLoaded = false;
  }


  // LuaState から Corona SDK に対してイベント通知するためのメソッド
  public void dispatchEvent(final Map<String, Object> event, final int listener) {
    // Callers include UI-thread code such as NativeAdPlacement.show and hide; send queues the work
    // for Corona's runtime thread, the only place this method touches the Lua state, so the event
    // map is read later and must not be changed after the call.
    CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
      public void executeUsing(CoronaRuntime runtime) {

        LuaState L = runtime.getLuaState();
        // newEvent leaves a table on top of the stack, which is why each value is stored with
        // setField at index -2, just below the pushed value.
        CoronaLua.newEvent(L, EVENT_NAME);
        for (Map.Entry<String, Object> e: event.entrySet()) {
          // Only String and JavaFunction values are copied; any other type is skipped, and a null
          // value, for example an ad with no title, matches neither test, so that key is simply
          // absent from the Lua table.
          if (e.getValue() instanceof String) {
            L.pushString((String) e.getValue());
            L.setField(-2, e.getKey());
          }
          else if (e.getValue() instanceof JavaFunction) {
            L.pushJavaFunction((JavaFunction) e.getValue());
            L.setField(-2, e.getKey());
          }
        }

        try {
          // The event table is passed to the referenced listener with zero results expected; an
          // exception from the listener is logged here and goes no further, so the runtime task
          // still finishes.
          CoronaLua.dispatchEvent( L, listener, 0 );
        } catch (Exception ignored) {
          Log.d(EVENT_NAME, "Event dispatcher error");
          ignored.printStackTrace();
        }
      }
    });
  }


  /**
   * Called only from UI-thread runnables; each call builds a fresh InMobiBanner that replaces
   * bannerAd and clears isBannerLoaded until BannerListener reports a successful load.
   */
  private void initBanner(Activity activity) {
    Log.d(EVENT_NAME, "Init banner");
    isBannerLoaded = false;

    bannerAd = new InMobiBanner(activity, bannerPlacementId);
    bannerAd.setEnableAutoRefresh(true);
    bannerAd.setRefreshInterval(10);
    bannerAd.setListener(new BannerListener());
    bannerAd.setAnimationType(InMobiBanner.AnimationType.ANIMATION_ALPHA);
    FrameLayout.LayoutParams bannerLayoutParams;

    // Lua sizes are scaled by screen density and rounded: 320x50 at density 2.0 gives 640x100 px,
    // and at density 1.33 the height 50 becomes 66.5, rounded to 67.
    final float scale = activity.getResources().getDisplayMetrics().density;
    int width = Math.round(bannerWidth * scale);
    int height = Math.round(bannerHeight * scale);
    // The overlay is a FrameLayout, so this gravity centers the banner horizontally and pins it to
    // the bottom edge.
    bannerLayoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER | Gravity.BOTTOM);
    bannerAd.setLayoutParams(bannerLayoutParams);

    // load returns before the ad arrives; BannerListener's success or failure callback sets the
    // loaded flag later.
    bannerAd.load(activity);
  }

  //==============================
  // Banner Listener
  //==============================

  class BannerListener implements InMobiBanner.BannerAdListener {

    /**
     * Load success and load failure are the only callbacks that change isBannerLoaded; the others
     * only log.
     */
    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
      isBannerLoaded = true;
      Log.d(EVENT_NAME, "Banner ad is loaded");
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, final InMobiAdRequestStatus inMobiAdRequestStatus) {
      // Clearing the flag means the next isBannerLoaded call from Lua starts another load attempt.
      isBannerLoaded = false;

      Log.d(EVENT_NAME, inMobiAdRequestStatus.toString());
      Log.d(EVENT_NAME, inMobiAdRequestStatus.getStatusCode().toString());
      Log.d(EVENT_NAME, inMobiAdRequestStatus.getMessage());
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
      Log.d(EVENT_NAME, "Banner ad is displayed");
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
      Log.d(EVENT_NAME, "Banner ad is dismissed");
    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
      Log.d(EVENT_NAME, "Banner ad is interacted");
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
      Log.d(EVENT_NAME, "onUserLeftAppliaction");
    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
      Log.d(EVENT_NAME, "onUserLeftAppliaction");
    }
  }

  /**
   * Lua ラッパー
   * Banner 広告を初期化する
   * 第 1 引数に Banner 広告に対するユーザ操作を通知するためのリスナーを渡す
   * 第 2 引数には広告の設定を渡す
   *     * placementId ... InMobi の管理画面で発行される PlacementId を指定する
   *     * width       ... Banner 広告の幅
   *     * height      ... Banner 広告の高さ
   */
  @SuppressWarnings("unused")
  private class InitBannerWrapper implements NamedJavaFunction{

    @Override
    public String getName() {
      return "initBanner";
    }

    /**
     * Expects an optional listener as argument 1 and a table as argument 2 with placementId
     * (string), width and height (integers); a missing field raises a Lua error at its check call,
     * after any earlier steps have already run.
     */
    @Override
    public int invoke(LuaState L) {
      final Activity activity = CoronaEnvironment.getCoronaActivity();

      if (activity != null) {
        // If argument 1 is not a listener function, the earlier bannerListener reference is kept;
        // otherwise the earlier one is released.
        if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
          CoronaLua.deleteRef(L, bannerListener);
          bannerListener = CoronaLua.newRef(L, 1);
        }

        // placementId
        L.getField(2, "placementId");
        // The id arrives as a string and is parsed at the Long.parseLong call below, so
        // "1234567890123" becomes 1234567890123L; a non-numeric string throws
        // NumberFormatException there, after the new width and height are already stored.
        final String placementId = L.checkString(-1);
        L.pop(1);

        // width
        L.getField(2, "width");
        bannerWidth = L.checkInteger(-1);
        L.pop(1);

        // height
        L.getField(2, "height");
        bannerHeight = L.checkInteger(-1);
        L.pop(1);

        bannerPlacementId = Long.parseLong(placementId);

        // The banner is built later on the UI thread, so until this runnable runs, bannerAd still
        // holds the previous banner, or null on the first call.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Activity activity = CoronaEnvironment.getCoronaActivity();
            if (activity != null) {
              initBanner(activity);
            }
          }
        });
      }

      return 0;
    }
  }

  /**
   * Lua ラッパー
   * 読み込まれていなければ Banner 広告の読み込みを開始する
   *
   * @return Banner 広告が読み込まれた状態であれば true, 読み込まれていなければ false
   */
  private class IsBannerLoaded implements NamedJavaFunction{

    @Override
    public String getName() {
      return "isBannerLoaded";
    }

    @Override
    public int invoke(LuaState L) {
      // Always returns exactly one boolean; with no Corona activity it is false and no load is
      // started.
      final Activity activity = CoronaEnvironment.getCoronaActivity();

      if (activity == null) {
        L.pushBoolean(false);
      }
      else {
        if (!isBannerLoaded && bannerAd != null) {
          // Calling this query also starts a banner load on the UI thread when none has finished.
          // bannerAd is only set once initBanner has run on the UI thread; until then nothing loads.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              bannerAd.load(activity);
            }
          });
        }

        // The flag is read now, before the posted load can run, so the load this call starts shows
        // up only in a later call's result.
        L.pushBoolean(isBannerLoaded);
      }

      return 1;
    }
  }

  /**
   * Lua ラッパー
   * Banner 広告を表示する
   */
  @SuppressWarnings("unused")
  private class ShowBannerWrapper implements NamedJavaFunction{
    @Override
    public String getName() {
      return "showBanner";
    }

    @Override
    public int invoke(LuaState L) {
      final Activity activity = CoronaEnvironment.getCoronaActivity();
      if (activity != null) {
        // isBannerShown is set on the Lua thread before the view is added, so a second showBanner
        // made before the runnable runs is still rejected.
        if (isBannerShown) {
          Log.d(EVENT_NAME, "Banner is already shown");
        }
        else {
          isBannerShown = true;
          Log.d(EVENT_NAME, "Banner will show up");
          activity.runOnUiThread(new Runnable() {
            public void run() {
              CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
              if (activity != null) {
                // The banner goes into Corona's overlay FrameLayout, where the size and
                // bottom-center gravity set in initBanner apply.
                activity.getOverlayView().addView(bannerAd);
              }
            }
          });
        }
      }

      return 0;
    }
  }

  /**
   * Lua ラッパー
   * Banner 広告を非表示とする
   *
   */
  @SuppressWarnings("unused")
  private class HideBannerWrapper implements NamedJavaFunction{
    @Override
    public String getName() {
      return "hideBanner";
    }

    @Override
    public int invoke(LuaState L) {
      final Activity activity = CoronaEnvironment.getCoronaActivity();
      if (activity != null) {
        if (!isBannerShown) {
          Log.d(EVENT_NAME, "Banner is already hidden");
        }
        else {
          isBannerShown = false;
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
              if (activity != null) {
                activity.getOverlayView().removeView(bannerAd);
                // After removal, a new banner is built and loaded, so the next showBanner adds a
                // fresh view and isBannerLoaded is false until that load succeeds.
                initBanner(activity);
              }
            }
          });
        }
      }
      return 0;
    }
  }

  //==============================
  // Native Listener
  //==============================

  private class NativeAdListener implements InMobiNative.NativeAdListener {

    /**
     * Native readiness is taken from InMobiNative.isReady in NativeAdPlacement.isLoaded, so every
     * callback here only logs.
     */
    @Override
    public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "Native ad is loaded");
    }

    @Override
    public void onAdLoadFailed(@NonNull InMobiNative inMobiNative,
                               @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
      Log.d(EVENT_NAME, inMobiAdRequestStatus.getMessage());
    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onAdFullScreenDismissed");
    }

    @Override
    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onAdFullScreenWillDisplay");
    }

    @Override
    public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onAdFullScreenDisplayed");
    }

    @Override
    public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onUserWillLeaveApplication");
    }

    @Override
    public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onAdImpressed");
    }

    @Override
    public void onAdClicked(@NonNull InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onAdClicked");
    }

    @Override
    public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onMediaPlaybackComplete");
    }

    @Override
    public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
      Log.d(EVENT_NAME, "onAdStatusChanged");
    }
  }

  /**
   * One placement per id string; it holds the current InMobiNative, the container view while
   * shown, and the Lua listener reference that clearNativeAds releases. isShown is true from show
   * until hide or reload.
   */
  private class NativeAdPlacement {
    private boolean isShown = false;
    private long placementId;
    private InMobiNative nativeAd;
    private Activity activity;
    private FrameLayout nativeAdContainer;
    private int listener;

    /**
     * Runs on the UI thread from InitNativeAd and starts loading at once; a non-numeric id throws
     * NumberFormatException inside that UI runnable.
     */
    public NativeAdPlacement(String placementId, Activity activity, int listener) {
      this.placementId = Long.parseLong(placementId);
      this.activity = activity;
      this.listener = listener;

      Log.d(EVENT_NAME, "Init Native Ad");
      nativeAd = new InMobiNative(activity, this.placementId, new NativeAdListener());
      nativeAd.setDownloaderEnabled(true);
      nativeAd.load();
    }

    /**
     * Lua coordinates are scaled to device pixels by multiplying before the integer division: with
     * logical 640x1136 and a 1080x1920 screen, left 20 gives 33, top 100 gives 169 and width 600
     * gives 1012.
     */
    public void show(final CoronaActivity activity, int logicalLeft, int logicalTop, int logicalW) {
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int deviceW = metrics.widthPixels;
      int deviceH = metrics.heightPixels;

      // Lua 側とディスプレイの解像度が異なる場合でも問題ないようにサイズを補正する
      int left  = logicalLeft * deviceW / logicalDisplayWidth;
      int top  = logicalTop * deviceH / logicalDisplayHeight;
      int w = logicalW * deviceW / logicalDisplayWidth;

      nativeAdContainer = new FrameLayout(activity);
      // Only the width is fixed to the scaled value; WRAP_CONTENT lets the ad view decide the
      // height.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.topMargin = top;
      layoutParams.leftMargin = left;
      // The flag is set before the views are attached, and ShowNativeAd's UI-thread check relies
      // on it.
      isShown = true;
      FrameLayout overlay = activity.getOverlayView();

      nativeAdContainer.setLayoutParams(layoutParams);
      // The primary view is sized to the same pixel width as the container, with the container and
      // overlay given to the SDK as its parents.
      View nativeAdView = nativeAd.getPrimaryViewOfWidth(nativeAdContainer, overlay, w);
      nativeAdContainer.addView(nativeAdView);
      overlay.addView(nativeAdContainer);

      final String title = nativeAd.getAdTitle();
      final String desc = nativeAd.getAdDescription();
      final String iconUrl = nativeAd.getAdIconUrl();
      final String ctaText = nativeAd.getAdCtaText();
      // The rating is turned into a string because dispatchEvent copies only strings and functions
      // into the Lua table.
      final String rating = String.valueOf(nativeAd.getAdRating());
      final String landingPageUrl = nativeAd.getAdLandingPageUrl();
      final String customJson = nativeAd.getCustomAdContent().toString();
      final InMobiNative shownAd = nativeAd;
      Log.d(EVENT_NAME, "native ad is shown");

      // イベント通知
      Map<String, Object> event = new HashMap<>();
      event.put("phase", "native_ad_shown");
      event.put("placementId", String.valueOf(placementId));
      event.put("title", title);
      event.put("description", desc);
      event.put("iconUrl", iconUrl);
      event.put("ctaText", ctaText);
      event.put("rating", rating);
      event.put("landingPageUrl", landingPageUrl);
      event.put("customJson", customJson);
      // Lua receives this as a callable click field on the event, so the listener can report a
      // click and open the landing page.
      event.put("click", new JavaFunction() {
        @Override
        public int invoke(LuaState L) {
          // The click closure keeps the ad that was shown, so after a reload it does not act on
          // the replacement ad.
          shownAd.reportAdClickAndOpenLandingPage();
          return 0;
        }
      });
      // The event goes to the listener reference captured at init, or to -1 if no listener was
      // passed.
      dispatchEvent(event, this.listener);

    }

    /**
     * The container is removed and a replacement ad starts loading at once, so the placement can
     * be shown again as soon as the new ad is ready.
     */
    public void hide(CoronaActivity activity) {
      activity.getOverlayView().removeView(nativeAdContainer);
      this.nativeAdContainer = null;
      reload();

      // イベント通知
      Map<String, Object> event = new HashMap<>();
      event.put("phase", "native_ad_hidden");
      event.put("placementId", String.valueOf(placementId));
      dispatchEvent(event, this.listener);

    }

    /**
     * Destroys the current ad before building its replacement, and clears isShown so a later
     * showNativeAd is not rejected as already shown.
     */
    public void reload() {
      isShown = false;
      nativeAd.destroy();
      // The new instance enables the downloader, like the one built in the constructor.
      nativeAd = new InMobiNative(activity, placementId, new NativeAdListener());
      nativeAd.setDownloaderEnabled(true);
      nativeAd.load();
    }

    public boolean isShown() {
      return this.isShown;
    }

    /**
     * Reflects only the current instance, so after any reload it reads false until the new ad
     * finishes loading.
     */
    public boolean isLoaded() {
      return nativeAd.isReady();
    }

    public int getListener() {
      return listener;
    }
  }


  /**
   * Lua ラッパー
   * Native 広告を初期化する
   */
  @SuppressWarnings("unused")
  private class InitNativeAd implements NamedJavaFunction {

    @Override
    public String getName() {
      return "initNativeAd";
    }

    /**
     * Expects an optional listener as argument 1 and a table with a placementId string as argument
     * 2; each call with a listener creates a new reference, and a repeated id replaces the map
     * entry with a new placement.
     */
    @Override
    public int invoke(LuaState L) {
      final Activity activity = CoronaEnvironment.getCoronaActivity();
      if (activity != null) {

        // 第 2 引数を取得する。
        // placementId が含まれている
        L.getField(2, "placementId");
        final String placementId = L.checkString(-1);
        L.pop(1);

        // -1 stands for "no listener" and is stored in the placement unchanged.
        int listener = -1;
        if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
          Log.d(EVENT_NAME, "Native Ad listener is set");
          listener = CoronaLua.newRef(L, 1);
        }

        final int nativeListener = listener;

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Activity activity = CoronaEnvironment.getCoronaActivity();
            if (activity != null) {
              NativeAdPlacement ad = new NativeAdPlacement(placementId, activity, nativeListener);
              // The placement enters the map only when this runnable has run, so a showNativeAd
              // made right after init may log that the id does not exist.
              nativeAds.put(placementId, ad);
            }
          }
        });
      }

      return 0;
    }
  }


  /**
   * Lua ラッパー
   * Native 広告を表示する
   */
  @SuppressWarnings("unused")
  private class ShowNativeAd implements NamedJavaFunction{
    @Override
    public String getName() {
      return "showNativeAd";
    }

    /**
     * Takes one table holding placementId, width, top and left. The checks for unknown id, already
     * shown and not loaded each only log, and the coordinates are read only when all three pass.
     */
    @Override
    public int invoke(LuaState L) {
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if (activity != null) {

        // placementId
        L.getField(1, "placementId");
        final String placementId = L.checkString(-1);
        L.pop(1);

        final NativeAdPlacement ad = nativeAds.get(placementId);

        if (ad == null) {
          Log.d(EVENT_NAME, String.format("placementId: %s が存在しません", placementId));
        }
        else if (ad.isShown()) {
          Log.d(EVENT_NAME, "Native Ad が表示済みです");
        }
        else if (!ad.isLoaded()) {
          Log.d(EVENT_NAME, "Native Ad がロードできていません");
        }
        else {
          // width
          L.getField(1, "width");
          final int logicalW = L.checkInteger(-1);
          L.pop(1);

          // top
          L.getField(1, "top");
          final int logicalTop = L.checkInteger(-1);
          L.pop(1);

          // left
          L.getField(1, "left");
          final int logicalLeft = L.checkInteger(-1);
          L.pop(1);

          activity.runOnUiThread(new Runnable() {
            public void run() {
              CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
              // isShown is checked again here because two showNativeAd calls made before the first
              // runnable runs both pass the Lua-thread check.
              if (activity != null && !ad.isShown()) {
                ad.show(activity, logicalLeft, logicalTop, logicalW);
              }
            }
          });
        }
      }
      return 0;
    }
  }

  /**
   * Lua ラッパー
   * @return Native 広告が読み込まれた状態であれば true, 読み込まれていなければ false
   */
  private class IsNativeAdLoaded implements NamedJavaFunction{

    @Override
    public String getName() {
      return "isNativeAdLoaded";
    }

    /**
     * Unlike showNativeAd, the placement id is the plain string argument 1; with no activity
     * nothing is returned, so Lua receives nil rather than false.
     */
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

      if (activity != null) {
        // placementId
        String placementId = L.checkString(1);
        NativeAdPlacement ad = nativeAds.get(placementId);

        if (ad == null) {
          Log.d(EVENT_NAME, String.format("placementId: %s が存在しません", placementId));
          L.pushBoolean(false);
        }
        else {
          L.pushBoolean(ad.isLoaded());
        }
        return 1;
      }

      return 0;
    }
  }

  /**
   * Lua ラッパー
   * Native 広告を非表示とする
   *
   */
  @SuppressWarnings("unused")
  private class HideNativeAd implements NamedJavaFunction{
    @Override
    public String getName() {
      return "hideNativeAd";
    }

    /**
     * Takes the placement id string as argument 1; the shown check happens on the UI thread, next
     * to the view changes.
     */
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

      if (activity != null) {

        // placementId
        String placementId = L.checkString(1);
        final NativeAdPlacement ad = nativeAds.get(placementId);

        if (ad == null) {
          Log.d(EVENT_NAME, String.format("placementId: %s が存在しません", placementId));
        }
        else {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
              if (activity != null) {
                // Hiding a placement that is not shown still reloads it, discarding any ad already
                // loaded, and sends no hidden event.
                if (!ad.isShown()) {
                  Log.d(EVENT_NAME, "Native Ad は表示されていません");
                  ad.reload();
                }
                else {
                  ad.hide(activity);
                }
              }
            }
          });
        }
      }
      return 0;
    }
  }

  @SuppressWarnings("unused")
  private class Init implements NamedJavaFunction {

    @Override
    public String getName() {
      return "init";
    }

    /**
     * Expects the account id string as argument 1 and optional integer width and height as
     * arguments 2 and 3. The logical size is stored at once on the Lua thread, while the SDK is
     * initialized later on the UI thread.
     */
    @Override
    public int invoke(LuaState L) {
      final Activity activity = CoronaEnvironment.getCoronaActivity();

      if (activity != null) {
        // 第 1 引数を取得する。
        // accountId が含まれている
        final String accountId = L.checkString(1);

        // 第 2, 3 引数を取得する。
        // Lua 側から渡された表示領域の大きさ
        // 指定されていない場合は 640x1136 を適用する
        logicalDisplayWidth  = L.isNoneOrNil(2) ? 640  : L.checkInteger(2);
        // Each dimension defaults on its own, so init(id, 750) gives a 750x1136 logical area.
        logicalDisplayHeight = L.isNoneOrNil(3) ? 1136 : L.checkInteger(3);

        // Run the SDK initialization on the UI thread.
        activity.runOnUiThread(new Runnable() {
          public void run() {
            Activity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
              return;
            }

            Log.d(EVENT_NAME, "initialize InMobi SDK");
            // initialize the InMobi SDK
            InMobiSdk.init(activity, accountId);
            // Verbose SDK logging is switched on right after initialization, on every init call.
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
          }
        });
      }

      return 0;
    }
  }
}
