/*
 * Wraps one Adfurikun native video ad view for a Corona app and tracks whether it has loaded, is
 * on screen or is fading out. The constructor creates the view and starts loading it. The SDK
 * listener then sets isLoaded and sends a phase event through the dispatcher. show() converts
 * Corona logical coordinates to device pixels and adds the view to the activity's overlay. hide()
 * removes the view, optionally after a fade, and then requests a new load unless auto reload is
 * on. reload() refuses to run while the ad is shown, so loads only happen between a hide and the
 * next show.
 */
package plugin.adfully;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;

import java.util.HashMap;
import java.util.Map;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdViewListener;

class NativeAdPlacement {

    private static final String TAG = "plugin.adfully";

    /**
     * Receives the phase maps built in the load listener; clear() also clears it.
     */
    private EventDispatcher dispatcher;

    /**
     * Set only by the SDK load callbacks; show() does nothing until it is true.
     */
    private boolean isLoaded = false;
    /**
     * True from the start of show() until hide() finishes, including during a fade-out; reload()
     * is blocked while it is true.
     */
    private boolean isShown = false;
    /**
     * When true, the constructor starts the SDK's automatic reload and hide() skips its own
     * reload() call.
     */
    private boolean isAutoReloadEnabled = false;
    /**
     * Set when the fade-out animation starts and cleared when it ends, so a second hide() during
     * the fade is ignored.
     */
    private boolean isFadingOut = false;

    private AdfurikunMovieNativeAdView nativeAdView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "ネイティブアドをリフレッシュします");
        }
    };

    private String appId = null;

    // Corona側の論理画面サイズ。corona座標を実機のピクセルに換算する際の分母になる。
    private int logicalDisplayWidth = 0;
    /**
     * Neither value may be zero, because show() divides by both; they are set only in the
     * constructor.
     */
    private int logicalDisplayHeight = 0;

    NativeAdPlacement(final CoronaActivity activity, String appId, EventDispatcher dispatcher, int logicalDisplayWidth, int logicalDisplayHeight, boolean isAutoReloadEnabled) {
        this.appId = appId;
        this.dispatcher = dispatcher;
        this.logicalDisplayWidth = logicalDisplayWidth;
        this.logicalDisplayHeight = logicalDisplayHeight;
        this.isAutoReloadEnabled = isAutoReloadEnabled;

        // The view is created at 320 by 180, which is 16:9; show() resizes it to the requested
        // width.
        this.nativeAdView = new AdfurikunMovieNativeAdView(activity, 320, 180);
        this.nativeAdView.init(activity, this.appId, AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, getNativeAdListener());

        // Loading starts immediately; the listener below reports the result by setting isLoaded
        // and dispatching an event.
        this.nativeAdView.load();
        if (isAutoReloadEnabled) {
            this.nativeAdView.startAutoReload();
        }

        // The view is attached to the overlay and removed again at once, so it is not on screen
        // after construction; show() adds it back with layout margins.
        activity.getOverlayView().addView(this.nativeAdView);
        activity.getOverlayView().removeView(this.nativeAdView);
    }

    /**
     * centerX, centerY and width are in Corona logical units and fadeTime is in milliseconds, with
     * zero meaning no fade. A call before a successful load, or while the ad is already shown,
     * only logs.
     */
    void show(final CoronaActivity activity, int centerX, int centerY, int width, int fadeTime) {
        if (!isLoaded) {
            Log.d(TAG, String.format("native_ad がロードされていません. appId: %s", appId));
            return;
        }
        if (isShown) {
            Log.d(TAG, String.format("native_ad は表示済みです. appId: %s", appId));
            return;
        }

        // The ad is marked as shown before the view is added, so a repeated call returns early.
        isShown = true;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Scales by the ratio of device pixels to logical width: a width of 320 on a 640-wide
        // logical screen and a 1080-pixel display gives 320 * 1080 / 640 = 540.
        int adWidth = width * screenWidth / this.logicalDisplayWidth;
        // The height keeps 16:9, multiplying before dividing: 540 px wide gives 303.
        int adHeight = adWidth * 9 / 16;

        // Each axis of the centre is scaled separately, then half the ad size is subtracted to get
        // the top-left corner: centerX 320 in the same example maps to 540, so left is 540 - 270 =
        // 270.
        int targetCenterX = centerX * screenWidth / this.logicalDisplayWidth;
        int targetCenterY = centerY * screenHeight / this.logicalDisplayHeight;
        int left = targetCenterX - adWidth / 2;
        int top = targetCenterY - adHeight / 2;

        // Position is carried only by the left and top margins; the size is applied to the view
        // through changeAdSize below rather than through these params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;

        Log.d(TAG, String.format("corona -> centerX: %d, centerY: %d, width: %d", centerX, centerY, width));
        Log.d(TAG, String.format("device -> width: %d, height: %d, centerX: %d, centerY: %d, left: %d, top: %d, adWidth: %d, adHeight: %d", screenWidth, screenHeight, targetCenterX, targetCenterY, left, top, adWidth, adHeight));

        nativeAdView.changeAdSize(adWidth, adHeight);
        // The fade-in animation is started before the view is attached to the overlay; its
        // listener only logs.
        if (fadeTime != 0) {
            final AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(fadeTime);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(TAG, String.format("native_ad のフェードイン開始. appId: %s", appId));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, String.format("native_ad のフェードイン完了. appId: %s", appId));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            nativeAdView.startAnimation(alpha);
        }
        activity.getOverlayView().addView(nativeAdView, params);
        // Once the view is attached, video is shown and then played; hide() reverses this with
        // pauseVideo and hideVideo.
        nativeAdView.showVideo();
        nativeAdView.playVideo();
    }

    /**
     * Takes one of four paths. If the ad is not shown, it only reloads, and only when auto reload
     * is off. If a fade-out is running, it does nothing. With a nonzero fadeTime, it fades out and
     * tears down when the animation ends. Otherwise it tears down at once.
     */
    void hide(final CoronaActivity activity, int fadeTime) {
        if (!isShown) {
            Log.d(TAG, String.format("native_ad は非表示済みです. appId: %s", appId));
            if (!isAutoReloadEnabled) {
                reload();
            }
        }
        else if (isFadingOut) {
            Log.d(TAG, String.format("native_ad はフェードアウト中です. appId: %s", appId));
        }
        else if (fadeTime != 0) {
            // The fade runs from opaque to transparent; isShown stays true until onAnimationEnd,
            // so reload() remains blocked during the fade.
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(fadeTime);
            nativeAdView.startAnimation(alpha);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(TAG, String.format("native_ad のフェードアウト開始. appId: %s", appId));
                    isFadingOut = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, String.format("native_ad のフェードアウト完了. appId: %s", appId));
                    // isShown is cleared before reload() is called below; otherwise reload() would
                    // refuse to load.
                    isShown = false;
                    isFadingOut = false;
                    nativeAdView.pauseVideo();
                    nativeAdView.hideVideo();
                    activity.getOverlayView().removeView(nativeAdView);
                    if (!isAutoReloadEnabled) {
                        reload();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else {
            // Same teardown as at the end of the fade, done immediately.
            isShown = false;
            nativeAdView.pauseVideo();
            nativeAdView.hideVideo();
            activity.getOverlayView().removeView(nativeAdView);
            if (!isAutoReloadEnabled) {
                reload();
            }
        }
    }

    boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Loads a new ad into the same view, but only while it is hidden; as with the first load, the
     * result arrives through the listener.
     */
    void reload() {
        if (isShown) {
            Log.d(TAG, String.format("表示中はリロードできません. appId: %s", appId));
            return;
        }

        this.nativeAdView.load();
    }

    /**
     * Removes the SDK view and clears the dispatcher; isLoaded and isShown are left as they are.
     */
    void clear() {
        this.nativeAdView.remove();
        this.dispatcher.clear();
    }

    /**
     * Forwards the activity's resume and pause to the SDK view.
     */
    void onResume() {
        nativeAdView.onResume();
    }

    void onPause() {
        nativeAdView.onPause();
    }

    /**
     * Builds the listener passed to init(); each callback records the load state and dispatches a
     * map with phase and appId keys.
     */
    private AdfurikunMovieNativeAdViewListener getNativeAdListener() {
        return new AdfurikunMovieNativeAdViewListener() {
            @Override
            public void onNativeMovieAdViewLoadFinish(String msg) {
                Log.d(TAG, "onNativeMovieAdViewLoadFinish");
                Log.d(TAG, msg);

                // A later load error sets isLoaded back to false.
                isLoaded = true;
                Map<String, Object> params = new HashMap();
                params.put("phase", "native_ad_loaded");
                params.put("appId", appId);
                dispatcher.dispatchEvent(params);

            }

            @Override
            public void onNativeMovieAdViewLoadError(AdfurikunMovieError adfurikunMovieError, String msg) {
                Log.d(TAG, "onNativeMovieAdViewLoadError");
                Log.d(TAG, msg);
                Log.d(TAG, adfurikunMovieError.errorType.toString());

                // Clearing isLoaded makes show() ignore calls until a later load succeeds.
                isLoaded = false;
                Map<String, Object> params = new HashMap();
                params.put("phase", "native_ad_load_failed");
                params.put("appId", appId);
                dispatcher.dispatchEvent(params);
            }
        };
    }
}
