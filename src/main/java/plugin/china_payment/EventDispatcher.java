package plugin.china_payment;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.util.Map;

/**
 * Delivers Payment's events to one Lua listener reference, always on the Corona runtime thread.
 */
class EventDispatcher {
  /**
   * The Lua registry reference from LuaLoader.Init, or -1 when init was given no listener.
   */
  private int listener;
  private String eventName;

  EventDispatcher(int listener, String eventName) {
    this.listener = listener;
    this.eventName = eventName;
  }

  void dispatchEvent(final Map<String, String> event) {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    // No activity means there is no runtime to deliver the event to
    if(activity == null) {
      return;
    }
    // The task runs later on the runtime thread and reads the map there, so the caller must not
    // change the map after this call.
    activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
      @Override
      public void executeUsing(CoronaRuntime runtime) {
        LuaState L = runtime.getLuaState();
        // The fields below go into this new event table, which sits at -2 under each pushed value.
        CoronaLua.newEvent(L, eventName);

        // parameters
        for(Map.Entry<String, String> e: event.entrySet()) {
          L.pushString(e.getValue());
          L.setField(-2, e.getKey());
        }

        // Dispatch the Lua event
        try {
          CoronaLua.dispatchEvent(L, listener, 0);
        } catch (Exception ignored) {
          Log.d(eventName, "Event dispatcher error");
          ignored.printStackTrace();
        }
      }
    });
  }
}
