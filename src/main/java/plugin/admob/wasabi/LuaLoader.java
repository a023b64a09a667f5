/*
 * Exposes a Lua library of five functions that create, load, show and hide AdMob banner views
 * placed over the Corona overlay view. Each function reads its arguments on the Lua side, from a
 * table at index 1 (init uses index 2). The functions that touch views then post that work to the
 * Android UI thread with runOnUiThread. BannerAd objects are kept per unit id in adList, so
 * loadBanner must run before showBanner, hideBanner or isBannerLoaded can find one. Ad and
 * animation callbacks report back by building a map of strings and passing it to dispatchEvent,
 * which raises the event on the listener reference stored by init.
 */
package plugin.admob.wasabi;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements JavaFunction so require can call invoke, and CoronaRuntimeListener so onExiting can
 * release the stored listener reference.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	// <editor-fold desc="Logger">
	private static final String LOG_NAME = "plugin.admob.wasabi";
	// </editor-fold>

	// <editor-fold desc="Logger plugin.admob.wasabi">
	static private final String EVENT_NAME = "plugin.admob.wasabi";
	static private final String EVENT_LOG_NAME = "plugin.admob.wasabi";
	// </editor-fold>

	// <editor-fold desc="バナーの広告のユニットIDと広告の結び付け用map">
	private Map<String, BannerAd> adList = new ConcurrentHashMap<>();
	// </editor-fold>

	// <editor-fold desc="ロジック解像度">
	private int logicalDisplayWidth;
	/**
	 * Set by init, defaulting to 640 by 1136. Only the height is used, to scale a rectangle's
	 * logical vertical center into device pixels.
	 */
	private int logicalDisplayHeight;
	// </editor-fold>

	public LuaLoader()
	{
		// Registering here means the lifecycle callbacks below reach this instance, including
		// onExiting, which frees fListener.
		CoronaEnvironment.addRuntimeListener(this);
	}

	// <editor-fold desc="必須の関数 #1: ライブラリ登録">
	@Override
	public int invoke(LuaState L)
	{
		// The array order does not matter to Lua; each function is exposed under the name its
		// getName returns.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
				new Init(),
				new IsBannerLoaded(),
				new LoadBanner(),
				new ShowBanner(),
				new HideBanner()
		};

		// plugin.admob.wasabi
		String libName = L.toString(1);

		// register fills the table named by argument 1 with these functions and leaves it on the
		// stack, which is the single value that return 1 hands back to require.
		L.register(libName, luaFunctions);

		return 1;
	}
	// </editor-fold>

	// <editor-fold desc="ライフサイクルイベント">
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		;
	}
	@Override
	public void onStarted(CoronaRuntime runtime) {
		;
	}
	@Override
	public void onSuspended(CoronaRuntime runtime) {
		;
	}
	@Override
	public void onResumed(CoronaRuntime runtime) {
		;
	}
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// fListener is reset to -1, the value it holds before any init stores a listener.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = -1;
	}
	// </editor-fold>

	// <editor-fold desc="イベントリスナ">
	private int fListener = -1; // リスナのLua参照

	/**
	 * Callers are ad and animation callbacks on the UI thread. The Lua state is used only inside
	 * the task, which the dispatcher runs on the runtime's side. With no activity, the event is
	 * dropped without a log.
	 */
	public void dispatchEvent(final Map<String, Object> event, final int ref)
	{
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		if (activity != null) {
			CoronaRuntimeTaskDispatcher dispatcher = activity.getRuntimeTaskDispatcher();

			dispatcher.send(new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime)
				{
					LuaState L = runtime.getLuaState();

					// newEvent pushes a table named EVENT_NAME. Each pushed value is then stored
					// into it with setField at -2, the table's slot just under the value.
					CoronaLua.newEvent(L, EVENT_NAME);

					// Only String and JavaFunction values are copied; any other value type is
					// skipped silently. Every caller in this class puts only strings.
					for (Map.Entry<String, Object> entry : event.entrySet()) {
						if (entry.getValue() instanceof String) {
							L.pushString((String) entry.getValue());
							L.setField(-2, entry.getKey());
						}
						else if (entry.getValue() instanceof JavaFunction)
						{
							L.pushJavaFunction((JavaFunction) entry.getValue());
							L.setField(-2, entry.getKey());
						}
					}

					try {
						// Errors thrown by the listener are logged and swallowed, so they do not
						// escape the runtime task.
						CoronaLua.dispatchEvent(L, ref, 0);
					}
					catch (Exception ignored) {
						Log.d(EVENT_LOG_NAME, "Event dispatcher error");
						ignored.printStackTrace();
					}
				}
			});
		}
	}
	// </editor-fold>

	// <editor-fold desc="クラス/wasabi/init">
	// * `wasabi.init(listener, options)`
	// params:
	//	- appId: AdMobのアプリID
	//	- contentWidth, contentHeight: ロジカルデバイスの解像度
	/* 関数 */
	private class Init implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			int index = 1;

			if (CoronaLua.isListener(L, index, EVENT_NAME)) {
				// Only a valid listener at argument 1 is stored, releasing an earlier one; otherwise
				// fListener keeps its value, -1 at first, and events are dispatched with that ref.
				CoronaLua.deleteRef(L, fListener);
				fListener = CoronaLua.newRef(L, index);
			}

			// テーブル部分
			index = 2;


			// appId
			L.getField(index, "appId");
			// checkString raises a Lua error if appId is missing or not a string. That stops init
			// after the listener is stored but before the sizes are set.
			final String appId = L.checkString(-1);
			L.pop(1);

			L.getField(index, "contentWidth");
			// A missing or nil field takes the default; a value that is not an integer raises a
			// Lua error.
			logicalDisplayWidth = L.isNoneOrNil(-1) ? 640 : L.checkInteger(-1);
			L.pop(1);

			L.getField(index, "contentHeight");
			logicalDisplayHeight = L.isNoneOrNil(-1) ? 1136 : L.checkInteger(-1);
			L.pop(1);

			Log.d(LOG_NAME, String.format("Init admob: appId = %s, height = %d, width = %d", appId, logicalDisplayHeight, logicalDisplayWidth));

			// 初期化処理 UIスレッド
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			if (activity != null) {
				// MobileAds.initialize runs later on the UI thread, so init returns to Lua before
				// it runs. The "init" phase event is sent after the initialize call returns.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity is fetched again because it can be gone by the time the
						// runnable runs.
						CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

						if (activity != null) {
							MobileAds.initialize(activity, appId);
							Map<String, Object> event = new HashMap<>();
							event.put("phase", "init");

							dispatchEvent(event, fListener);
						}
					}
				});
			}
			return 0;
		}
	}
	// </editor-fold>

	// <editor-fold desc="クラス/ad/id">
	private class BannerAd {
		/**
		 * Each BannerAd owns one AdView for a unit id. isLoaded follows the latest load callback,
		 * isShown is true while the view is in the overlay, and isFadingOut is true while a
		 * fade-out animation runs.
		 */
		private String unitId;
		private AdSize size;
		private boolean isShown = false;
		private boolean isLoaded = false;
		private boolean isFadingOut = false;
		private AdView adView;
		/**
		 * Built once in the constructor and reused by every load and reload.
		 */
		private AdRequest adRequest;

		private String getStatus()
		{
			// The status in events reflects only isShown, not whether the ad is loaded.
			return isShown ? "shown" : "hidden";
		}
		private AdListener getAdListener() {
			return new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

					Log.d(LOG_NAME, String.format("onAdClosed: %s", unitId));

					Map<String, Object> event = new HashMap<>();
					event.put("phase", "onAdClosed");
					event.put("unitId", unitId);

					dispatchEvent(event, fListener);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					Log.d(LOG_NAME, String.format("onAdFailedToLoad: %s", unitId));

					// A failure while the banner is on screen changes neither isLoaded nor sends
					// an event. Only a hidden banner is marked unloaded and reported.
					if(!isShown) {
						isLoaded = false;

						Map<String, Object> event = new HashMap<>();
						event.put("phase", "onAdFailedToLoad");
						event.put("unitId", unitId);
						event.put("status", getStatus());

						dispatchEvent(event, fListener);
					}
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();

					Log.d(LOG_NAME, String.format("onAdLeftApplication: %s", unitId));

					Map<String, Object> event = new HashMap<>();
					event.put("phase", "onAdLeftApplication");
					event.put("unitId", unitId);

					dispatchEvent(event, fListener);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

					Log.d(LOG_NAME, String.format("onAdOpened: %s", unitId));

					Map<String, Object> event = new HashMap<>();
					event.put("phase", "onAdOpened");
					event.put("unitId", unitId);

					dispatchEvent(event, fListener);
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();

					Log.d(LOG_NAME, String.format("onAdLoaded: %s", unitId));

					// Set whether or not the banner is shown; the status field tells Lua which
					// case applies.
					isLoaded = true;

					Map<String, Object> event = new HashMap<>();
					event.put("phase", "onAdLoaded");
					event.put("unitId", unitId);
					event.put("status", getStatus());

					dispatchEvent(event, fListener);
				}

				@Override
				public void onAdClicked() {
					super.onAdClicked();

					Log.d(LOG_NAME, String.format("onAdClicked: %s", unitId));

					Map<String, Object> event = new HashMap<>();
					event.put("phase", "onAdClicked");
					event.put("unitId", unitId);

					dispatchEvent(event, fListener);
				}

				@Override
				public void onAdImpression() {
					super.onAdImpression();

					Log.d(LOG_NAME, String.format("onAdImpression: %s", unitId));

					Map<String, Object> event = new HashMap<>();
					event.put("phase", "onAdImpression");
					event.put("unitId", unitId);

					dispatchEvent(event, fListener);
				}
			};
		}

		public BannerAd(String unitId, Activity activity, AdSize size)
		{
			this.unitId = unitId;
			this.size = size;
			adView = new AdView(activity);
			adView.setAdSize(this.size);
			adView.setAdUnitId(this.unitId);
			adView.setAdListener(getAdListener());
			this.adRequest = new AdRequest.Builder()
					.addTestDevice("BCF04A35B72946FB83E776269D838428")
					.addTestDevice("71C595C8D5914C92AEFE1CE7BFE66F2B")
					.addTestDevice("EDC8B08B998E7F2AC4810D098501BFAE")
					.addTestDevice("1B848C1016A7BD026CA0AAC2660ED774")
					.build();
		}

		/**
		 * Returns at once. The result arrives through the listener: onAdLoaded sets isLoaded, and
		 * onAdFailedToLoad clears it if the banner is hidden.
		 */
		public void load()
		{
			adView.loadAd(adRequest);
		}

		/**
		 * Destroys the current view and builds a fresh AdView with the same size, unit id and
		 * listener, then starts loading it. isLoaded stays false until the new view reports
		 * onAdLoaded.
		 */
		public void reload(final CoronaActivity activity) {
			adView.destroy();
			isLoaded = false;
			adView = new AdView(activity);
			adView.setAdSize(size);
			adView.setAdUnitId(unitId);
			adView.setAdListener(getAdListener());

			load();
		}

		public void show(CoronaActivity activity, int logicalVerticalCenter, int fadeTime)
		{
			// When not loaded, this reports onAdFailedToShow and starts another load. Lua must
			// call showBanner again after onAdLoaded.
			if (!isLoaded) {
				// ロードが完了してないときは表示できない
				Log.d(LOG_NAME, String.format("\u30ed\u30fc\u30c9\u304c\u5b8c\u4e86\u3057\u3066\u3044\u307e\u305b\u3093: %s", unitId));

				Map<String, Object> event = new HashMap<>();
				event.put("phase", "onAdFailedToShow");
				event.put("unitId", unitId);

				dispatchEvent(event, fListener);

				load();
			}
			else {
				// onAdShown is sent for any loaded ad, before isShown is checked.
				Map<String, Object> event = new HashMap<>();
				event.put("phase", "onAdShown");
				event.put("unitId", unitId);
				dispatchEvent(event, fListener);

				if(isShown) {
					// 二度表示はできない
					Log.d(LOG_NAME, String.format("\u8868\u793a\u6e08\u307f\u3067\u3059: %s", unitId));
				}
				else {
					isShown = true;
					DisplayMetrics displayMetrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					int deviceHeight = displayMetrics.heightPixels;

					int topMargin;
					FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

					if (size == AdSize.MEDIUM_RECTANGLE) {
						// adViewの幅は300dip、高さは250dipとする
						// logicalVerticalCenter を logicalDisplayHeight に変換して topMargin を作る
						// このとき現状の端末の高さに合わせるため、適宜デバイスごとの画素数に変換する
						int adViewHeightInDevice = (int)(125.0f* displayMetrics.density);

						// Example: logicalVerticalCenter 568, logicalDisplayHeight 1136,
						// deviceHeight 1920, density 3. Then 568*1920/1136 = 960, and 960-375
						// gives a topMargin of 585. The multiplication happens first, so integer
						// division truncates only once.
						topMargin = logicalVerticalCenter * deviceHeight / logicalDisplayHeight - adViewHeightInDevice;
						adParams.topMargin = topMargin;
						adParams.gravity = Gravity.CENTER_HORIZONTAL;

						Log.d(LOG_NAME, String.format("topMargin: %d, logicalTop: %d, logicalDisplayHeight: %d, deviceHeight: %d", topMargin, logicalVerticalCenter, logicalDisplayHeight, deviceHeight));
					}
					else {
						// BANNER と SMART_BANNER は左右中央で上下どちらかに寄せる
						// logicalVerticalCenter == 0 を上寄せと解釈する
						if (size == AdSize.BANNER || size == AdSize.SMART_BANNER) {
							// showBanner passes 0 only for "top"; any other positionY string
							// arrives as 1 and pins the banner to the bottom.
							adParams.gravity = Gravity.CENTER_HORIZONTAL | (logicalVerticalCenter == 0 ? Gravity.TOP : Gravity.BOTTOM);
						}
					}
					activity.getOverlayView().addView(adView, adParams);

					// The duration is in milliseconds; 0 adds the view with no fade.
					if (fadeTime != 0) {
						AlphaAnimation animation = new AlphaAnimation(0, 1);
						animation.setDuration(fadeTime);
						adView.startAnimation(animation);
					}
				}
			}
		}

		public void hide(final CoronaActivity activity, int fadeTime)
		{
			// A call does nothing except log unless the banner is shown and not already fading
			// out.
			if(!isShown) {
				// 表示していないものは削除できない
				Log.d(LOG_NAME, String.format("\u8868\u793a\u3057\u3066\u3044\u306a\u3044\u306e\u306b\u524a\u9664\u3057\u3088\u3046\u3068\u3057\u307e\u3057\u305f: %s", unitId));
			}
			else if(isFadingOut) {
				// 非表示中に二度非表示は出来ない
				Log.d(LOG_NAME, String.format("\u975e\u8868\u793a\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3\u4e2d\u3067\u3059: %s", unitId));
			}
			else {
				if (fadeTime != 0) {
					AlphaAnimation animation = new AlphaAnimation(1, 0);
					animation.setDuration(fadeTime);
					Animation.AnimationListener animationListener = new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// Set when the animation starts, so another hide during the fade is
							// refused.
							isFadingOut = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Same teardown as the instant path: flags cleared, onAdHidden sent,
							// the view removed from the overlay, then reloaded.
							isShown = false;
							isFadingOut = false;
							Map<String, Object> event = new HashMap<>();
							event.put("phase", "onAdHidden");
							event.put("unitId", unitId);
							dispatchEvent(event, fListener);
							activity.getOverlayView().removeView(adView);
							// reload destroys the view that was just detached and loads a new one,
							// so showing this unit again needs a fresh onAdLoaded first.
							reload(activity);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					};
					animation.setAnimationListener(animationListener);
					adView.startAnimation(animation);
				}
				else {
					isShown = false;
					isFadingOut = false;
					Map<String, Object> event = new HashMap<>();
					event.put("phase", "onAdHidden");
					event.put("unitId", unitId);
					dispatchEvent(event, fListener);
					activity.getOverlayView().removeView(adView);
					reload(activity);
				}
			}
		}

		public boolean isLoaded()
		{
			return isLoaded;
		}
	}
	// </editor-fold>

	// <editor-fold desc="クラス/wasabi/loadBanner">
	// * `wasabi.loadBanner({unitId:string, size:string})`
	// params:
	//	- unitId: 広告ユニット
	//	- size: サイズ
	/* 関数 */
	private class LoadBanner implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "loadBanner";
		}

		@Override
		public int invoke(LuaState L) {
			int index = 1;

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			// With no activity, this returns before reading arguments, so invalid arguments raise
			// no error.
			if (activity == null) {
				return 0;
			}

			L.getField(index, "unitId");
			// unitId and size must both be strings. A Lua error is raised on the calling side
			// before any UI work is posted.
			final String unitId = L.checkString(-1);
			L.pop(1);

			L.getField(index, "size");
			final String sizeString = L.checkString(-1);
			L.pop(1);

			// サイズ種別
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

					if (activity != null) {
						AdSize size;

						// Only "rectangle", "banner" and "smart_banner" are accepted. Any other
						// string is logged, and no BannerAd is created and no event is sent.
						switch(sizeString) {
							case "rectangle":
								size = AdSize.MEDIUM_RECTANGLE;
								break;
							case "banner":
								size = AdSize.BANNER;
								break;
							case "smart_banner":
								size = AdSize.SMART_BANNER;
								break;
							default:
								Log.d(LOG_NAME, String.format("\u672a\u5b9a\u7fa9\u306e\u30b5\u30a4\u30ba\u3067\u3059: %s", sizeString));
								return; // runnable を抜ける
						}
						Log.d(LOG_NAME, String.format("will load: %s", unitId));
						BannerAd ad = new BannerAd(unitId, activity, size);
						// The new view starts loading before it replaces any earlier entry for
						// this unit id.
						ad.load();
						// Loading again with the same unitId replaces the map entry; the previous
						// BannerAd's view is removed and destroyed.
						BannerAd previous = adList.put(unitId, ad);
						if (previous != null) {
							activity.getOverlayView().removeView(previous.adView);
							previous.adView.destroy();
						}
					}
				}
			});

			return 0;
		}
	}
	// </editor-fold>

	// <editor-fold desc="クラス/wasabi/showBanner">
	// * `wasabi.showBanner({unitId:string, positionY, [fadeTime]})`
	// params:
	//	- unitId: 広告ユニット
	//	- positionY: バナーは "top" / "bottom"、レクタングルは縦位置の数値
	//	- fadeTime: フェードイン時間
	/* 関数 */
	private class ShowBanner implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "showBanner";
		}

		@Override
		public int invoke(LuaState L) {
			int index = 1;

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			if (activity == null) {
				return 0;
			}

			L.getField(index, "unitId");
			final String unitId = L.checkString(-1);
			L.pop(1);
			// The lookup happens immediately, not on the UI thread. If loadBanner's runnable has
			// not run yet, there is no entry and this call only logs.
			final BannerAd ad = adList.get(unitId);

			if (ad == null)
			{
				Log.d(LOG_NAME, String.format("\u521d\u671f\u5316\u3055\u308c\u3066\u3044\u307e\u305b\u3093: %s", unitId));
				return 0;
			}

			// 2項目の値
			final int verticalCenter;
			// How positionY is read depends on the size stored in the BannerAd: a string for
			// banners, or an integer logical center for rectangles.
			if (ad.size == AdSize.BANNER || ad.size == AdSize.SMART_BANNER) {
				L.getField(index, "positionY");
				String positionY = L.checkString(-1);
				L.pop(1);

				switch (positionY){
					case "top":
						verticalCenter = 0;
						break;
					case "bottom":
						verticalCenter = 1;
						break;
					default:
						verticalCenter = 1;
						break;
				}
			}
			else if(ad.size == AdSize.MEDIUM_RECTANGLE) {
				// これはかならず数字がくる
				L.getField(index, "positionY");
				// In the same logical units as contentHeight; checkInteger raises a Lua error if
				// it is missing.
				verticalCenter = L.checkInteger(-1);
				L.pop(1);
			}
			else {
				verticalCenter = 0;
			}

			// 最後の項目
			L.getField(index, "fadeTime");
			// Optional; absent or nil gives 0, which shows the view without animation.
			final int fadeTime = L.isNoneOrNil(-1) ? 0 : L.checkInteger(-1);
			L.pop(1);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

					if(activity != null) {
						// show adds views and starts animations, so it runs here on the UI thread.
						ad.show(activity, verticalCenter, fadeTime);
					}
				}
			});

			return 0;
		}
	}
	// </editor-fold>

	// <editor-fold desc="クラス/wasabi/hideBanner">
	// * `wasabi.hideBanner({unitId:string, [fadeTime]})`
	// params:
	//	- unitId: 広告ユニット
	//	- fadeTime: フェードアウト時間
	/* 関数 */
	private class HideBanner implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "hideBanner";
		}

		@Override
		public int invoke(LuaState L) {
			int index = 1;
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			if (activity == null) {
				return 0;
			}

			L.getField(index, "unitId");
			final String unitId = L.checkString(-1);
			L.pop(1);

			// 2項目
			L.getField(index, "fadeTime");
			final int fadeTime = L.isNoneOrNil(-1) ? 0 : L.checkInteger(-1);
			L.pop(1);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

					if (activity != null) {
						// Unlike showBanner, the lookup happens on the UI thread, after any
						// loadBanner runnable posted earlier has run.
						final BannerAd ad = adList.get(unitId);

						if (ad == null) {
							// An unknown unit id logs a warning and sends no event.
							Log.w(LOG_NAME, String.format("unitId: %s \u306f\u7528\u610f\u3055\u308c\u3066\u3044\u307e\u305b\u3093", unitId));
						} else {
							ad.hide(activity, fadeTime);
						}
					}
				}
			});

			return 0;
		}
	}
	// </editor-fold>

	// <editor-fold desc="クラス/wasabi/isBannerLoaded">
	// * `wasabi.isBannerLoaded({unitId:string})`
	// params:
	//	- unitId: 広告ユニット
	/* 関数 */
	private class IsBannerLoaded implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "isBannerLoaded";
		}

		@Override
		public int invoke(LuaState L) {
			int index = 1;

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			if (activity == null) {
				// Always pushes one boolean. It is false with no activity or an unknown unit id;
				// otherwise it is the ad's current isLoaded.
				L.pushBoolean(false);
			}
			else {
				L.getField(index, "unitId");
				final String unitId = L.checkString(-1);
				L.pop(1);

				final BannerAd ad = adList.get(unitId);

				if (ad == null) {
					Log.d(LOG_NAME, String.format("\u521d\u671f\u5316\u3055\u308c\u3066\u3044\u307e\u305b\u3093: %s", unitId));
					L.pushBoolean(false);
				}
				else {
					// This follows the latest load callback and is false after a hide until the
					// reloaded view reports onAdLoaded.
					L.pushBoolean(ad.isLoaded());
				}
			}

			return 1;
		}
	}
	// </editor-fold>
}
