/*
 * Maps a stored orientation preference to the Baidu SDK orientation setting that JWBilling uses
 * when it starts the SDK.
 */
package com.baidu.bdgamesdk.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.BDGameSDKSetting.Orientation;

public class Utils {
	/**
	 * 获取屏幕方向
	 */
	public static Orientation getOrientation(Context mContext) {
		// Only ORIENTATION_PORTRAIT selects PORTRAIT. A missing preference reads as
		// ORIENTATION_UNDEFINED and, like any other value, falls to LANDSCAPE.
		int orientation = PreferenceHelper.getIntValue(mContext, "ORIENTATION", Configuration.ORIENTATION_UNDEFINED);
		Orientation mOrientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mOrientation = Orientation.PORTRAIT;
			break;
		default:
			mOrientation = Orientation.LANDSCAPE;
			break;
		}
		return mOrientation;
	}

}
