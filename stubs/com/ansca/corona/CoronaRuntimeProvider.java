// Stand-in for the Corona engine's CoronaRuntimeProvider (the engine is not rebuilt here).
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the runtimes of the live activities.
 */
public class CoronaRuntimeProvider {
	static final List<CoronaRuntime> runtimes = new ArrayList<>();

	public static List<CoronaRuntime> getAllCoronaRuntimes() {
		return new ArrayList<>(runtimes);
	}
}
