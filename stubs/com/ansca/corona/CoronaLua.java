// Stand-in for the Corona engine's CoronaLua helpers (the engine is not rebuilt here).
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/**
 * Events and listener references in a runtime's Lua state.
 */
public class CoronaLua {
	/** Pushes a new event table {name = name}. */
	public static void newEvent(LuaState L, String name) {
		L.newTable();
		L.pushString(name);
		L.setField(-2, "name");
	}

	/** A function, or a table with a function under the event name. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		if (L.isFunction(index)) {
			return true;
		}
		if (!L.isTable(index)) {
			return false;
		}
		L.getField(index, eventName);
		boolean isListener = L.isFunction(-1);
		L.pop(1);
		return isListener;
	}

	/** Keeps the value at index in the registry and returns its reference. */
	public static int newRef(LuaState L, int index) {
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	public static void deleteRef(LuaState L, int ref) {
		if (ref != -1) {
			L.unref(LuaState.REGISTRYINDEX, ref);
		}
	}

	/**
	 * Pops the event on top and calls the listener kept under ref with it: a function directly, a
	 * table through its method of the event's name. With no listener the event is only popped.
	 */
	public static void dispatchEvent(LuaState L, int ref, int nresults) {
		L.rawGet(LuaState.REGISTRYINDEX, ref);
		if (L.isFunction(-1)) {
			L.pushValue(-2);
			L.call(1, nresults);
		} else if (L.isTable(-1)) {
			L.getField(-2, "name");
			String name = L.toString(-1);
			L.pop(1);
			L.getField(-1, name);
			L.pushValue(-2);
			L.pushValue(-4);
			L.call(2, nresults);
			L.remove(-(nresults + 1));
		} else {
			L.pop(1);
		}
		L.remove(-(nresults + 1));
	}
}
