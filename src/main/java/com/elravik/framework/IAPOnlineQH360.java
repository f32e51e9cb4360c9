/*
 * Runs an in-app purchase through the 360 game-center SDK. Construction reads the app name and
 * exchange rate from developer info and starts SDK initialisation on the main thread; that
 * callback is what flags the wrapper as inited. payForProduct stores the product table, runs its
 * checks and requests a server order id, running the SDK login first when needed, whose success
 * resumes the same order request. The order response builds a payment Bundle and launches the SDK
 * container activity, and outcomes along this path reach IAPWrapper through payResult as a numeric
 * code plus message. All state is static, so the latest instance and call overwrite the context,
 * adapter, product and order id.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineQH360 implements InterfaceIAP
{
	private static final String LOG_TAG = "IAPOnlineQH360";
	
	/**
	 * Shared by every callback in this class; the most recently constructed adapter is the one
	 * payResult reports for.
	 */
	private static Activity mContext = null; 
	private static IAPOnlineQH360 mAdapter = null;

	private static boolean bDebug = false;
	/**
	 * Passed to the SDK as notify_uri in the payment Bundle built by getPayIntent.
	 */
	private static String notifyUrl = "http://pay.elravik.com/v5/QihuPayNotice/qihuPayNotice/";
	private static String mAppName = null;
	/**
	 * Set from the order response and returned by getOrderId(); it keeps the last order id after
	 * the payment ends.
	 */
	private static String mOrderId = null; 
	private static String mExchangeRate = null;
	
	/**
	 * Holds the product from the latest payForProduct, because the login callback reads it later
	 * to continue the order.
	 */
	private static Hashtable<String, String> curProductInfo = null;
	
	/**
	 * Always logs, whatever bDebug is, unlike LogD.
	 */
	protected static void LogE(String msg, Exception e) 
	{
		Log.e(IAPOnlineQH360.LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) 
	{
		if (bDebug)
		{
			Log.d(IAPOnlineQH360.LOG_TAG, msg);
		}
	}

	public IAPOnlineQH360(Context context) 
	{
		// The context must be an Activity; any other Context makes construction throw
		// ClassCastException.
		mContext = (Activity) context;
		mAdapter = this;
		
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	private void configDeveloperInfo(final Hashtable<String, String> curInfo) {
		
		try {
			
			// A missing key leaves the field null, and that null is put into the payment Bundle
			// unchanged.
			mAppName = curInfo.get("QHAppName");
			mExchangeRate = curInfo.get("QHExchangeRate");
			// The surrounding try only covers reading the keys and posting the Runnable;
			// exceptions thrown later inside the Runnable are not caught by it.
			PluginWrapper.runOnMainThread(new Runnable() {
        		public void run() {
        			QH360Wrapper.initSDK(mContext,curInfo,new IDispatcherCallback() {
        	            @Override
        	            public void onFinished(String data) {
        	            	// QH360Wrapper.initSDK does not set this flag itself, so payForProduct
        	            	// reports code 6 until this callback fires.
        	            	QH360Wrapper.setInited(true);
        	        		payResult(5,null);
        	            }
        	          });
        		}			
			});
			
			
		} catch (Exception e1) 
		{
			IAPOnlineQH360.LogE("Developer info error", e1);
			payResult(6, null);
		}


						
	}
	
	@Override
	public void payForProduct(Hashtable<String, String> curProductInfo) 
	{
		LogD("payForProduct invoked " + curProductInfo);
		IAPOnlineQH360.curProductInfo = curProductInfo;
		
		// Checks run in a fixed order (init, network, product, login), and the first one that
		// fails reports and stops.
		PluginWrapper.runOnMainThread(new Runnable() {
    		public void run() {
    			if (!QH360Wrapper.SDKInited())
    			{
    				payResult(6, "inited fialed!");
    			}
    			else if (!QH360Wrapper.networkReachable(mContext))
    			{
            		payResult(1,"network is unreachable");
            	}
            	else if(IAPOnlineQH360.curProductInfo == null)
            	{
            		payResult(1, "product is null");
            	}
            	else if(QH360Wrapper.isLogined() == false)
            	{	
            		// The order continues asynchronously from the login callback instead of here.
            		userLogin();
            	}else
            	{
            		getOrderId(IAPOnlineQH360.curProductInfo);
            	}
    		}
		});
	}
	
	public void userLogin()
	{
		 
		// Mode 1 becomes the SDK function_code for the login activity.
		QH360Wrapper.userLogin(mContext,1, new ILoginCallback() {
			
			@Override
			public void onSuccessed(int iRet, String sMsg) {
				// Reads the static product, so a payForProduct call made while the login is
				// pending changes which product is ordered.
				getOrderId(curProductInfo);

				
			}
			
			@Override
			public void onFailed(int iRet, String sMsg) {

                // QH360Wrapper passes the raw null data when the login activity returns nothing,
                // and that case is reported as a cancel.
                if (sMsg == null)
                {
                	payResult(1, "User Canceled");
                }
                else
                {
                	payResult(1, sMsg);
                }
		    
				
			}
		});
		 
	}

	@Override
	public void setDebugMode(boolean debug) 
	{		
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() 
	{
		return QH360Wrapper.getSDKVersion();
	}

	private static void payResult(int ret, String msg)
	{
		//实现支付结果的回调
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		IAPOnlineQH360.LogD("IAPOnlineQH360 result : " + ret + " msg : " + msg);
	}
	

	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}
	
	private void getOrderId(Hashtable<String, String> productInfo)
    {
		final String id = productInfo.get("Product_Id");
		final String strName = productInfo.get("Product_Name");
		final String priceStr = productInfo.get("Product_Price");
		final String countStr = productInfo.get("Product_Count");

        final String strRole_Id = productInfo.get("Role_Id");
        final String strRole_Name = productInfo.get("Role_Name");
        final String serverId = productInfo.get("Server_Id");
       
        // All seven fields are required and a missing one reports code 4; EXT is optional.
        if (null == id || null == strName || null == priceStr || null == countStr || 
        		null == strRole_Id || null == strRole_Name ||
        		null == serverId ) {
            payResult(4,"something is null");
            return;
        }

        final String strExt = productInfo.get("EXT");

        // A count below 1 falls back to 1, e.g. "0" gives count 1, while coin_num below still
        // receives the raw string "0".
        int count = 1;
        if(Integer.parseInt(countStr) >= 1){
            count = Integer.parseInt(countStr);
        }

        // Total price, e.g. price "4.5" with count "2" gives 9.0, sent as money "9.0".
        final float money = Float.parseFloat(priceStr) * count;
        	
        Hashtable<String, String> params = new Hashtable<String, String>();
        // The credentials are read from developer info on each order request.
        params.put("uapi_key", Wrapper.getDeveloperInfo().get("uApiKey"));
        params.put("uapi_secret", Wrapper.getDeveloperInfo().get("uApiSecret"));
        
        params.put("order_type", "97");
        params.put("money", String.valueOf(money));
        params.put("coin_num", countStr);
        params.put("game_user_id", strRole_Id);
        params.put("game_server_id", serverId);
        params.put("product_id", id);
        // Relies on the login having stored the user info in QH360Wrapper.
        params.put("user_id", QH360Wrapper.getUser().getId());
        params.put("product_name", strName);
        if (strExt != null)
        {
        	params.put("private_data", strExt);
        }
        IAPWrapper.getPayOrderId(mContext,params, new SdkHttpListener()
        {
			
			@Override
			public void onResponse(String response) {

            	LogD(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when the key is absent, and that is caught
                    // below as code 1.
                    String status = jsonObject.getString("status");
                    if (null != status && status.equals("ok")) {
                        mOrderId = jsonObject.getJSONObject("data").getString("order_id");
                        // The amount is sent in hundredths and truncated, e.g. 9.0 gives "900" and
                        // 2.999 gives 299.9, which becomes "299".
                        String payMoney = String.valueOf((int)(money * 100));
                        getPayIntent(mOrderId, id, strName, strRole_Id, strRole_Name, payMoney, strExt);
                    } else {
                    	payResult(1,null);
                    }
                } catch (JSONException e) {
                	e.printStackTrace();
                	payResult(1,null);
                }
			}
			
			@Override
			public void onError() {
				payResult(3,null);				
			}
		});
        
    }

    
    private void getPayIntent(String orderId, String productId, String productName, String roleId,
                              String roleName, String productPrice, String ext1) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", QH360Wrapper.isLandscape(mContext));
        bundle.putString("access_token", QH360Wrapper.getUser().getAccessToken());
        bundle.putString("qihoo_user_id", QH360Wrapper.getUser().getId());
        bundle.putString("amount", productPrice);
        bundle.putString("rate", mExchangeRate);
        bundle.putString("product_name", productName);
        bundle.putString("product_id", productId);
        bundle.putString("notify_uri", notifyUrl);
        bundle.putString("app_name", mAppName);
        bundle.putString("app_user_name", roleName);
        bundle.putString("app_user_id", roleId);
        bundle.putString("app_order_id", orderId);
        // The extension field is added only when it is non-empty.
        if (!TextUtils.isEmpty(ext1)) {
            bundle.putString("app_ext_1", ext1);
        }
        bundle.putInt("function_code", 2); // 本次调用的功能码，固定为2

        // The SDK container activity performs the payment and returns its outcome as JSON through
        // the dispatcher callback.
        final Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        PluginWrapper.runOnMainThread(new Runnable() {
    		public void run() {
    			 try {

                     Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
                         @Override
                         public void onFinished(String data) {

                             Log.d("mPayCallback, data is ", data);
                             try {
                                 JSONObject jsonRes = new JSONObject(data);
                                 int errorCode = jsonRes.getInt("error_code");
                                 String errorMsg = jsonRes.getString("error_msg");
                                 // SDK codes map 0→0, 1→1, -1→2 and -2→4; any other code keeps the
                                 // default 1.
                                 int retCode = 1;
                                 switch (errorCode)
                                 {
                                 case 0:
                                	 retCode = 0;
                                	 break;
                                 case 1:
                                	 retCode = 1;
                                	 break;
                                 case -1:
                                	 retCode = 2;
                                	 break;
                                 case -2:
                                	 retCode = 4;
                                	 break;
                                 }
                                 payResult(retCode,errorMsg);                             	 
                             } catch (Exception e) {
                            	 payResult(1,"Unknown Error");
                                 IAPOnlineQH360.LogE("Error when parse the result data!", e);
                             }
                         }
                     });
                 } catch (Exception e) {
                	 // Covers failures while launching the activity; parse failures in the
                	 // callback are handled separately above.
                	 payResult(1,"Unkonw Error");
                     IAPOnlineQH360.LogE("Unknown Error!", e);
                 }
    		
    		}
    	});
       
    }
    		
    

	@Override
	public String getPluginId() {
		return  QH360Wrapper.getPluginId();
	}

	@Override
	public String getOrderId()
	{
		// Null until an order response has succeeded.
		return mOrderId;
	}
}
