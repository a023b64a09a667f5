// Stand-in for JNLua's NamedJavaFunction (JNLua itself is not served by any registry here).
package com.naef.jnlua;

/**
 * A Java function with the name it is registered under in a library table.
 */
public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
