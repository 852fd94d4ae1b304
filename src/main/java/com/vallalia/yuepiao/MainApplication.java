/*
 * Sets up the app process and tracks its open screens. onCreate runs four setup steps in a fixed
 * order, filling Global with channel, device id, model, phone, carrier and Wi-Fi MAC data,
 * starting Umeng online config and MiPush, then initializing CrashHandler. Separately, a stack of
 * Activity instances, bottom being the first pushed, lets callers push, pop and finish screens.
 */
package com.vallalia.yuepiao;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallalia.yuepiao.utils.CrashHandler;
import com.vallalia.yuepiao.utils.SIMCardInfo;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Stack;
import java.util.UUID;

/**
 * 
 * 应用程序入口
 * 
 */
public class MainApplication extends Application {
	public static final String TAG = "com.vallalia.yuepiao";
	// Activity栈
	private Stack<Activity> mActivityStack = new Stack<Activity>();


    public static final String APP_ID="YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY="YOUR_MIPUSH_APP_KEY";

	//基础数据初始化，第一步
	private void initChannel(){
		System.out.println("initChannel");
		PackageManager pm = getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
			Global.CHANNEL = channelName;
			TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);

			Global.DEVICE_ID = tm.getDeviceId();
			// A null or empty device id falls back to the UUID from getMyUUID; removing its four
			// hyphens leaves 32 hex characters.
			if(Global.DEVICE_ID == null || Global.DEVICE_ID.equals("")){
				Global.DEVICE_ID = getMyUUID().replace("-", "");

			}
			Global.model = android.os.Build.MODEL; // 手机型号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	//基础数据初始化，第四步
	private void initMiPush(){
		// Registration happens only when shouldInit finds this code in the process whose name
		// equals the package name, so any extra process of the app skips it.
		if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
		// In debug builds MiPush's log output goes to Log.d under TAG; setTag is ignored.
		if (BuildConfig.DEBUG) {
            LoggerInterface newLogger = new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    Log.d(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    Log.d(TAG, content);
                }
            };
            Logger.setLogger(this, newLogger);
        }

	}

	// 是否运行在主进程中
	private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	private String getMyUUID(){
	    TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
	    // Prefixing with an empty string turns a null result into the text null, so hashCode is
	    // never called on null.
	    String tmDevice = "" + tm.getDeviceId();
	    String tmSerial = "" + tm.getSimSerialNumber();
	    String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	    // The high 64 bits come from the Android id's hash; the low 64 bits put the device id hash
	    // in the upper half and OR in the SIM serial hash.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String uniqueId = deviceUuid.toString();
	    return uniqueId;
	}
	//基础数据初始化，第二步
	private void initPhoneState(){
		System.out.println("initPhoneState");
		SIMCardInfo simCardInfo = new SIMCardInfo(getApplicationContext());
		Global.PHONE_NUMBER = simCardInfo.getPhoneNumber();
		Global.CARRIER_NAME = simCardInfo.getCarrierName();
		Global.CARRIER_NUMBER = simCardInfo.getCarrierNumber();
		// Nulls become empty strings so readers of these Global fields need not check for null.
		if(Global.PHONE_NUMBER == null) Global.PHONE_NUMBER = "";
		if(Global.CARRIER_NAME == null) Global.CARRIER_NAME = "";
		if(Global.CARRIER_NUMBER == null) Global.CARRIER_NUMBER = "";

		
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();  
        Global.WIFI_MAC = info.getMacAddress();
        // Colons become hyphens, e.g. aa:bb:cc:dd:ee:ff turns into aa-bb-cc-dd-ee-ff; a null or
        // empty value is left as is.
        if(!TextUtils.isEmpty(Global.WIFI_MAC)){  
        	Global.WIFI_MAC = Global.WIFI_MAC.replace(':', '-');
        }  
	}
	//基础数据初始化，第三步
	private void	initUmeng(){
		System.out.println("initUmeng");
		MobclickAgent.updateOnlineConfig(getApplicationContext());
	}
	
	public void pushActivity(Activity activity) {
        Log.d("ttt",mActivityStack.size()+"");
		mActivityStack.push(activity);
	}
	
	public Activity popActivity() {
		if (mActivityStack.size() > 0) {
			return mActivityStack.pop();
		} else {
			return null;
		}
	}

	public Activity getTopActivity() {
		if (mActivityStack.size() > 0) {
			return mActivityStack.peek();
		} else {
			return null;
		}
	}

	public Stack<Activity> getActivityStack() {
		// Returns the live stack itself, so changes made by the caller alter the stack these
		// methods use.
		return mActivityStack;
	}

	public void clearActivities() {
		try {
			while (!mActivityStack.empty()) {
				// Each activity is finished before it is popped; any exception ends the loop
				// silently and leaves the remaining entries on the stack.
				Activity activity = mActivityStack.peek();
				activity.finish();
				mActivityStack.pop();
			}
		} catch (Exception e) {
		}
	}

	// 只保留栈底的Activity，其余全部结束
	public void clearActivitiesWithoutTab() {
        Stack<Activity> reversedStack = new Stack<Activity>();
		try {
			// Popping everything into reversedStack puts the original bottom on its top; with A,
			// B, C pushed in that order, A goes back as the only entry and C and B are finished.
			// On an empty stack the later pop throws and is caught, leaving it empty.
			while (!mActivityStack.empty()) {
				Activity activity = mActivityStack.pop();
                reversedStack.push(activity);
            }
            mActivityStack.clear();
            mActivityStack.push(reversedStack.pop());
			System.out.println("mActivityStack1:"+mActivityStack.peek());
			while(!reversedStack.empty()) {
                Activity activity = reversedStack.pop();
                activity.finish();
            }
            System.out.println("mActivityStack2:"+mActivityStack.peek());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void clearActivitiesWithoutTop() {
		// The top is taken off, every other entry is finished, then the top is pushed back as the
		// sole entry; an empty stack makes the first pop throw EmptyStackException to the caller.
		synchronized (mActivityStack) {
			Activity top = mActivityStack.pop();
			while (!mActivityStack.empty()) {
				Activity activity = mActivityStack.pop();
				activity.finish();
			}
			mActivityStack.push(top);
		}
	}
    /**
     * 获取当前Activity栈中元素个数
     */
    public int getActivityStackSize() {
        return mActivityStack.size();
    }

	@Override
	public void onCreate() {
		super.onCreate();
		initChannel();
		initPhoneState();
		initUmeng();
        initMiPush();
		CrashHandler.getInstance().init(getApplicationContext());
	}
}
