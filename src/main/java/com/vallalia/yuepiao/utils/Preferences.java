package com.vallalia.yuepiao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	private SharedPreferences sp;
	private Context mcontext;
	private SharedPreferences.Editor editor;

	public Preferences(Context context) {
		mcontext = context;
		// All values live in one private file named "yuepiao".
		sp = mcontext.getSharedPreferences("yuepiao",
				Context.MODE_PRIVATE);
	}

	public String getShowGuide() {
		// Stored as a string; defaults to "true" until saved.
		String Guide = sp.getString("SHOW_GUIDE", "true");
		return Guide;
	}

	public void saveShowGuide(String flag) {
		editor = sp.edit();
		editor.putString("SHOW_GUIDE", flag);
		// commit writes synchronously and blocks the calling thread.
		editor.commit();
	}

	public String getYuePiaoToken() {
		String Guide = sp.getString("YUE_PIAO_TOKEN", "");
		return Guide;
	}

	public void saveYuePiaoToken(String flag) {
		editor = sp.edit();
		editor.putString("YUE_PIAO_TOKEN", flag);
		editor.commit();
	}

	public int getLoginFlag() {
		// -1 means no login flag has been saved, matching the parse-failure value from
		// JsonService.getLoginFlag.
		int Guide = sp.getInt("LOGIN_FLAG", -1);
		return Guide;
	}

	public void saveLoginFlag(int flag) {
		editor = sp.edit();
		editor.putInt("LOGIN_FLAG", flag);
		editor.commit();
	}

}
