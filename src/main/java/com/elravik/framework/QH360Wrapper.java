/*
 * Holds the 360 SDK session that the payment adapter shares: the init flag, login status, auth
 * code and parsed user. userLogin launches the SDK login activity, takes the authorization code
 * from its result and hands it to parseAuthorizationCode. That method exchanges the code through
 * UserWrapper and only then marks the session logged in, stores the user and calls onSuccessed.
 * Failures in the login activity result clear the login state before calling onFailed, while
 * failures in the exchange only call onFailed. initSDK does not set the init flag, so callers set
 * it with setInited from the init callback.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.elravik.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class QH360Wrapper {
	/**
	 * Within this class it changes only through setInited; it stops initSDK from initialising
	 * twice.
	 */
	private static boolean mInited = false;
	static String mAuthCode = null;
	static boolean mLogined = false;
	static QihooUserInfo mUserInfo = null;

	public static void initSDK(Context ctx,Hashtable<String, String> cpInfo,IDispatcherCallback callback) {
			if(!mInited){
				 // The context must be an Activity, or the cast throws.
				 Matrix.init((Activity)ctx, isLandscape(ctx), callback);
			}		
	}
	
	public static String getSDKVersion(){
		return "1.0.2";
	}
	
	public static String getPluginVersion(){
		return "2.0.4";
	}
	
	public static String getPluginId(){
		return "000023";
	}
	
	public static String getAuthCode(){
		return mAuthCode;
	}
	
	/**
	 * 判断是否横屏显示
	 * 
	 * @return true=横屏 false=竖屏
	 */
	public static boolean isLandscape(Context ctx) {
		Configuration config = ctx.getResources().getConfiguration();
		int orientation = config.orientation;
		// Any orientation other than landscape or portrait is treated as portrait, so the method
		// returns false for it.
		if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}

		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static void userLogin(final Context ctx,final int mode,final ILoginCallback callback){
		// With mode 1 and an existing login this returns at once without calling the callback, so
		// neither onSuccessed nor onFailed is delivered.
		if(mLogined == true && mode == 1){
			return;
		}else{
			PluginWrapper.runOnMainThread(new Runnable() {
	    		public void run() {
	    			
	    	        final Bundle bundle = new Bundle();
	    	        bundle.putBoolean("screen_orientation", isLandscape(ctx));
	    	        bundle.putBoolean("login_bg_transparent", true);
	    	        bundle.putString("response_type", "code");
	    	        // The caller's mode becomes the SDK function_code; the payment flow uses 2
	    	        // instead.
	    	        bundle.putInt("function_code", mode);

	    	        final Intent intent = new Intent(ctx, ContainerActivity.class);
	    	        intent.putExtras(bundle);
	    		
	    	        Matrix.invokeActivity(ctx, intent, new IDispatcherCallback(){
	    	            @Override
	    	            public void onFinished(String data) {
	    	            	// onFailed receives null here, which the payment adapter reports as a
	    	            	// user cancel.
	    	            	if(data == null){
	    	            		mLogined = false;
				    			mUserInfo = null;
				    			callback.onFailed(0,data);
	    	            	}else{
	    	                try {
	    	                    JSONObject json = new JSONObject(data);
	    	                    // optInt returns 0 when error_code is absent, so that case goes
	    	                    // down the success branch.
	    	                    int errCode = json.optInt("error_code");
	    	                    switch(errCode){
	    	                    case 0: // succeed
	    	                    	// If "data" is missing, optJSONObject returns null and the
	    	                    	// resulting exception is caught below as a failed login.
	    	                    	mAuthCode = json.optJSONObject("data").optString("code");
	    	                        parseAuthorizationCode(ctx,callback,mAuthCode);
	    	    	    			break;
	    	    			
	    	                    default:
	    	                    	mLogined = false;
	    	                    	mUserInfo = null;
	    	                    	callback.onFailed(0,"");
	    	                    	break;
	    	                    }
	    	                } catch (Exception e) {
	    	                	mLogined = false;
	    		    			mUserInfo = null;
	    		    			callback.onFailed(0,e.getMessage());
	    	                    e.printStackTrace();
	    	                }
	    	            }
	    	           }
	    	        });
	    		}			
			});
		}
	}
	
	public static boolean SDKInited(){
		return mInited;
	}
	
	public static void setInited(boolean flag){
		mInited = flag;
	}
	
	public static boolean isLogined(){
		return mLogined;
	}
	
	public static QihooUserInfo getUser(){
		return mUserInfo;
	}
	
	public static boolean networkReachable(Context ctx) 
	{
        // Stays false when the lookup throws, so errors count as unreachable.
        boolean bRet = false;
        try 
        {
            ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo == null)
            {
                bRet = false;
            } 
            else 
            {
                bRet = netInfo.isAvailable();
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bRet;
    }
	
	public static void parseAuthorizationCode(Context ctx,final ILoginCallback callback,String code){

        	Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        	codeInfo.put("channel", "360");
        	// The server URL and API credentials come from developer info on each exchange.
        	codeInfo.put("server_url", Wrapper.getDeveloperInfo().get("oauthLoginServer"));
        	codeInfo.put("code", code);
        	codeInfo.put("uapi_key", Wrapper.getDeveloperInfo().get("uApiKey"));
        	codeInfo.put("uapi_secret", Wrapper.getDeveloperInfo().get("uApiSecret"));
        	UserWrapper.getAccessToken(ctx, codeInfo, new SdkHttpListener(){

				@Override
				public void onResponse(String response) {

					try {
		                JSONObject jsonObj = new JSONObject(response);
		                String status = jsonObj.optString("status");
		                if (null != status && status.equals("ok")) {
		        			// The login flag is set before the user info is parsed from the same
		        			// response.
		        			mLogined = true;
		        			mUserInfo = QihooUserInfo.parseJson(response);
		        			// optString returns "" for a missing key, so the null check only acts
		        			// as a fallback.
		        			String ext = jsonObj.optString("ext");
		        			if(ext == null)
		        				ext = "";
		        			callback.onSuccessed(0, ext);
		                } else {
		                	callback.onFailed(0,"");
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		                callback.onFailed(0,e.getMessage());
		            }
				}

				@Override
				public void onError() {
					// Any HTTP error is reported to the caller as "timeout".
					callback.onFailed(0,"timeout");
				}
        	});
	}
}
