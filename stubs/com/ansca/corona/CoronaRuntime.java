// Stand-in for the Corona engine's CoronaRuntime (the engine is not rebuilt here).
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * One Lua state and its task queue. Its Lua loads a plugin with require "plugin.x" by running
 * plugin.x.LuaLoader, and has a Runtime object that dispatches events to the listeners added to it.
 */
public class CoronaRuntime {
	private static final String RUNTIME_LUA =
		"table.insert(package.searchers, ...)\n" +
		"local listeners = {}\n" +
		"Runtime = {}\n" +
		"function Runtime:addEventListener(name, listener)\n" +
		"  listeners[name] = listeners[name] or {}\n" +
		"  table.insert(listeners[name], listener)\n" +
		"end\n" +
		"function Runtime:dispatchEvent(event)\n" +
		"  for _, listener in ipairs(listeners[event.name] or {}) do\n" +
		"    if type(listener) == 'function' then listener(event) else listener[event.name](listener, event) end\n" +
		"  end\n" +
		"end\n";

	private final LuaState luaState = new LuaState();
	private final CoronaRuntimeTaskDispatcher taskDispatcher = new CoronaRuntimeTaskDispatcher(this);

	CoronaRuntime() {
		luaState.load(RUNTIME_LUA, "=runtime");
		luaState.pushJavaFunction(new JavaFunction() {
			// package.searchers entry: require "plugin.x" -> new plugin.x.LuaLoader().invoke(L)
			@Override
			public int invoke(LuaState L) {
				final String name = L.checkString(1);
				final Class<?> loaderClass;
				try {
					loaderClass = Class.forName(name + ".LuaLoader", true, CoronaRuntime.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					L.pushString("\n\tno class '" + name + ".LuaLoader'");
					return 1;
				}
				L.pushJavaFunction(new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						try {
							return ((JavaFunction) loaderClass.getDeclaredConstructor().newInstance()).invoke(L);
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					}
				});
				return 1;
			}
		});
		luaState.call(1, 0);
	}

	public LuaState getLuaState() {
		return luaState;
	}

	public CoronaRuntimeTaskDispatcher getTaskDispatcher() {
		return taskDispatcher;
	}
}
