// Stand-in for JNLua's JavaFunction (JNLua itself is not served by any registry here).
package com.naef.jnlua;

/**
 * A Java function that Lua can call. It finds its arguments at stack indexes 1..n and returns how
 * many values, from the top of the stack, go back to Lua.
 */
public interface JavaFunction {
	int invoke(LuaState luaState);
}
