// Stand-in for the Corona engine's NotificationRegistrationTask (the engine is not rebuilt here).
package com.ansca.corona.events;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

/**
 * Tells the game of a push token: Runtime's "notification" listeners get
 * {name = "notification", type = "remoteRegistration", token = token}.
 */
public class NotificationRegistrationTask implements CoronaRuntimeTask {
	private final String token;

	public NotificationRegistrationTask(String token) {
		this.token = token;
	}

	@Override
	public void executeUsing(CoronaRuntime runtime) {
		LuaState L = runtime.getLuaState();
		L.getGlobal("Runtime");
		L.getField(-1, "dispatchEvent");
		L.pushValue(-2);
		CoronaLua.newEvent(L, "notification");
		L.pushString("remoteRegistration");
		L.setField(-2, "type");
		L.pushString(token);
		L.setField(-2, "token");
		L.call(2, 0);
		L.pop(1);
	}
}
