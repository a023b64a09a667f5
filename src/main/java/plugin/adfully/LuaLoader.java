package plugin.adfully;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the Lua interface for the Adfully Corona plugin.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String EVENT_NAME = "plugin.adfully";
	/**
	 * Native ad placements keyed by appId; at most one placement per appId.
	 */
	private Map<String, NativeAdPlacement> nativeAds = new ConcurrentHashMap<>();
	private RewardedVideoPlacement rewardedVideo;
	/**
	 * Set by init from contentWidth and contentHeight, and read when a native ad placement is
	 * built; they stay 0 if init is never called first.
	 */
	private int logicalDeviceWidth;
	private int logicalDeviceHeight;

	// Lua Listener Reference
	private int fListener = -1;
	
	public LuaLoader() {
		//
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		//
		CoronaEnvironment.addRuntimeListener(this);
	}
	
	/**
	 * Registers this plugin's Lua functions under the library name passed in as the first argument.
	 * @param luaState Reference to the Lua virtual machine running the plugin.
	 * @return Returns 1, the library that got registered.
     */
	@Override
	public int invoke(LuaState luaState) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new Init(),
            new InitNativeAd(),
            new ShowNativeAd(),
            new HideNativeAd(),
            new IsNativeAdLoaded(),
            new InitRewardedVideo(),
            new ShowRewardedVideo(),
            new IsRewardedVideoLoaded()
        };
		// The name of the library that the specified Lua functions will be registered to.
        String libName = luaState.toString(1);
        luaState.register(libName, luaFunctions);
        // Return 1 to tell that a library got registered to the Lua environment by the above register() method.
        return 1;
    }

	// This method is called once the plugin is loaded.
	@Override
	public void onLoaded(CoronaRuntime runtime) {
  }

	// This method is called when the Corona runtime has started.
	@Override
	public void onStarted(CoronaRuntime runtime) {
  }

	// This method is called when the Corona environment has been suspended.
	@Override
	public void onSuspended(CoronaRuntime runtime) {
  	// Placements are paused on the UI thread, and the activity is checked again there because it
  	// may be gone by the time the runnable runs.
  	CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(activity != null) {
    	activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
          if(activity != null) {
            for(Map.Entry<String, NativeAdPlacement> entry: nativeAds.entrySet()) {
              entry.getValue().onPause();
            }
            if(rewardedVideo != null) {
              rewardedVideo.rewardVideo.onPause();
            }
          }
        }
      });
    }
  }

	// This method is called when the Corona environment has been resumed.
	@Override
	public void onResumed(CoronaRuntime runtime) {
  	// Mirrors onSuspended, resuming every native placement and the rewarded video on the UI
  	// thread.
  	CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(activity != null) {
    	activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
          if(activity != null) {
            for(Map.Entry<String, NativeAdPlacement> entry: nativeAds.entrySet()) {
              entry.getValue().onResume();
            }
            if(rewardedVideo != null) {
              rewardedVideo.rewardVideo.onResume();
            }
          }
        }
      });
    }
  }

	// This method is called when the Corona runtime is exiting.
	@Override
	public void onExiting(CoronaRuntime runtime) {
    // Remove the Lua listener reference
    CoronaLua.deleteRef(runtime.getLuaState(), fListener);
    // Reset so the deleted reference is not reused.
    fListener = -1;
    
    // Each placement is cleared before the map is emptied, so no placement is left holding its
    // dispatcher.
    for(Map.Entry<String, NativeAdPlacement> entry: nativeAds.entrySet()) {
      entry.getValue().clear();
    }
    nativeAds.clear();
    if(rewardedVideo != null) {
      rewardedVideo.rewardVideo.onDestroy();
      rewardedVideo = null;
    }
  }

  // [Lua] adfully.init( options )
  private class Init implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "init";
    }

    /**
     * This method is called when the Lua function is called.
     * @param L Reference to the Lua state.
     *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
     * @return Returns the number of values to be returned by the Lua function.
     */
    @Override
    public int invoke(LuaState L) {
      // Set the width and height
      L.getField(1, "contentWidth");
      // checkInteger raises a Lua error if contentWidth or contentHeight is missing or not a
      // number.
      logicalDeviceWidth = L.checkInteger(-1);
      L.pop(1);

      L.getField(1, "contentHeight");
      logicalDeviceHeight = L.checkInteger(-1);
      L.pop(1);
      
      return 0;
    }
  }
  
  // [Lua] adfully.initNativeAd( listener, options )
  private class InitNativeAd implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "initNativeAd";
    }
    
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(activity == null) {
        return 0;
      }
      // Initialize Native Ad
      L.getField(2, "appId");
      final String appId = L.checkString(-1);
      L.pop(1);
      
      // Auto Reload if L.isNoneOrNil
      L.getField(2, "autoReload");
      // A missing or nil autoReload means true; any other value must be a boolean.
      final boolean autoReload = L.isNoneOrNil(-1) || L.checkBoolean(-1);
      L.pop(1);
      
      // A repeated call for an appId that is already stored is ignored, along with its listener
      // argument.
      final NativeAdPlacement ad = nativeAds.get(appId);
      if(ad != null) {
        Log.d(EVENT_NAME, String.format("このネイティブ広告は初期化済みです. appId: %s", appId));
        return 0;
      }
      
      // Listener
      final int nativeListener = CoronaLua.isListener(L, 1, EVENT_NAME) ? CoronaLua.newRef(L, 1) : -1;
      
      if(-1 != nativeListener) Log.d(EVENT_NAME, "Native Ad listener is set");
      // The placement is created on the UI thread, so nativeAds gets its entry only after this
      // runnable runs. A show or isLoaded call made before then sees no ad, and a second init with
      // the same appId can slip past the duplicate check.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
          final EventDispatcher dispatcher = new EventDispatcher(nativeListener, EVENT_NAME);
          if(activity == null) {
            // If the activity is gone by the time the runnable runs, the listener receives a
            // native_ad_init_failed phase in place of a placement.
            Log.d(EVENT_NAME, "ネイティブ広告の初期化に失敗しました");
            Map<String, Object> event = new HashMap<>();
            event.put("phase", "native_ad_init_failed");
            dispatcher.dispatchEvent(event);
          }else{
              NativeAdPlacement ad = new NativeAdPlacement(activity, appId, dispatcher,
                  logicalDeviceWidth, logicalDeviceHeight, autoReload);
              nativeAds.put(appId, ad);
          }
        };
      });
      
      return 0;
    }
  }

  // [Lua] adfully.showNativeAd( options )
  private class ShowNativeAd implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "showNativeAd";
    }
    
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(activity != null) {
        // get appId
        L.getField(1, "appId");
        final String appId = L.checkString(-1);
        L.pop(1);
        
        L.getField(1, "centerX");
        final int cx = L.checkInteger(-1);
        L.pop(1);
        
        L.getField(1, "centerY");
        final int cy = L.checkInteger(-1);
        L.pop(1);
        
        L.getField(1, "width");
        final int width = L.checkInteger(-1);
        L.pop(1);
        
        // An appId that was never initialised is only logged; the call still returns nothing to
        // Lua.
        final NativeAdPlacement ad = nativeAds.get(appId);
        if(ad == null) {
          Log.d(EVENT_NAME, String.format("appId: %s が初期化できていません", appId));
        }else{
          L.getField(1, "fadeTime");
          // fadeTime defaults to 0 when omitted.
          final int fadeTime = L.isNoneOrNil(-1) ? 0 : L.checkInteger(-1);
          L.pop(1);
          
          activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if(activity != null) {
                  // centerX, centerY and width are passed through unchanged, in the same content
                  // units as contentWidth and contentHeight.
                  ad.show(activity, cx, cy, width, fadeTime);
                }
              }
          });
        }
      }
      return 0;
    }
  }
   
  // [Lua] adfully.hideNativeAd( options )
  private class HideNativeAd implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "hideNativeAd";
    }
    
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(activity != null) {
        // get appId
        L.getField(1, "appId");
        final String appId = L.checkString(-1);
        L.pop(1);
        
        L.getField(1, "fadeTime");
        final int fadeTime = L.isNoneOrNil(-1) ? 0 : L.checkInteger(-1);
        L.pop(1);
        
        final NativeAdPlacement ad = nativeAds.get(appId);
        if(ad == null) {
          Log.d(EVENT_NAME, String.format("appId: %s が初期化できていません", appId));
        }else{
          activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if(activity != null) {
                  ad.hide(activity, fadeTime);
                }
              }
          });
        }
      }
      return 0;
    }
  }
  
  // [Lua] adfully.isNativeAdLoaded( options )
  private class IsNativeAdLoaded implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "isNativeAdLoaded";
    }
    
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(activity == null) {
        // Returns false without reading options when there is no activity.
        L.pushBoolean(false);
      }else{
        // get appId
        L.getField(1, "appId");
        final String appId = L.checkString(-1);
        L.pop(1);
        
        final NativeAdPlacement ad = nativeAds.get(appId);
        if(ad == null) {
          Log.d(EVENT_NAME, String.format("appId: %s が存在しません", appId));
          L.pushBoolean(false);
        }else{
          // Always returns exactly one boolean to Lua.
          L.pushBoolean(ad.isLoaded());
        }
      }
      return 1;
    }
    
  }
  

  // [Lua] adfully.initRewardedVideo( listener, options )
  private class InitRewardedVideo implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "initRewardedVideo";
    }
    
    @Override
    public int invoke(LuaState L) {
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(activity == null) {
        return 0;
      }
      // get appId
      L.getField(2, "appId");
      // appId is read and validated before the duplicate check, so a bad options table raises a
      // Lua error even on a repeated call.
      final String appId = L.checkString(-1);
      L.pop(1);
      
      // Only one rewarded video placement exists; a later init is ignored whatever its appId.
      if(rewardedVideo != null) {
        Log.d(EVENT_NAME, "リワード動画は初期化済みです");
        return 0;
      }
      
      // Listener
      final int rewardedVideoListener = CoronaLua.isListener(L, 1, EVENT_NAME) ? CoronaLua.newRef(L, 1) : -1;
      
      if(-1 != rewardedVideoListener) Log.d(EVENT_NAME, "Rewarded Video Ad listener is set");
      
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
          final EventDispatcher dispatcher = new EventDispatcher(rewardedVideoListener, EVENT_NAME);
          // On failure, the listener receives a rewarded_video_init_failed phase.
          if(activity ==  null) {
            Log.d(EVENT_NAME, "リワード動画の初期化に失敗しました");
            Map<String, Object> event = new HashMap<>();
            event.put("phase", "rewarded_video_init_failed");
            dispatcher.dispatchEvent(event);
          }else{
            rewardedVideo = new RewardedVideoPlacement(activity, appId, dispatcher);
          }
        };
      });
      
      return 0;
    }
  }
  
  // [Lua] adfully.showRewardedVideo( options )
  private class ShowRewardedVideo implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "showRewardedVideo";
    }
    
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(activity != null) {
        // get appId
        L.getField(1, "appId");
        // appId is required and type-checked, but its value is not used; the single rewarded
        // placement is shown.
        L.checkString(-1);
        L.pop(1);
        
        if(rewardedVideo == null) {
          Log.d(EVENT_NAME, "リワード動画の初期化できていません");
        }else{
          activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				if (activity != null && rewardedVideo != null) {
					rewardedVideo.show();
				}
			}
          });
        }
      }
      return 0;
    }
  }
  
  // [Lua] adfully.isRewardedVideoLoaded( options )
  private class IsRewardedVideoLoaded implements NamedJavaFunction {
    /**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
    @Override
    public String getName() {
      return "isRewardedVideoLoaded";
    }
    
    @Override
    public int invoke(LuaState L) {
      CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if(activity == null) {
        L.pushBoolean(false);
      }else{
        // get appId
        L.getField(1, "appId");
        // As with showRewardedVideo, appId is validated but not used to select a placement.
        L.checkString(-1);
        L.pop(1);
        
        if(rewardedVideo == null) {
          Log.d(EVENT_NAME, "リワード動画の初期化できていません");
          L.pushBoolean(false);
        }else{
          L.pushBoolean(rewardedVideo.isLoaded());
        }
      }
      return 1;
    }
  }
}
