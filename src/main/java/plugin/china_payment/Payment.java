/*
 * Singleton Fragment that connects a game to ChannelStoreManager's payment controller.
 * CreateFragment attaches the shared instance to the activity, initializes the store manager,
 * registers this object as the controller's callback and sets the environment. Request methods
 * then forward straight to GetPaymentController(), while the On...Callback methods turn each
 * controller result into a string map keyed by "phase" and pass it to the EventDispatcher.
 * CreateFragment must run before any request method, because mChannelStoreManager and
 * eventDispatcher stay null until then.
 */
package plugin.china_payment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;

import com.moogle.gameworks_payment_java.ChannelStoreManager;
import com.moogle.gameworks_payment_java.IPaymentCallback;
import com.moogle.gameworks_payment_java.IPaymentRequest;

import java.util.HashMap;
import java.util.Map;

public class Payment extends Fragment implements IPaymentCallback,  IPaymentRequest {
	
		public static final String FRAGMENT_TAG = "IAPFragment";
	    private EventDispatcher eventDispatcher;
		private ChannelStoreManager mChannelStoreManager;
		private Activity mActivity;

	    // サービスの初期化が完了したかどうかチェック
		public boolean isManagerInitialized = false;
		
		/**
		 * Lazily created by GetInstance; CreateFragment adds this static instance rather than
		 * this, so obtain the object through GetInstance before calling CreateFragment.
		 */
		public static Payment Instance = null;
		
		private static void LogInfo(String log){
			Log.d("plugin.china_payment", log);
		}
		
		// Fragmentを取得する
		public static Payment GetInstance() {
			if (Instance == null){
				Instance = new Payment();
				LogInfo("init");
			}
			return Instance;
		}

		// Fragment作成
		public void CreateFragment(Activity pActivity, EventDispatcher dispatcher) {
			
			// Later calls do nothing, so the first activity and dispatcher passed in stay in use.
			if (this.isManagerInitialized) return;
			
			mActivity = pActivity;
			eventDispatcher = dispatcher;

			FragmentManager manager = mActivity.getFragmentManager();
			Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG);
	        // Adds the fragment when nothing is registered under the tag or the found fragment is
	        // not attached; commit() schedules the transaction rather than running it immediately.
	        if (fragment == null) {
	        	manager.beginTransaction().add(Instance,FRAGMENT_TAG).commit();
	        }else if (false == fragment.isAdded()){
	        	manager.beginTransaction().add(Instance,FRAGMENT_TAG).commit();
	        }

			mChannelStoreManager = ChannelStoreManager.GetInstance();
			mChannelStoreManager.Initalize(mActivity);
			// Registers this object with the controller so that the callback methods below receive
			// its results; it needs mChannelStoreManager set and initialized on the two lines
			// above.
			this.Initalize(this);
			this.SetEnvironment();
			this.isManagerInitialized = true;
			
			LogInfo("CreateFragment");
		}
		
		// 支払いモジュールが読み込まれているかどうか
		public boolean isLoaded(){
			// Reads a field of mChannelStoreManager, so calling this before CreateFragment throws
			// NullPointerException.
			return mChannelStoreManager.isPaymentEnabled;
		}

	    
		@Override
		public void Initalize(IPaymentCallback iPaymentCallback) {
			mChannelStoreManager.GetPaymentController().Initalize(iPaymentCallback);
		}
		
		@Override
		public void SetEnvironment() {
			mChannelStoreManager.GetPaymentController().SetEnvironment();
		}


		@Override
		public void PurchaseItem(String item, String info,
			String extra, boolean flag) {
			mChannelStoreManager.GetPaymentController().PurchaseItem(item,info,extra,flag);
		}

		@Override
		public void RestorePurchase() {
			mChannelStoreManager.GetPaymentController().RestorePurchase();
		}
		
		@Override
		public void SaveInventory() {
			mChannelStoreManager.GetPaymentController().SaveInventory();
		}

		@Override
		public String GetFakeDeviceCRC() {
			return mChannelStoreManager.GetPaymentController().GetFakeDeviceCRC();
		}
		
		// 価格リストを取得する
		public void RequestPrice(){
			mChannelStoreManager.GetPaymentController().GetPriceTable();
		}
		
		@Override
		public void OnProcessPurchaseCallback(String result) {
			//商品購入成功またはリクエストが異常である場合に呼び出し
			String log =  String.format("課金のCALLBACK結果は:%s", result);
			LogInfo(log);
			
			Map<String, String> params = new HashMap<String, String>();
			// Expects "productId,status,tradeNo" with at least three fields, and fields after the
			// third are ignored. For example, "gem100,9000,T1" dispatches purchaseSucceeded with
			// those three values, while "gem100,4000,T1" dispatches purchaseFailed.
			if(result.contains(",") ){
			    String[] param = result.split(",");
                String productId =  param[0];
                String status =  param[1];
                String tradeNo =  param[2];
                // Only the exact status "9000" counts as success; both branches also pass the
                // whole raw result as message.
                if(status.equals("9000")){
                	String message =  "商品の購入は成功しました。"+  productId +  "を獲得しました";
                	LogInfo(message);
	    			params.put("phase", "purchaseSucceeded");
	    			params.put("productId", productId);
	    			params.put("status", status);
	    			params.put("tradeNo", tradeNo);
	    			params.put("message", result);
	    			eventDispatcher.dispatchEvent(params);
	    			
                } else {
                	String message =  status + "というエラーの通知が来まして、商品は購入失敗の恐れがあります" ;
                	LogInfo(message);
	    			params.put("phase", "purchaseFailed");
	    			params.put("productId", productId);
	    			params.put("status", status);
	    			params.put("tradeNo", tradeNo);
	    			params.put("message", result);
	    			eventDispatcher.dispatchEvent(params);
                }
			} else {
				String message =  "要求に合わない文字列が返されまして、商品は購入失敗の恐れがあります" ;
            	LogInfo(message);
    			params.put("phase", "purchaseFailed");
    			params.put("message", result);
    			eventDispatcher.dispatchEvent(params);
			}
		}

		@Override
		public void OnPurchaseFailedCallback(String result) {
	    	//商品の購入失敗を通知するとき呼び出し
			LogInfo(result);
			// Like the restore, request and price callbacks below, this sends just the phase plus
			// the raw result string as message, leaving any parsing to the listener.
			Map<String, String> params = new HashMap<String, String>();
			params.put("phase", "purchaseFailed");
			params.put("message", result);
			eventDispatcher.dispatchEvent(params);
		}

		@Override
		public void OnRestoreCallback(String result) {
			// 購入を回復する
			LogInfo(result);
			Map<String, String> params = new HashMap<String, String>();
			params.put("phase", "restore");
			params.put("message", result);
			eventDispatcher.dispatchEvent(params);
		}

		@Override
		public void OnRequestPurchaseCallback(String result) {
			// 購入リクエスト時に呼び出される
			LogInfo(result);
			Map<String, String> params = new HashMap<String, String>();
			params.put("phase", "requestPurchase");
			params.put("message", result);
			eventDispatcher.dispatchEvent(params);
		}

		@Override
		public void OnPriceGetCallback(String result) {
			// 価格リストを取得した時に呼ばれる
			LogInfo(result);
			Map<String, String> params = new HashMap<String, String>();
			params.put("phase", "loadProducts");
			params.put("message", result);
			eventDispatcher.dispatchEvent(params);
		}
}
