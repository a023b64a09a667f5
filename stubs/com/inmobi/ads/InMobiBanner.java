// Stand-in for the InMobi SDK's InMobiBanner (the ad service can't be reached here): a plain
// coloured view whose loads succeed on the main looper once the SDK is initialised, and that loads
// again on its refresh interval while it is attached.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

/**
 * Loads here send no request and show no creative: the outcome rests only on
 * InMobiSdk.isInitialized for the context passed to load, whereas the real SDK fetches and renders
 * an ad from InMobi's servers.
 */
public class InMobiBanner extends FrameLayout {
	public enum AnimationType {
		ANIMATION_ALPHA
	}

	public interface BannerAdListener {
		void onAdLoadSucceeded(InMobiBanner banner);

		void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

		void onAdDisplayed(InMobiBanner banner);

		void onAdDismissed(InMobiBanner banner);

		void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

		void onUserLeftApplication(InMobiBanner banner);

		void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long placementId;
	private BannerAdListener listener;
	private boolean isAutoRefreshEnabled = false;
	private int refreshIntervalSeconds = 60;
	private AnimationType animationType;
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			load(getContext());
			handler.postDelayed(this, refreshIntervalSeconds * 1000L);
		}
	};

	public InMobiBanner(Context context, long placementId) {
		super(context);
		this.placementId = placementId;
		setBackgroundColor(Color.rgb(0, 150, 136));
	}

	public void setEnableAutoRefresh(boolean enabled) {
		isAutoRefreshEnabled = enabled;
	}

	public void setRefreshInterval(int seconds) {
		refreshIntervalSeconds = seconds;
	}

	public void setListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setAnimationType(AnimationType animationType) {
		this.animationType = animationType;
	}

	public void load(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (InMobiSdk.isInitialized(context)) {
					listener.onAdLoadSucceeded(InMobiBanner.this);
				} else {
					listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus(
							InMobiAdRequestStatus.StatusCode.SDK_NOT_INITIALIZED, "placement " + placementId + ": InMobiSdk.init has not run"));
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (animationType == AnimationType.ANIMATION_ALPHA) {
			setAlpha(0f);
			animate().alpha(1f);
		}
		if (isAutoRefreshEnabled) {
			handler.postDelayed(refresh, refreshIntervalSeconds * 1000L);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(refresh);
		super.onDetachedFromWindow();
	}
}
