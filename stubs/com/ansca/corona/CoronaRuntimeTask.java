// Stand-in for the Corona engine's CoronaRuntimeTask (the engine is not rebuilt here).
package com.ansca.corona;

/**
 * Work that must run on the runtime's thread, where the Lua state may be touched.
 */
public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
