// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher (the engine is not rebuilt here).
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

/**
 * Queues tasks for one runtime. The main looper is this stand-in's runtime thread, so a task runs
 * there, after the code that sent it.
 */
public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;
	private final Handler handler = new Handler(Looper.getMainLooper());

	CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public void send(final CoronaRuntimeTask task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
