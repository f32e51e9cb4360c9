/*
 * Adapts the QH360 game SDK to the framework's InterfaceUser contract, turning each user action
 * into a main-thread call into QH360Wrapper or Matrix and reporting outcomes through
 * UserWrapper.onActionResult with an integer code. The constructor stores the context and itself
 * in static fields and starts SDK initialisation; login reports a failure until the init callback
 * has marked the SDK as inited. The platform screens (quit dialog, anti-addiction query, real-name
 * registration, forum, settings) are all launched as ContainerActivity intents that differ only in
 * their bundle extras and function code. Anti-addiction and real-name registration need a
 * logged-in user and fall back to login otherwise.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserQH360 implements InterfaceUser
{
    // QH360 key for supportFunction
    private static final String SUPPORTFUNCTION_STRING = "{\"enterPlatform\":\"\",\"showToolBar\":\"\",\"destroy\":\"\",\"accountSwitch\":\"\",\"exit\":\"\",\"antiAddictionQuery\":\"\",\"realNameRegister\":\"\"}";

    /**
     * Static, so every instance shares one context; the most recently constructed adapter replaces
     * it.
     */
    private static Context mContext = null;
    protected static String TAG = "UserQH360";
    /**
     * Passed as the source of every action result, including results from callbacks that finish
     * after a later constructor call has replaced it.
     */
    private static InterfaceUser mAdapter = null;
    private static boolean isDebug = false;

    /**
     * Logs the error and also prints its stack trace, so it appears in logcat twice.
     */
    protected static void LogE(String msg, Exception e)
    {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Prints only after setDebugMode(true); errors sent through LogE are logged regardless.
     */
    protected static void LogD(String msg)
    {
        if (isDebug)
        {
            Log.d(TAG, msg);
        }
    }

    public UserQH360(Context context)
    {
        mContext = context;
        mAdapter = this;

        // Initialisation starts as soon as the adapter is built, using the developer info the
        // framework holds at that moment.
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(final Hashtable<String, String> curInfo)
    {
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // On completion the SDK is marked inited and code 0 is reported without reading
                // the returned data, so any finished init counts as success here.
                QH360Wrapper.initSDK(mContext, curInfo,
                        new IDispatcherCallback()
                        {
                            @Override
                            public void onFinished(String data)
                            {
                                // setInited
                                QH360Wrapper.setInited(true);
                                // callback
                                UserWrapper.onActionResult(mAdapter, 0, null);
                            }
                        });
            }
        });
    }

    @Override
    public void login()
    {
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked inside the posted runnable, so a login requested right after
                // construction can still see the SDK as not inited and get code 1.
                if (!QH360Wrapper.SDKInited())
                {
                    UserWrapper.onActionResult(mAdapter, 1, "inited fialed!");
                }
                else if (isLogined())
                {
                    // Code 4 is reported while a login is already present, and no new login UI is
                    // shown.
                    UserWrapper.onActionResult(mAdapter, 4, null);
                }
                else
                {
                    QH360Wrapper.userLogin(mContext, 1, new ILoginCallback()
                    {
                        public void onSuccessed(int code, String msg)
                        {
                            UserWrapper.onActionResult(mAdapter, 2, msg);
                        }

                        public void onFailed(int code, String msg)
                        {
                            // A null message maps to code 6, the exact text "timeout" to code 3,
                            // and any other message to code 5 with the message passed on; the
                            // failure code argument is ignored.
                            if (msg == null)
                            {
                                UserWrapper.onActionResult(mAdapter, 6, null);
                            }
                            else
                            {
                                if (msg.equals("timeout"))
                                {
                                    UserWrapper.onActionResult(mAdapter, 3, null);
                                }
                                else
                                {
                                    UserWrapper.onActionResult(mAdapter, 5, msg);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isLogined()
    {
        return QH360Wrapper.isLogined();
    }

    @Override
    public String getUserID()
    {
        // Returns an empty string rather than null when there is no user, so callers can compare
        // the result without a null check.
        return QH360Wrapper.getUser() != null ? QH360Wrapper.getUser().getId() : "";
    }

    @Override
    public void setDebugMode(boolean debug)
    {
        isDebug = debug;
    }

    @Override
    public String getPluginVersion()
    {
        return QH360Wrapper.getPluginVersion();
    }

    @Override
    public String getSDKVersion()
    {
        return QH360Wrapper.getSDKVersion();
    }

    @Override
    public String getPluginId()
    {
        return QH360Wrapper.getPluginId();
    }

    /**
     * Parses the constant JSON on every call; a name is supported only if it is a key there. Each
     * key maps to an empty string, which isNull treats as present, so "exit" returns true while
     * "login", which is absent, returns false.
     */
    @Override
    public boolean isSupportFunction(String functionName)
    {
        try
        {
            JSONObject object = new JSONObject(SUPPORTFUNCTION_STRING);
            if (false == object.isNull(functionName))
            {
                return true;
            }
        }
        catch (JSONException e)
        {
            // A parse error is only printed, and the method then falls through to false.
            e.printStackTrace();
        }

        return false;
    }

    public void exit()
    {
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The quit screen follows the current screen orientation, as do the other screens
                // built with isLandscape.
                Intent intent = getQuitIntent(QH360Wrapper.isLandscape(mContext));
                Matrix.invokeActivity(mContext, intent, new IDispatcherCallback()
                {
                    @Override
                    public void onFinished(String data)
                    {
                        //将 data 转为 JSONObject
                        JSONObject jsonObj;
                        try
                        {
                            jsonObj = new JSONObject(data);
                            // The result JSON must contain both "which" and "label"; if either is
                            // missing the JSONException is printed and no result is reported.
                            int type = jsonObj.getInt("which");
                            String name = jsonObj.getString("label");

                            //按数字判断点击的选项
                            switch (type)
                            {

                                //2为退出登录，其他为继续游戏
                                case 2:
                                    // Only this choice reports code 12 (with the clicked label)
                                    // and tears the SDK down; any other value of "which" reports
                                    // nothing.
                                    UserWrapper.onActionResult(mAdapter, 12, name);
                                    // Runs after the result is reported, so the listener is
                                    // notified before the SDK is destroyed.
                                    Matrix.destroy(mContext);
                                    break;

                                default:
                                    break;
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private Intent getQuitIntent(boolean isLandScape)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        // Each intent builder fills the same orientation flag and picks a different function code;
        // ContainerActivity dispatches on it.
        bundle.putInt("function_code", 9);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public void antiAddictionQuery()
    {
        // The login check runs on the caller's thread before anything is posted, and the query is
        // not retried after login; the caller must call again once logged in.
        if (!isLogined())
        {
            login();
        }
        else
        {
            PluginWrapper.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // getUser() is called twice here and relies on the login check above still
                    // holding when the runnable runs.
                    Intent intent = getAntiAddictionIntent(QH360Wrapper.getUser().getId(), QH360Wrapper.getUser().getAccessToken());
                    Matrix.execute(mContext, intent, new IDispatcherCallback()
                    {
                        @Override
                        public void onFinished(String data)
                        {
                            // The raw result string from the SDK is forwarded unparsed with code
                            // 13.
                            UserWrapper.onActionResult(mAdapter, 13, data);
                        }
                    });
                }
            });
        }
    }

    private Intent getAntiAddictionIntent(String qihooUserId, String accessToken)
    {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 11);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public void realNameRegister()
    {
        // Same fallback as antiAddictionQuery: when not logged in this only starts login and does
        // not open registration.
        if (!isLogined())
        {
            login();
        }
        else
        {
            PluginWrapper.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The background is always requested transparent; only orientation and user id
                    // vary.
                    Intent intent = getRealNameRegisterIntent(QH360Wrapper.isLandscape(mContext), true, QH360Wrapper.getUser().getId());
                    Matrix.invokeActivity(mContext, intent, new IDispatcherCallback()
                    {
                        @Override
                        public void onFinished(String data)
                        {
                            // Registration results are forwarded unparsed under code 14.
                            UserWrapper.onActionResult(mAdapter, 14, data);
                        }
                    });
                }
            });
        }
    }

    private Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent, String qihooUserId)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 10);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Unlike login, this skips the init and already-logged-in checks and asks userLogin with 14
     * instead of 1; its callbacks map results to the same codes as login.
     */
    public void accountSwitch()
    {
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                QH360Wrapper.userLogin(mContext, 14, new ILoginCallback()
                {
                    public void onSuccessed(int code, String msg)
                    {
                        UserWrapper.onActionResult(mAdapter, 2, msg);
                    }

                    public void onFailed(int code, String msg)
                    {
                        if (msg == null)
                        {
                            UserWrapper.onActionResult(mAdapter, 6, null);
                        }
                        else
                        {
                            if (msg.equals("timeout"))
                            {
                                UserWrapper.onActionResult(mAdapter, 3, null);
                            }
                            else
                            {
                                UserWrapper.onActionResult(mAdapter, 5, msg);
                            }
                        }
                    }
                });
            }
        });
    }

    public void enterPlatform()
    {
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = getBBSIntent(QH360Wrapper.isLandscape(mContext));
                // The callback is null, so opening the forum never reports an action result.
                Matrix.invokeActivity(mContext, intent, null);
            }
        });
    }

    private Intent getBBSIntent(boolean isLandScape)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 8);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public void showToolBar(final int place)
    {
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = getSettingIntent(QH360Wrapper.isLandscape(mContext));
                // The callback ignores its data, so showing the toolbar reports no action result
                // either.
                Matrix.execute(mContext, intent, new IDispatcherCallback()
                {
                    @Override
                    public void onFinished(String data)
                    {
                    }
                });
            }
        });
    }

    private Intent getSettingIntent(boolean isLandScape)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 20);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Runs on the calling thread, not through runOnMainThread like the other actions, and does not
     * reset the inited flag or the static fields.
     */
    public void destroy()
    {
        Matrix.destroy(mContext);
    }
}
