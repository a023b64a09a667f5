/*
 * Exposes a Lua library whose functions forward analytics calls to TyrantdbGameTracker. invoke
 * registers six functions under the name Lua passes in. Each function reads its arguments on the
 * Lua thread into final locals, then posts a Runnable to the activity's UI thread that calls the
 * tracker. The loader also follows the Corona runtime lifecycle, reporting suspend and exit as
 * onStop and resume as onResume. fListener is the only shared state: init sets it, and it is used
 * when init's completion event goes back through dispatchEvent, which queues it on the runtime
 * task dispatcher.
 */
package plugin.tapdb;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.HashMap;
import java.util.Map;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
  private static final String EVENT_NAME = "plugin.tapdb";
  /**
   * Registry reference to the Lua listener passed to init; -1 means none is held. It is written by
   * init and onExiting, and read when the init event is dispatched.
   */
  private int fListener = -1;
  
  public LuaLoader() {
    // Registering here means the lifecycle callbacks below are received once the loader has been
    // constructed.
    CoronaEnvironment.addRuntimeListener(this);
  }
  
  @Override
  public int invoke(LuaState L) {
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
      new Init(),
      new SetUser(),
      new OnChargeRequest(),
      new OnChargeSuccess(),
      new OnChargeFail(),
      new OnChargeOnlySuccess()
    };
    // Lua's require passes the module name as argument 1, so the functions are registered under
    // whatever name the script required.
    String libName = L.toString( 1 );
    L.register(libName, luaFunctions);
    // The single result is the library table that register leaves on the stack, which becomes the
    // value require returns.
    return 1;
  }
  
  @Override
  public void onLoaded(CoronaRuntime runtime) {
    
  }
  
  @Override
  public void onStarted(CoronaRuntime runtime) {
    
  }
  
  @Override
  public void onSuspended(CoronaRuntime runtime) {
    // Without an activity there is nothing to attach the stop to, so the tracker call is skipped.
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(null != activity) {
      TyrantdbGameTracker.onStop(activity);
    }
  }
  
  @Override
  public void onResumed(CoronaRuntime runtime) {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(null != activity) {
      TyrantdbGameTracker.onResume(activity);
    }
  }
  
  @Override
  public void onExiting(CoronaRuntime runtime) {
    // Releases the listener ref while the Lua state is still available and resets the field, so a
    // later init starts with no listener held.
    CoronaLua.deleteRef(runtime.getLuaState(), fListener);
    fListener = -1;
    
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(null != activity) {
      // Exit is reported to the tracker as a stop, the same as a suspend.
      TyrantdbGameTracker.onStop(activity);
    }
  }
  
  /**
   * Builds and fires a Corona event on the runtime's own thread. The task is queued on the task
   * dispatcher; when it runs, newEvent pushes a table named plugin.tapdb, and each String or
   * JavaFunction entry is copied in as a field, while values of other types are dropped. For
   * {phase = "init"} the listener receives {name = "plugin.tapdb", phase = "init"}. Nothing is
   * sent when no activity exists.
   */
  public void dispatchEvent(final Map<String, Object> event, final int listener) {
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(null != activity) {
      activity.getRuntimeTaskDispatcher().send( new CoronaRuntimeTask() {
        @Override
        public void executeUsing(CoronaRuntime runtime) {
          LuaState L = runtime.getLuaState();
          
          CoronaLua.newEvent(L, EVENT_NAME);
          
          for (Map.Entry<String, Object> row : event.entrySet()) {
            if(row.getValue() instanceof String) {
              L.pushString((String)row.getValue());
              // setField(-2) stores the value just pushed into the event table beneath it and pops
              // that value, leaving the table on top for the next entry.
              L.setField(-2, row.getKey());
            } else if(row.getValue() instanceof JavaFunction) {
              L.pushJavaFunction((JavaFunction)row.getValue());
              L.setField(-2, row.getKey());
            }
          }
          // An error thrown by the listener is logged with its stack trace and not rethrown.
          try {
            CoronaLua.dispatchEvent(L, listener, 0);
          } catch (Exception ignored) {
            Log.d(EVENT_NAME, "Event dispatcher error");
            ignored.printStackTrace();
          }
        }
      });
    }
  }
  
  @SuppressWarnings("unused")
  private class Init implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }
    @Override
    public int invoke(LuaState L) {
      int listenerIndex = 1;
      if ( CoronaLua.isListener( L, listenerIndex, EVENT_NAME ) ) {
        // A ref is stored only when argument 1 is a listener, so fListener stays at its previous
        // value otherwise; a previous ref is released before it is replaced.
        CoronaLua.deleteRef( L, fListener );
        fListener = CoronaLua.newRef( L, listenerIndex );
      }
      // Argument 2 is an options table. appId and channel are required strings, and checkString
      // raises a Lua error if either is missing; gameVersion may be nil and becomes null, and
      // requestPermission defaults to false.
      int argNum = 2;
      L.getField(argNum, "appId");
      final String appId = L.checkString(-1);
      L.pop(1);
      L.getField(argNum, "channel");
      final String channel = L.checkString(-1);
      L.pop(1);
      L.getField(argNum, "gameVersion");
      final String gameVersion= L.isNoneOrNil(-1) ? null : L.checkString(-1);
      L.pop(1);
      L.getField(argNum, "requestPermission");
      final boolean requestPermission = L.isNoneOrNil(-1) ? false : L.checkBoolean(-1);
      L.pop(1);
      
      // All fields are read before posting, so the runnable touches no LuaState and uses only the
      // final copies.
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(null != activity) {
        Runnable runnableActivity = new Runnable() {
          public void run() {
            // The activity is fetched again because it may be gone by the time the UI thread runs
            // this.
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(null != activity) {
              // The handler is registered before init, so permission results that arrive after
              // init has been called are forwarded to the tracker.
              activity.registerRequestPermissionsResultHandler(new CoronaActivity.OnRequestPermissionsResultHandler() {
                @Override
                public void onHandleRequestPermissionsResult(CoronaActivity coronaActivity, int requestCode, String[] permissions, int[] grantResults) {
                  TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
              });
              TyrantdbGameTracker.init(activity, appId, channel, gameVersion, requestPermission);
              Map<String, Object> event = new HashMap<String, Object>();
              event.put("phase", "init");
              // fListener is read when this runs, not when init was called, and the event reaches
              // Lua through dispatchEvent's task queue.
              dispatchEvent(event, fListener);
            }
          }
        };
        activity.runOnUiThread( runnableActivity );      
      }
      // No values are returned to Lua; the call returns before the tracker is initialized on the
      // UI thread.
      return 0;
    }
  }
  
  @SuppressWarnings("unused")
  private class SetUser implements NamedJavaFunction {
    @Override
    public String getName() {
      return "setUser";
    }
    @Override
    public int invoke(LuaState L) {
      int argNum = 1;
      // Argument 1 is a table whose userId may be a number or a string; other types make
      // checkString raise a Lua error.
      L.getField(argNum, "userId");
      final String userId;
      if (L.isNumber(-1)) {
        // Numeric ids are sent as Lua writes them, so 42 becomes "42".
        userId = L.toString(-1);
      } else {
        userId = L.checkString(-1);
      }  
      L.pop(1);
      
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(null != activity) {
        Runnable runnableActivity = new Runnable() {
          public void run() {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(null != activity) {
              // Only the id comes from Lua; the user type, the sex and the last two arguments are
              // fixed here.
              TyrantdbGameTracker.setUser(userId, TyrantdbGameTracker.TGTUserType.TGTTypeAnonymous, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, null);
            }
          }
        };
        activity.runOnUiThread( runnableActivity );      
      }
      return 0;
    }
  }
  
  @SuppressWarnings("unused")
  private class OnChargeRequest implements NamedJavaFunction {
    @Override
    public String getName() {
      return "onChargeRequest";
    }
    @Override
    public int invoke(LuaState L) {
      int argNum = 1;
      // orderId is required; product, currencyType and payment may be nil and are passed as null.
      L.getField(argNum, "orderId");
      final String orderId = L.checkString(-1);
      L.pop(1);
      L.getField(argNum, "product");
      final String product = L.isNoneOrNil(-1) ? null : L.checkString(-1);  
      L.pop(1);
      L.getField(argNum, "amount");
      // amount is required, and the Lua number is cast to long, truncating toward zero: 9.99
      // becomes 9 and -1.5 becomes -1.
      final long amount = (long) L.checkNumber(-1);
      L.pop(1);
      L.getField(argNum, "currencyType");
      final String currencyType = L.isNoneOrNil(-1) ? null : L.checkString(-1); 
      L.pop(1);
      L.getField(argNum, "virtualCurrencyAmount");
      // Truncated the same way as amount; a missing value makes checkNumber raise a Lua error.
      final long virtualCurrencyAmount = (long) L.checkNumber(-1);  
      L.pop(1);
      L.getField(argNum, "payment");
      final String payment = L.isNoneOrNil(-1) ? null : L.checkString(-1); 
      L.pop(1);
      
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(null != activity) {
        Runnable runnableActivity = new Runnable() {
          public void run() {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(null != activity) {
              TyrantdbGameTracker.onChargeRequest(orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
            }
          }
        };
        activity.runOnUiThread( runnableActivity );      
      }
      return 0;
    }
  }
  
  @SuppressWarnings("unused")
  private class OnChargeSuccess implements NamedJavaFunction {
    @Override
    public String getName() {
      return "onChargeSuccess";
    }
    @Override
    public int invoke(LuaState L) {
      int argNum = 1;
      L.getField(argNum, "orderId");
      // The order id is the only value passed, and a missing one raises a Lua error.
      final String orderId = L.checkString(-1);  
      L.pop(1);
      
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(null != activity) {
        Runnable runnableActivity = new Runnable() {
          public void run() {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(null != activity) {
              TyrantdbGameTracker.onChargeSuccess(orderId);
            }
          }
        };
        activity.runOnUiThread( runnableActivity );      
      }
      return 0;
    }
  }
  
  @SuppressWarnings("unused")
  private class OnChargeFail implements NamedJavaFunction {
    @Override
    public String getName() {
      return "onChargeFail";
    }
    @Override
    public int invoke(LuaState L) {
      int argNum = 1;
      L.getField(argNum, "orderId");
      final String orderId = L.checkString(-1);  
      L.pop(1);
      L.getField(argNum, "reason");
      // reason may be nil, in which case null is passed along with the order id.
      final String reason = L.isNoneOrNil(-1) ? null : L.checkString(-1);  
      L.pop(1);
      
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(null != activity) {
        Runnable runnableActivity = new Runnable() {
          public void run() {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(null != activity) {
              TyrantdbGameTracker.onChargeFail(orderId, reason);
            }
          }
        };
        activity.runOnUiThread( runnableActivity );      
      }
      return 0;
    }
  }
  
  @SuppressWarnings("unused")
  private class OnChargeOnlySuccess implements NamedJavaFunction {
    @Override
    public String getName() {
      return "onChargeOnlySuccess";
    }
    @Override
    public int invoke(LuaState L) {
      int argNum = 1;
      L.getField(argNum, "orderId");
      // Unlike onChargeRequest, orderId is optional here and may be passed as null; the other
      // fields follow the same rules, including truncation of both amounts to long.
      final String orderId = L.isNoneOrNil(-1) ? null : L.checkString(-1);
      L.pop(1);
      L.getField(argNum, "product");
      final String product = L.isNoneOrNil(-1) ? null : L.checkString(-1);  
      L.pop(1);
      L.getField(argNum, "amount");
      final long amount = (long) L.checkNumber(-1);
      L.pop(1);
      L.getField(argNum, "currencyType");
      final String currencyType = L.isNoneOrNil(-1) ? null : L.checkString(-1); 
      L.pop(1);
      L.getField(argNum, "virtualCurrencyAmount");
      final long virtualCurrencyAmount = (long) L.checkNumber(-1);  
      L.pop(1);
      L.getField(argNum, "payment");
      final String payment = L.isNoneOrNil(-1) ? null : L.checkString(-1); 
      L.pop(1);
      
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(null != activity) {
        Runnable runnableActivity = new Runnable() {
          public void run() {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(null != activity) {
              TyrantdbGameTracker.onChargeOnlySuccess(orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
            }
          }
        };
        // As with the other functions, the tracker call happens later on the UI thread and is
        // dropped if no activity exists by then.
        activity.runOnUiThread( runnableActivity );      
      }
      return 0;
    }
  }
}
