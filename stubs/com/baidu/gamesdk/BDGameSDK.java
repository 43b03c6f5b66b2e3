// Stand-in for the Baidu game SDK, Baidu's sign-in and billing service, which is not rebuilt:
// init succeeds, login never signs anyone in, and pay answers unpaid.
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

public class BDGameSDK {
	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		response.onResponse(0, "init", null);
	}

	public static void login(IResponse<Void> response) {
		response.onResponse(-21, "no Baidu account service", null);
	}

	public static String getLoginUid() {
		return "";
	}

	public static void pay(PayOrderInfo orderInfo, String notifyUrl, IResponse<PayOrderInfo> response) {
		response.onResponse(-31, "unpaid", orderInfo);
	}
}
