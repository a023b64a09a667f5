/*
 * Connects a Corona Lua app to the TGSDK ad library. When Lua requires the plugin it registers
 * init, show, isLoaded, showBanner and hideBanner. SDK callbacks become "yomob" events that
 * dispatchEvent queues as runtime tasks, so the event table is built on the Lua runtime's own
 * state. init stores the listener reference, the debug flag and the logical content size, which
 * show and showBanner read later. init should therefore run first. Corona lifecycle callbacks are
 * forwarded to the matching TGSDK start, pause, resume, stop and destroy calls.
 */
package plugin.yomob;

import android.content.Intent;
import android.util.DisplayMetrics;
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
import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.soulgame.sgsdk.tgsdklib.ad.TGBannerType;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Lua <code>require</code> function and returns this class object.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
  /**
   * Registry reference to the Lua listener, or -1 for none; set by init, released in onExiting and
   * read when each queued dispatch task runs.
   */
  private int fListener;
  private static final String EVENT_NAME = "yomob";
  /**
   * Set only from a boolean isDebug option of init; it turns on SDK debug mode at init and makes
   * show and showBanner open the test view instead of a real ad.
   */
  private boolean isDebug = false;

  /**
   * Creates a new Lua interface to this plugin and registers it as a runtime listener.
   */
  @SuppressWarnings("unused")
  public LuaLoader() {
    fListener = -1;
    // Registering as a runtime listener is what makes the onStarted, onSuspended, onResumed and
    // onExiting hooks below receive calls.
    CoronaEnvironment.addRuntimeListener(this);
  }
  /**
   * Called when this plugin is being loaded via the Lua require() function.
   *
   * @param L Reference to the Lua state that the require function was called from.
   * @return Returns the number of values that the require function will return.
   * <p>
   * Expected to return 1, the library that the require function is loading.
   */
  @Override
  public int invoke(LuaState L) {
    // Register this plugin into Lua with the following functions.
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
            new InitWrapper(),
            new ShowWrapper(),
            new IsLoadedWrapper(),
            new ShowBanner(),
            new HideBanner()
    };
    // Argument 1 of require is the module name; register builds the library table under that name
    // and leaves it on the stack, so returning 1 hands it back to require.
    String libName = L.toString(1);
    L.register(libName, luaFunctions);
    return 1;
  }
  @Override
  public void onLoaded(CoronaRuntime runtime) {}
  @Override
  public void onStarted(CoronaRuntime runtime) {
    // The null check skips the SDK call when no activity is available; the other lifecycle hooks
    // follow the same pattern.
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if (activity != null) {
      TGSDK.onStart(activity);
    }
  }
  @Override
  public void onSuspended(CoronaRuntime runtime) {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if (activity != null) {
      TGSDK.onPause(activity);
    }
  }
  @Override
  public void onResumed(CoronaRuntime runtime) {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if (activity != null) {
      TGSDK.onResume(activity);
    }
  }
  // Corona calls this method when this plugin is being unloaded.
  @Override
  public void onExiting(CoronaRuntime runtime) {
    // Remove the Lua listener reference.
    CoronaLua.deleteRef(runtime.getLuaState(), fListener);
    // Resetting to -1 marks that no listener is held, so the released reference is not reused.
    fListener = -1;
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if (activity != null) {
      TGSDK.onStop(activity);
      TGSDK.onDestroy(activity);
    }
  }
  /**
   * Dispatches a Corona event to the Lua listener.
   * @param message Message to be included in the event table.
   */
  public void dispatchEvent(final String message) {
    // Work is queued as a runtime task that receives the runtime's own LuaState, so callers such
    // as SDK callbacks never touch Lua directly.
    CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(
      new CoronaRuntimeTask() {
        @Override
        public void executeUsing(CoronaRuntime runtime) {
          LuaState L = runtime.getLuaState();
          CoronaLua.newEvent(L, EVENT_NAME);
          L.pushString(message);
          // Index -2 is the event table sitting below the pushed string, so the string becomes its
          // message field.
          L.setField(-2, "message");
          try {
            // Any exception while dispatching is caught and dropped silently; the map overload
            // below prints it instead.
            CoronaLua.dispatchEvent(L, fListener, 0);
          } catch (Exception ignored) {
          }
        }
      }
    );
  }
  /**
   * Dispatches a Corona event to the Lua listener.
   * @param event Fields to be set in the event table.
   */
  public void dispatchEvent(final Map<String, String> event) {
    CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(
      new CoronaRuntimeTask() {
        @Override
        public void executeUsing(CoronaRuntime runtime) {
          LuaState L = runtime.getLuaState();
          CoronaLua.newEvent(L, EVENT_NAME);
          // Every map entry becomes a string field, so a click gives the listener an event with
          // name "yomob", phase "clicked" and message set to the SDK's scene string.
          for (Map.Entry<String, String> e : event.entrySet()) {
            L.pushString(e.getValue());
            L.setField(-2, e.getKey());
          }
          try {
            CoronaLua.dispatchEvent(L, fListener, 0);
          } catch (Exception ignored) {
            ignored.printStackTrace();
          }
        }
      }
    );
  }
  /**
   * Each wrapper exposes one method to Lua under the name returned by getName and passes the
   * LuaState through unchanged.
   */
  private class InitWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }
    @Override
    public int invoke(LuaState L) {
      return init(L);
    }
  }
  private class ShowWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "show";
    }
    @Override
    public int invoke(LuaState L) {
      return show(L);
    }
  }
  private class IsLoadedWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "isLoaded";
    }
    @Override
    public int invoke(LuaState L) {
      return isLoaded(L);
    }
  }
  /**
   * Logical content size from init (defaults 640 by 1136), used by showBanner to turn a logical y
   * into device pixels; both stay zero until init runs.
   */
  private int logicalDisplayWidth;
  private int logicalDisplayHeight;
  private class ShowBanner implements NamedJavaFunction {
    @Override
    public String getName() {
      return "showBanner";
    }
    @Override
    public int invoke(LuaState L) {
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      final String sceneId = L.checkString(1);
      L.getField(2, "y");
      // Argument 2 is an options table; its y field is the banner's logical vertical position,
      // defaulting to 1086 when absent or nil.
      final int logicalY = L.isNoneOrNil(-1) ? 1086 : L.checkInteger(-1);
      L.pop(1);
      L.getField(2, "type");
      final String typeStr = L.isNoneOrNil(-1) ? "banner" : L.checkString(-1);
      L.pop(1);
      TGBannerType type;
      int w;
      int h;
      // Any type other than "banner" selects the 300 by 250 medium rectangle; these sizes are
      // density-independent and are scaled to pixels below.
      if ("banner".equals(typeStr)) {
        type = TGBannerType.TGBannerNormal;
        w = 320;
        h = 50;
      } else {
        type = TGBannerType.TGBannerMediumRectangle;
        w = 300;
        h = 250;
      }
      if (activity != null) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dh = metrics.heightPixels;
            int dw = metrics.widthPixels;
            // With density 2.0, a normal banner becomes 640 by 100 pixels.
            int bh = (int) (h * metrics.density);
            int bw = (int) (w * metrics.density);
            // Map the logical (content) y coordinate to device pixels, relative to the screen centre
            float ratio = (float) dw / logicalDisplayWidth;
            int dx = dw / 2;
            // Worked example with content 640 by 1136, device 1080 by 1920 and y 1086: ratio
            // 1.6875, logicalOffsetY 1086 - 568 = 518, deviceOffsetY 874, dy 960 + 874 = 1834, dx
            // 540. The vertical offset is scaled by the width ratio.
            int logicalOffsetY = logicalY - logicalDisplayHeight / 2;
            int deviceOffsetY = (int) (logicalOffsetY * ratio);
            int dy = dh / 2 + deviceOffsetY;
            Log.d(EVENT_NAME, String.format("%f, %d, %d", ratio, logicalOffsetY, deviceOffsetY));
            TGSDK.setBannerConfig(sceneId, type, dx, dy, bw, bh, 60);
            Log.d(EVENT_NAME, String.format("Show banner %dx%d at (%d, %d)", bw, bh, dx, dy));
            // Same debug choice as show: the test view in debug mode, otherwise a real ad for the
            // scene.
            if (isDebug) {
              TGSDK.showTestView(activity, sceneId);
            } else {
              TGSDK.showAd(activity, sceneId);
            }
          }
        });
      }
      // Nothing is returned to Lua; configuring and showing happen later on the UI thread.
      return 0;
    }
  }
  private class HideBanner implements NamedJavaFunction {
    @Override
    public String getName() {
      return "hideBanner";
    }
    @Override
    public int invoke(LuaState L) {
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      // Only the scene id is needed; closing runs on the UI thread and does nothing when there is
      // no activity.
      final String sceneId = L.checkString(1);
      if (activity != null) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            TGSDK.closeBanner(activity, sceneId);
          }
        });
      }
      return 0;
    }
  }
  /**
   * Initialize an ad service.
   * @param L Reference to the Lua state.
   *                  The listener is the first argument and the options table the second.
   * @return Returns zero.
   */
  public int init(LuaState L) {
    // appId is required: checkString raises a Lua error when it is missing, before any field of
    // this object has changed.
    L.getField(2, "appId");
    final String appId = L.checkString(-1);
    L.pop(1);

    L.getField(2, "isDebug");
    // A missing or non-boolean isDebug leaves the earlier value, so a second init without the
    // option keeps the earlier setting.
    if (L.isBoolean(-1)) {
      isDebug = L.checkBoolean(-1);
    }
    L.pop(1);

    // A non-listener first argument keeps any earlier reference; calling init twice with listeners
    // deletes the old ref before making a new one.
    if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
      CoronaLua.deleteRef(L, fListener);
      fListener = CoronaLua.newRef(L, 1);
    }

    L.getField(2, "contentWidth");
    // The content size feeds showBanner's coordinate mapping; nil or absent fields fall back to
    // 640 and 1136.
    logicalDisplayWidth = L.isNoneOrNil(-1) ? 640 : L.checkInteger(-1);
    L.pop(1);
    L.getField(2, "contentHeight");
    logicalDisplayHeight = L.isNoneOrNil(-1) ? 1136 : L.checkInteger(-1);
    L.pop(1);

    // Without an activity only the Lua-side state above is updated and the SDK is not initialized.
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if (activity != null) {
      Runnable runnableActivity = new Runnable() {
        public void run() {
          // Debug mode is switched on before initialize so it applies from the start.
          if (isDebug) {
            TGSDK.setDebugModel(true);
          }
          TGSDK.initialize(activity, appId, null);
          // Forwards the activity's results and permission results to the SDK; these handlers are
          // registered each time init runs.
          activity.registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler() {
            @Override
            public void onHandleActivityResult(CoronaActivity coronaActivity, int requestCode, int resultCode, Intent intent) {
              TGSDK.onActivityResult(coronaActivity, requestCode, resultCode, intent);
            }
          });
          activity.registerRequestPermissionsResultHandler(new CoronaActivity.OnRequestPermissionsResultHandler() {
            @Override
            public void onHandleRequestPermissionsResult(CoronaActivity coronaActivity, int requestCode, String[] permissions, int[] grantResults) {
              TGSDK.onRequestPermissionsResult(coronaActivity, requestCode, permissions, grantResults);
            }
          });
          // Preloading and listener setup follow initialize inside the same UI-thread task, so
          // they always run after it.
          TGSDK.preloadAd(activity);
          // Reward outcomes become rewardSucceeded or rewardFailed events; the second string of
          // onADAwardFailed is not forwarded.
          TGSDK.setRewardVideoADListener(new ITGRewardVideoADListener() {
            @Override
            public void onADAwardSuccess(String s) {
              Map<String, String> event = new HashMap<>();
              event.put("phase", "rewardSucceeded");
              event.put("message", s);
              dispatchEvent(event);
            }

            @Override
            public void onADAwardFailed(String s, String s1) {
              Map<String, String> event = new HashMap<>();
              event.put("phase", "rewardFailed");
              event.put("message", s);
              dispatchEvent(event);
            }
          });
          // The listener has one-string and multi-string variants of several callbacks. Only the
          // one-string onShowSuccess, onADComplete, onADClick and onADClose, and the two-string
          // onShowFailed, dispatch events; the rest are empty.
          TGSDK.setADListener(new ITGADListener() {

            @Override
            public void onShowSuccess(String s, String s1) {

            }

            @Override
            public void onShowFailed(String s, String s1, String s2) {

            }

            @Override
            public void onADComplete(String s) {
              Map<String, String> event = new HashMap<>();
              event.put("phase", "playbackEnded");
              event.put("message", s);
              dispatchEvent(event);
            }

            @Override
            public void onADClick(String s, String s1) {

            }

            @Override
            public void onADClose(String s, String s1, boolean b) {

            }

            @Override
            public void onShowSuccess(String s) {
              Map<String, String> event = new HashMap<>();
              event.put("phase", "playbackBegan");
              event.put("message", s);
              dispatchEvent(event);
            }

            @Override
            public void onShowFailed(String s, String s1) {
              Map<String, String> event = new HashMap<>();
              event.put("phase", "playbackFailed");
              event.put("message", s);
              // Only failed playback adds an error field alongside phase and message.
              event.put("error", s1);
              dispatchEvent(event);
            }

            @Override
            public void onADClick(String s) {
              Map<String, String> event = new HashMap<>();
              event.put("phase", "clicked");
              event.put("message", s);
              dispatchEvent(event);
            }

            @Override
            public void onADClose(String s) {
              Map<String, String> event = new HashMap<>();
              event.put("phase", "closed");
              event.put("message", s);
              dispatchEvent(event);
            }
          });
          // Banner callbacks only write to the log and send no Lua events.
          TGSDK.setBannerADListener(new ITGBannerADListener() {


            @Override
            public void onBannerLoaded(String s, String s1) {
              Log.d(EVENT_NAME, "onBannerLoaded: " + s1);
            }

            @Override
            public void onBannerFailed(String s, String s1, String s2) {
              Log.d(EVENT_NAME, "onBannerFailed: " + s2);
            }

            @Override
            public void onBannerClick(String s, String s1) {

            }

            @Override
            public void onBannerClose(String s, String s1) {

            }
          });
        }
      };
      // All of the above runs later on the UI thread, so init returns to Lua before the SDK is
      // initialized.
      activity.runOnUiThread(runnableActivity);
    }
    return 0;
  }
  /**
   * Show an ad.
   * @param L Reference to the Lua state.
   *                  The scene id is the first argument of the function call.
   * @return Returns zero.
   */
  public int show(LuaState L) {
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

    // The scene id is checked before the activity test, so a missing id raises a Lua error even
    // when no activity exists.
    final String sceneId = L.checkString(1);

    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          if (isDebug) {
            TGSDK.showTestView(activity, sceneId);
          } else {
            TGSDK.showAd(activity, sceneId);
          }
        }
      });
    }
    return 0;
  }
  /**
   * Check if an ad is loaded.
   * @param L Reference to the Lua state.
   *                  The scene id is the first argument of the function call.
   * @return Returns 1 after pushing a boolean, or 0 when there is no activity.
   */
  public int isLoaded(LuaState L) {
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

    // Returning 0 leaves Lua with no value, which reads as nil rather than false.
    if (activity == null) {
      return 0;
    }

    final String sceneId = L.checkString(1);

    // Unlike show, the availability check runs at once on the calling thread, not through
    // runOnUiThread.
    boolean isLoaded = TGSDK.couldShowAd(sceneId);
    L.pushBoolean(isLoaded);
    return 1;
  }
}
