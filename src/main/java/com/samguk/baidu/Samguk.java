/*
 * Launcher activity that hands itself to JWBilling and JWNetwork once the Cocos2d-x activity's own
 * onCreate has run. getGcmKey returns the static GCM_Key, which stays empty until something
 * assigns it.
 */
package com.samguk.baidu;

import android.os.Bundle;

import com.jw.lib.JWBilling;
import com.jw.lib.JWNetwork;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Samguk extends Cocos2dxActivity {
	public static String GCM_Key = "";
	public static final String GCM_SENDER_ID = "000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JWBilling.SetMainContext(this);
		JWNetwork.SetMainContext(this);
	}

	public static String getGcmKey() {
		return GCM_Key;
	}
}
