// Stand-in for JNLua's LuaState: a JNLua-style stack API that hands the Lua work to LuaJ, since no
// registry serves JNLua here.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * A Lua state with the standard libraries. Index 1 is the bottom of the current call's frame and
 * negative indexes count from the top. A Java function called from Lua gets a frame of its own
 * holding its arguments, and returns its top values.
 */
public class LuaState {
	/** Pseudo-index of the registry, where references are kept. */
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private final List<LuaValue> stack = new ArrayList<>();
	private int base = 0;
	private String functionName = "?";

	// -- Stack positions

	private int position(int index) {
		return index > 0 ? base + index - 1 : stack.size() + index;
	}

	private LuaValue value(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int position = position(index);
		return position >= base && position < stack.size() ? stack.get(position) : LuaValue.NIL;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			popValue();
		}
	}

	public void remove(int index) {
		stack.remove(position(index));
	}

	public void pushValue(int index) {
		push(value(index));
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void pushJavaFunction(JavaFunction function) {
		push(wrap(function, function instanceof NamedJavaFunction ? ((NamedJavaFunction) function).getName() : "?"));
	}

	public void newTable() {
		push(new LuaTable());
	}

	// -- Tests and conversions

	public boolean isNoneOrNil(int index) {
		return value(index).isnil();
	}

	public boolean isNumber(int index) {
		return value(index).isnumber();
	}

	public boolean isBoolean(int index) {
		return value(index).isboolean();
	}

	public boolean isFunction(int index) {
		return value(index).isfunction();
	}

	public boolean isTable(int index) {
		return value(index).istable();
	}

	/** Strings and numbers as a string; null for any other value. */
	public String toString(int index) {
		LuaValue value = value(index);
		return value.isstring() ? value.tojstring() : null;
	}

	// -- Argument checks: a failed check raises a Lua error

	private LuaError argumentError(int index, String expected) {
		return new LuaError(String.format("bad argument #%d to '%s' (%s expected, got %s)", index, functionName, expected, value(index).typename()));
	}

	public int checkInteger(int index) {
		return (int) checkNumber(index);
	}

	public double checkNumber(int index) {
		if (!value(index).isnumber()) {
			throw argumentError(index, "number");
		}
		return value(index).checkdouble();
	}

	public String checkString(int index) {
		if (!value(index).isstring()) {
			throw argumentError(index, "string");
		}
		return value(index).tojstring();
	}

	public boolean checkBoolean(int index) {
		if (!value(index).isboolean()) {
			throw argumentError(index, "boolean");
		}
		return value(index).toboolean();
	}

	// -- Tables, globals and the registry

	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	/** Sets t[key] to the value on top, which is popped; t is at index, counted before the pop. */
	public void setField(int index, String key) {
		LuaValue table = value(index);
		table.set(key, popValue());
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	/** Pops the value on top into the table at index and returns its reference. */
	public int ref(int index) {
		// A nil on top still gets a new slot and number here, unlike Lua's luaL_ref, which returns
		// -1 for nil.
		LuaValue table = value(index);
		int ref = table.length() + 1;
		while (!table.get(ref).isnil()) {
			ref++;
		}
		table.set(ref, popValue());
		return ref;
	}

	public void unref(int index, int ref) {
		value(index).set(ref, LuaValue.NIL);
	}

	public void rawGet(int index, int key) {
		push(value(index).rawget(key));
	}

	/**
	 * Fills a table with the functions, stores it in package.loaded under the name and pushes it.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable library = new LuaTable();
		for (NamedJavaFunction function : functions) {
			library.set(function.getName(), wrap(function, function.getName()));
		}
		globals.get("package").get("loaded").set(moduleName, library);
		push(library);
	}

	// -- Loading and calling

	/** Compiles a chunk and pushes it as a function. */
	public void load(String chunk, String chunkName) {
		push(globals.load(chunk, chunkName));
	}

	/**
	 * Calls the function below the nargs arguments on top, popping both, and pushes nresults
	 * results (all of them for a negative count).
	 */
	public void call(int nargs, int nresults) {
		LuaValue[] args = new LuaValue[nargs];
		for (int i = nargs - 1; i >= 0; i--) {
			args[i] = popValue();
		}
		// A Lua error leaves here as LuaJ's LuaError, where JNLua raises its LuaRuntimeException.
		Varargs results = popValue().invoke(args);
		int count = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
	}

	/** Makes a Lua function that runs a Java function in a frame of its own. */
	private LuaValue wrap(final JavaFunction function, final String registeredName) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int callerBase = base;
				String callerName = functionName;
				base = stack.size();
				functionName = registeredName;
				try {
					for (int i = 1; i <= args.narg(); i++) {
						push(args.arg(i));
					}
					int count = function.invoke(LuaState.this);
					LuaValue[] results = stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]);
					return LuaValue.varargsOf(results);
				} finally {
					stack.subList(base, stack.size()).clear();
					base = callerBase;
					functionName = callerName;
				}
			}
		};
	}
}
