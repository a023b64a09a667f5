/*
 * Exposes seven Lua functions that forward to the Payment singleton. invoke registers them under
 * the name Lua passes as its first argument and returns the one value register leaves on the
 * stack. init has to run before anything that needs the payment fragment: it turns a listener
 * argument into a registry reference and, on the UI thread, hands Payment an EventDispatcher bound
 * to it. The other functions call Payment directly on the Lua thread. Results come back either as
 * return values (isLoaded, getFakeDeviceCRC) or later as events through that dispatcher.
 */
package plugin.china_payment;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for the china_payment plugin; each function calls the Payment
 * method of the same name.
 */
public class LuaLoader implements JavaFunction {
  /**
   * Name of every event dispatched from this plugin, and the event type isListener checks the init
   * argument against; tests see it as name=plugin.china_payment.
   */
  private static final String EVENT_NAME = "plugin.china_payment";

  @Override
  public int invoke(LuaState L) {
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
      new Init(),
      new IsLoaded(),
      new RequestPrice(),
      new PurchaseItem(),
      new RestorePurchase(),
      new SaveInventory(),
      new GetFakeDeviceCRC()
    };
    // When Lua runs require 'plugin.china_payment', this is that module name, so the registered
    // table becomes the value require returns.
    String libName = L.toString(1);
    L.register(libName, luaFunctions);
    return 1;
  }

  // [Lua] pay.init( listener )
  private class Init implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }

    @Override
    public int invoke(LuaState L) {
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      // With no activity there is no UI thread to create the fragment on, so init returns nothing
      // and Payment is left uninitialised.
      if(activity == null) {
        return 0;
      }
      // The reference has to be taken here on the Lua thread, while argument 1 is still on the
      // stack. A non-listener argument still initialises the plugin, with -1 in place of a
      // reference.
      final int listener = CoronaLua.isListener(L, 1, EVENT_NAME) ? CoronaLua.newRef(L, 1) : -1;
      // Fragment creation is posted, so init returns before it happens; callers must let the UI
      // thread run before isLoaded can report true.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Payment.GetInstance().CreateFragment(activity, new EventDispatcher(listener, EVENT_NAME));
        }
      });
      return 0;
    }
  }

  // [Lua] pay.isLoaded()
  private class IsLoaded implements NamedJavaFunction {
    @Override
    public String getName() {
      return "isLoaded";
    }

    @Override
    public int invoke(LuaState L) {
      L.pushBoolean(Payment.GetInstance().isLoaded());
      return 1;
    }
  }

  // [Lua] pay.requestPrice()
  private class RequestPrice implements NamedJavaFunction {
    @Override
    public String getName() {
      return "requestPrice";
    }

    @Override
    public int invoke(LuaState L) {
      Payment.GetInstance().RequestPrice();
      return 0;
    }
  }

  // [Lua] pay.purchaseItem( item, info, extra, flag )
  private class PurchaseItem implements NamedJavaFunction {
    @Override
    public String getName() {
      return "purchaseItem";
    }

    @Override
    public int invoke(LuaState L) {
      // All four arguments are required, and checkString/checkBoolean raise a Lua argument error
      // otherwise, so an empty extra must be passed as ''.
      Payment.GetInstance().PurchaseItem(L.checkString(1), L.checkString(2), L.checkString(3), L.checkBoolean(4));
      return 0;
    }
  }

  // [Lua] pay.restorePurchase()
  private class RestorePurchase implements NamedJavaFunction {
    @Override
    public String getName() {
      return "restorePurchase";
    }

    @Override
    public int invoke(LuaState L) {
      Payment.GetInstance().RestorePurchase();
      return 0;
    }
  }

  // [Lua] pay.saveInventory()
  private class SaveInventory implements NamedJavaFunction {
    @Override
    public String getName() {
      return "saveInventory";
    }

    @Override
    public int invoke(LuaState L) {
      Payment.GetInstance().SaveInventory();
      return 0;
    }
  }

  // [Lua] pay.getFakeDeviceCRC()
  private class GetFakeDeviceCRC implements NamedJavaFunction {
    @Override
    public String getName() {
      return "getFakeDeviceCRC";
    }

    @Override
    public int invoke(LuaState L) {
      L.pushString(Payment.GetInstance().GetFakeDeviceCRC());
      return 1;
    }
  }
}
