/*
 * Delivers a map of values to a stored Lua listener as a named Corona event. dispatchEvent queues
 * a task on the runtime's task dispatcher, and the event table is built and dispatched when the
 * runtime executes that task. clear() sets the listener reference to -1 for later dispatches.
 */
package plugin.adfully;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;

class EventDispatcher {
  /**
   * Lua registry reference to the listener function; it is -1 when no listener was given, or after
   * clear().
   */
  private int listener;
  private String eventName;
  
  EventDispatcher(int listener, String eventName) {
    this.listener = listener;
    this.eventName = eventName;
  }

  void dispatchEvent(final Map<String, Object> event) {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    // No activity means there is no runtime to deliver the event to
    if(activity == null) {
      return;
    }
    activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
      @Override
      public void executeUsing(CoronaRuntime runtime) {
        LuaState L = runtime.getLuaState();
        CoronaLua.newEvent(L, eventName);
        
        // parameters
        for(Map.Entry<String, Object> e: event.entrySet()) {
          // Only String and JavaFunction values become table fields; values of other types are
          // skipped.
          if(e.getValue() instanceof String) {
            L.pushString((String)e.getValue());
            // Index -2 is the event table, just below the pushed value; setField pops that value.
            L.setField(-2, e.getKey());
          }else if(e.getValue() instanceof JavaFunction) {
            L.pushJavaFunction((JavaFunction)e.getValue());
            L.setField(-2, e.getKey());
          }
          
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
  
  void clear() {
    listener = -1;
  }
}
