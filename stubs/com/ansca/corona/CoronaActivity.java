// Stand-in for the Corona engine's CoronaActivity (the engine is not rebuilt here): an activity with
// an overlay for native views, one runtime, and the lifecycle the plugins listen to.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CoronaActivity extends Activity {
	/** Receives the results of activities that were started for a result. */
	public interface OnActivityResultHandler {
		void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
	}

	/** Receives the results of permission requests. */
	public interface OnRequestPermissionsResultHandler {
		void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions, int[] grantResults);
	}

	private FrameLayout overlayView;
	private CoronaRuntime runtime;
	private boolean isStarted = false;
	private boolean isPaused = false;
	private final List<OnActivityResultHandler> activityResultHandlers = new ArrayList<>();
	private final List<OnRequestPermissionsResultHandler> permissionsResultHandlers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlayView = new FrameLayout(this);
		setContentView(overlayView);
		runtime = new CoronaRuntime();
		CoronaRuntimeProvider.runtimes.add(runtime);
		CoronaEnvironment.activity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isStarted) {
			isStarted = true;
			for (CoronaRuntimeListener listener : listeners()) {
				listener.onStarted(runtime);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		for (CoronaRuntimeListener listener : listeners()) {
			listener.onSuspended(runtime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPaused) {
			isPaused = false;
			for (CoronaRuntimeListener listener : listeners()) {
				listener.onResumed(runtime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : listeners()) {
			listener.onExiting(runtime);
		}
		CoronaEnvironment.listeners.clear();
		CoronaEnvironment.activity = null;
		CoronaRuntimeProvider.runtimes.remove(runtime);
		super.onDestroy();
	}

	private List<CoronaRuntimeListener> listeners() {
		return new ArrayList<>(CoronaEnvironment.listeners);
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return runtime.getTaskDispatcher();
	}

	/** Keeps the handler and returns the request code it was given. */
	public int registerActivityResultHandler(OnActivityResultHandler handler) {
		activityResultHandlers.add(handler);
		return activityResultHandlers.size();
	}

	/** Keeps the handler and returns the request code it was given. */
	public int registerRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler) {
		permissionsResultHandlers.add(handler);
		return permissionsResultHandlers.size();
	}

	// The SDKs behind the handlers ask with request codes of their own, so every handler gets every
	// result.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (OnActivityResultHandler handler : activityResultHandlers) {
			handler.onHandleActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (OnRequestPermissionsResultHandler handler : permissionsResultHandlers) {
			handler.onHandleRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}
}
