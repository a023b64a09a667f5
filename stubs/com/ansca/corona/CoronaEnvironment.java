// Stand-in for the Corona engine's CoronaEnvironment (the engine is not rebuilt here).
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

/**
 * The running activity and the listeners of its runtime's lifecycle.
 */
public class CoronaEnvironment {
	static CoronaActivity activity;
	static final List<CoronaRuntimeListener> listeners = new ArrayList<>();

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}
}
