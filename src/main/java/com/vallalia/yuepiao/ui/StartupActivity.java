/*
 * Runs the launch screen: it animates a plane image, then decides whether to offer an app update
 * or go straight on to MenuActivity. Without a network it only waits out the minimum splash time.
 * Online, a background thread refreshes the login flag and current city, while a version request
 * feeds checkVersion, whose result code picks the next step. A version below the minimum supported
 * one allows only a download or quitting. A newer version offers a dialog unless the user has
 * turned such prompts off; any other result goes to the menu. A download runs on its own thread,
 * writes the APK to external storage and reports progress to the UI handler, which installs the
 * file only when its package and signatures match this app.
 */
package com.vallalia.yuepiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.net.APIRequest;
import com.vallalia.yuepiao.utils.HttpUtils;
import com.vallalia.yuepiao.utils.JsonService;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartupActivity extends Activity {
	
	/**
	 * Created in showDownloadDialog before the download starts, so handler messages always find a
	 * bar to update.
	 */
	private ProgressBar progressBar = null;
	/**
	 * Set by the cancel button on the UI thread and read by the download thread; volatile makes
	 * the change visible across the two threads.
	 */
	private volatile boolean isInterceptDownload = false;
	/**
	 * Percent downloaded, written by the download thread and read by the handler for message 1.
	 */
	private int progress = 0;
	
	/**
	 * Runs on a new thread from downloadApk each time, so Looper.prepare is never called twice on
	 * the same thread, which would throw.
	 */
	private Runnable downApkRunnable = new Runnable(){

		@Override
		public void run() {			
			Looper.prepare();
			// Without mounted external storage there is nowhere to write the APK, so only an
			// information dialog appears and no download starts.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				final AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this);
			    builder.setTitle("提示");
			    builder.setMessage("当前设备无SD卡，数据无法下载");
			    builder.setPositiveButton("确定", new  android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			    // This thread's looper never runs, so the dialog is shown from the UI thread.
			    runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.show();
					}
				});
			}else{ 
		        try { 
		            URL url = new URL(Global.LATEST_VERSION_URL); 
		            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
		            conn.connect(); 
		            // Content length in bytes, used as the base of the progress percentage.
		            int length = conn.getContentLength(); 
		            InputStream is = conn.getInputStream(); 
		            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/yuepiao_qunar/");
		            if(!file.exists()){
		            	file.mkdir();
		            }
		            String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yuepiao_qunar/"+"yuepiao.apk";
		            File apkFile = new File(apkPath); 
		            // Opening the stream creates the file or overwrites an earlier download at the
		            // same path.
		            FileOutputStream fos = new FileOutputStream(apkFile); 
		            int count = 0; 
		            byte[] buf = new byte[1024]; 
		            while(true){
			            // read returns -1 at the end of the stream; Math.max on the next line
			            // keeps that -1 out of the byte count.
			            int numRead = is.read(buf); 
			            count += Math.max(numRead, 0); 
			            // Example: with a 2048-byte file, the first 1024 bytes give (1024 / 2048)
			            // * 100 = 50.
			            progress =(int) (((float) count / length) * 100); 
			            handler.sendEmptyMessage(1); 
			            // At end of stream, message 0 makes the UI thread hide the bar and start
			            // installApk.
			            if(numRead <= 0){
			             handler.removeCallbacks(downApkRunnable);
			             handler.sendEmptyMessage(0);
			             break;
			            } 
			            fos.write(buf, 0, numRead); 
			            // A cancel is checked after each 1024-byte chunk; leaving the loop this
			            // way sends no message 0, so nothing is installed.
			            if(isInterceptDownload){
			            	break;
			            }
		            } 
		            fos.close(); 
		            is.close();
		            conn.disconnect();
		            // The activity has already finished from the cancel button; this call finishes
		            // it again once the streams are closed.
		            if(isInterceptDownload){
		            	StartupActivity.this.finish();
		            }
		        } catch (MalformedURLException e) { 
		            e.printStackTrace(); 
		        } catch (IOException e) { 
		            e.printStackTrace(); 
		        } 
			}
	        
		}
		
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where the progress bar and install intent can be used.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				installApk();
				break;
			case 1:
				progressBar.setProgress(progress);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the server's version fields in Global and returns a code: -10000 if the installed
	 * version is below available_version, -1 if it is below latest_version, 0 if equal, 1 if
	 * newer; -1000000 if this package's info cannot be read.
	 */
	private int checkVersion(JSONObject json) {
		System.out.println("checkVersion");
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			Global.CURRENT_VERSION = packInfo.versionName;
			Global.AVAILABLE_VERSION = json.getString("available_version");
			Global.LATEST_VERSION = json.getString("latest_version");
			Global.LATEST_VERSION_URL = json.getString("latest_version_url");
			Global.LATEST_VERSION_CHANGE_LOG = json
					.getString("latest_version_change_log");
			// The minimum-version test comes first, so an app that is both too old and behind the
			// latest version gets -10000. Example: installed 1.2, available 1.3 gives -10000.
			if (compareVersion(Global.CURRENT_VERSION, Global.AVAILABLE_VERSION) < 0) {
				return -10000;
			} else if (compareVersion(Global.CURRENT_VERSION, Global.LATEST_VERSION) < 0) {
				return -1;
			} else if (compareVersion(Global.CURRENT_VERSION, Global.LATEST_VERSION) == 0) {
				return 0;
			} else if (compareVersion(Global.CURRENT_VERSION, Global.LATEST_VERSION) > 0) {
				return 1;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1000000;
	}

	/**
	 * Compares dotted versions part by part as numbers, a missing part counting as 0, so 1.10 is
	 * newer than 1.9.
	 */
	private static int compareVersion(String a, String b) {
		// Example: "2" against "2.0.1" reaches i = 2 with x = 0 and y = 1 and returns -1. A part
		// that is not a number makes Integer.parseInt throw NumberFormatException to the caller.
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? Integer.parseInt(as[i]) : 0;
			int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private void startMenuActivity(long startTimeStamp) {
		long interval = System.currentTimeMillis() - startTimeStamp;
		// The splash stays up for at least STARTUP_INTERVAL from startTimeStamp. Example: with an
		// interval of 2000 ms and 500 ms already gone, the delay is 1500 ms; after 2500 ms it is
		// 0.
		long delay = interval < Config.STARTUP_INTERVAL ? Config.STARTUP_INTERVAL - interval : 0;

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(StartupActivity.this,
						MenuActivity.class));
				finish();
			}
		}, delay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Config.isCloseAll = false;
		setContentView(R.layout.activity_startup_qunar);
		
		ImageView plane_im = (ImageView) findViewById(R.id.plane_im);
		
		
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.plane_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
        	plane_im.startAnimation(operatingAnim);
        }
        

		// Offline, the timer starts now, so the splash is shown for the full interval.
		if (!MiscUtils.isNetworkAvailable(getApplicationContext())) {
			startMenuActivity(System.currentTimeMillis());
		} else {
			// refresh login flag
			// refresh location
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Separate try blocks let a failure in the login refresh still allow the city
					// refresh to run.
					try {
						refreshLoginFlag();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						refreshCurrentCity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			// The device id serves both as deviceId and as b2bToken.
			Map<String, String> params = new HashMap<String, String>();
			params.put("traceCode", Global.CHANNEL);
			params.put("deviceId", Global.DEVICE_ID);
			params.put("b2bToken", Global.DEVICE_ID);
	
			// Taken before the request, so time spent waiting for the server counts toward the
			// minimum splash time.
			final long startTimeStamp = System.currentTimeMillis();
			new APIRequest(this.getApplicationContext(), "GET",
					Config.GET_VERSION_API_URL, params,
					new APIRequest.APIRequestHandler() {
						@Override
						public void onSuccess(JSONObject result) {
							// Any non-zero status skips the version check and goes straight to the
							// menu.
							int status = result.getInteger("status");
							if (status != 0) {
								startMenuActivity(startTimeStamp);
							} else {
								Global.HACK_VERSION = result
										.getString("pageHackVersion");
								Log.i(Global.LOG_TAG, Global.HACK_VERSION);

								// Only -10000 and -1 show a dialog; 0, 1 and -1000000 fall to
								// default and go to the menu.
								final int ret = checkVersion(result
										.getJSONObject("data"));
								switch (ret) {
								// Too old: the dialog offers only a download or finish(), with no
								// way on to the menu.
								case -10000:
									// Dialogs are posted to the main looper, so they are built on
									// the UI thread whichever thread runs this callback.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											new AlertDialog.Builder(
													StartupActivity.this)
													.setTitle(
															R.string.prompt_title)
													.setMessage(
															R.string.version_too_old)
													.setPositiveButton(
															R.string.download_new_version,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showDownloadDialog();
																}
															})
													.setNegativeButton(
															R.string.cancel,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	finish();
																}
															})
													.show();
										}
									});
									break;
								case -1:
									// A single boolean in the "kaipiao" preferences file, not tied
									// to any version number, so once it is set no later
									// newer-version prompt is shown either.
									final SharedPreferences settings = getSharedPreferences(
											"kaipiao", Context.MODE_PRIVATE);
									final SharedPreferences.Editor editor = settings
											.edit();
									boolean ignoreNewVersion = settings
											.getBoolean("ignore_new_version",
													false);
									if (ignoreNewVersion) {
										startMenuActivity(startTimeStamp);
										break;
									}

									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											new AlertDialog.Builder(
													StartupActivity.this)
													.setTitle(
															R.string.new_version)
													.setMessage(
															Global.LATEST_VERSION_CHANGE_LOG)
													.setNeutralButton(
															R.string.prompt_next_time,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	startMenuActivity(startTimeStamp);
																}
															})
													.setPositiveButton(
															R.string.download_new_version,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showDownloadDialog();
																}
															})
													.setNegativeButton(
															R.string.prompt_never,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Tapping "never" stores the flag with commit()
																	// before moving on.
																	editor.putBoolean(
																			"ignore_new_version",
																			true);
																	editor.commit();
	
																	startMenuActivity(startTimeStamp);
																}
															}).show();
										}
									});
									break;
								default:
									startMenuActivity(startTimeStamp);
									break;
								}
							}
						}
	
						@Override
						public void onError(JSONObject result) {
							startMenuActivity(startTimeStamp);
						}
					}).exec();
		}
	}

	private void showDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新中...");
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.layout_update_progress, null);
		// Assigned before downloadApk runs, so the download thread's progress messages update this
		// dialog's bar.
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消升级并退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stops the download loop after its current chunk; the activity closes
						// right away.
						isInterceptDownload = true;
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		downloadApk();
	}
	
	private void downloadApk() {
		Thread downLoadThread = new Thread(downApkRunnable);
        downLoadThread.start();
	}
	
	private void installApk(){
		File apkfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/yuepiao_qunar/"+"yuepiao.apk");
	    // Install starts only when the file is there and isSignedLikeInstalledApp confirms that it
	    // belongs to this app.
	    if (apkfile.exists() && isSignedLikeInstalledApp(apkfile)) {
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setDataAndType(Uri.fromFile(apkfile),
	                "application/vnd.android.package-archive");
	        startActivity(i);
	    }
	}
	
	/**
	 * Returns true only when the archive can be parsed, has at least one signature, names this
	 * app's package, and its signature array equals the installed app's; any failure gives false.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void refreshLoginFlag() {
		System.out.println("refreshLoginFlag");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("yuepiaoToken",
				(new Preferences(this)).getYuePiaoToken()));
		// Sends the stored token to the checkUser endpoint and saves the login flag parsed from
		// the JSON reply; this runs on the startup background thread because it does network I/O.
		String json_to_parse = HttpUtils.getHttpJSON(Config.BASE_URL + "/b2b"
				+ "/api/checkUser", params);
		(new Preferences(this)).saveLoginFlag(JsonService
				.getLoginFlag(json_to_parse));
	}

	private void refreshCurrentCity() {
		System.out.println("refreshCurrentCity");
		// Cleared first, so currentCity stays "" when not on Wi-Fi or when no location is known.
		Global.currentCity = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.
                 CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo( 
                 ConnectivityManager.TYPE_WIFI);
		if(wifiInfo.isConnected()){
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Uses the last location cached by the network provider and requests no new fix, so
			// this is null when none is stored.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				String json_to_parse = HttpUtils
						.getHttpJSON(
								"http://geo.dev.example:8099/location/get.json?latitude="
										+ latitude + "&longitude=" + longitude + "&type=3",
								params);
				Global.currentCity = JsonService.getCurrentCity(json_to_parse);
				// When no city can be parsed, currentLocation becomes a coordinate string such as
				// "Long:116.4Lat:39.9".
				if(Global.currentCity != null){
					Global.currentLocation = Global.currentCity;
				} else {
					Global.currentLocation = "Long:"+longitude+"Lat:"+latitude;
				}
			} else {
				System.out.println("location==null");
				Global.currentCity = "";
			}
		}
		
	}

}
