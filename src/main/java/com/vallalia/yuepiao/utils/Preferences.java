/*
 * Reads and writes three settings in the app-private SharedPreferences file "yuepiao": the guide
 * flag, the token and the login flag. Each save commits synchronously on the calling thread.
 */
package com.vallalia.yuepiao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallalia.yuepiao.Global;

public class Preferences {

	private SharedPreferences sp;
	private Context mcontext;
	private SharedPreferences.Editor editor;

	public Preferences(Context context) {
		mcontext = context;
		sp = mcontext.getSharedPreferences("yuepiao",
				Context.MODE_PRIVATE);
	}

	public String getShowGuide() {
		// The flag is stored as a string and defaults to "true" until something has been saved.
		return sp.getString("SHOW_GUIDE", "true");
	}

	public void saveShowGuide(String flag) {
		editor = sp.edit();
		editor.putString("SHOW_GUIDE", flag);
		editor.commit();
	}

	public String getYuePiaoToken() {
		return sp.getString("YUE_PIAO_TOKEN", "");
	}

	public void saveYuePiaoToken(String token) {
		editor = sp.edit();
		editor.putString("YUE_PIAO_TOKEN", token);
		editor.commit();
	}

	public int getLoginFlag() {
		// The default before any save is Global.unChecked.
		return sp.getInt("LOGIN_FLAG", Global.unChecked);
	}

	public void saveLoginFlag(int flag) {
		editor = sp.edit();
		editor.putInt("LOGIN_FLAG", flag);
		editor.commit();
	}

}
