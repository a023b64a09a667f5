// Stand-in for the Corona engine's CoronaRuntimeListener (the engine is not rebuilt here).
package com.ansca.corona;

/**
 * Receives the runtime's lifecycle, as the plugins use it.
 */
public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
