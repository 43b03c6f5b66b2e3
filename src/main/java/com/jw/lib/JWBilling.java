/*
 * Bridges native game code to the Baidu game SDK for init, login, payment and exit, and reports
 * outcomes back through the native NativeCBillCB. SetMainContext must run first with the game's
 * Cocos2dxActivity, since SDK calls use myActivity and every callback casts mainApp to
 * Cocos2dxActivity to post onto the GL thread. The public instance methods forward to the shared
 * static instance jw. Payment turns a pay code into a PayOrderInfo through two fixed lookup tables
 * before calling BDGameSDK.pay.
 */
package com.jw.lib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.bdgamesdk.utils.Utils;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JWBilling {
	/**
	 * Set together with mainApp by SetMainContext and null until then, so sendNotificaiton,
	 * SdkInit and SdkExit would throw if called earlier.
	 */
	static Activity myActivity;
	static JWBilling jw = new JWBilling();
	static Context mainApp = null;
	static boolean bGoogle = false;
	/**
	 * The context is cast to Activity here and to Cocos2dxActivity in the callbacks, so it must be
	 * a Cocos2dxActivity; a null context leaves myActivity unchanged.
	 */
	public static void SetMainContext(Context ctx)
	{
		mainApp = ctx;
	    if(mainApp != null) {
	      myActivity = (Activity) mainApp;
	    }
	}
	
	/**
	 * Hops to the UI thread before handing the name and map to the native postNotification.
	 */
	public static void sendNotificaiton(
			final String notificaitonName, final Map<String, String> userInfo) {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				postNotification(notificaitonName, userInfo);
			}
		});
	}

	public native static void postNotification(String notificaiton,
			Map<String, String> userInfo);

	/**
	 * These four entry points delegate to jw rather than to this instance, and they ignore their
	 * arguments except pay's num.
	 */
	public void init(String name) {
		jw.SdkInit();
	}

	public void login(String name) {
		jw.SdkLogin();
	}

	public void pay(String num, String pid) {
		jw.SdkPay(num);
	}

	public void exit() {
		jw.SdkExit();
	}

	
	public void SdkInit()
	{
		BDGameSDKSetting mSetting = new BDGameSDKSetting();
		mSetting.setOrientation(Utils.getOrientation(mainApp));
		// The init result is only logged; nothing is reported to native code.
		BDGameSDK.init(myActivity, mSetting, new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				MyLog.d("SdkInit", resultCode + ":" + resultDesc);
			}
		});
	}

	public void SdkLogin() {
		BDGameSDK.login(new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				String resultStr = "";
				// Every outcome reports type 0 to native code. Only success carries the uid, while
				// cancel (-20) and other failures both send an empty string, so native code gets
				// the same value for both.
				switch (resultCode) {
				case 0: // login success
					resultStr = "登录成功";
					NativeSdkCB(0, BDGameSDK.getLoginUid());
					break;
				case -20: // login cancelled
					resultStr = "取消登录";
					NativeSdkCB(0, "");
					break;
				default:
					resultStr = "登录失败";
					NativeSdkCB(0, "");
					break;
				}
				Toast.makeText(mainApp, resultStr, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void SdkExit() {
		myActivity.finish();
	}
	
	public void SdkPay(String payCode)
	{
		sdk_pay(payCode);
	}
	
	/**
	 * Maps a pay code to the product name sent with the order, and unknown codes give an empty
	 * name. Example: "0900687403" gives "328宝石".
	 */
	public String getNameCode(String payCode)
	{
		if(payCode.equals("0900687401"))
			return "300宝石";
		else if(payCode.equals("0900687402"))
			return "60宝石";
		else if(payCode.equals("0900687403"))
			return "328宝石";
		else if(payCode.equals("0900687404"))
			return "1108宝石";
		else if(payCode.equals("0900687405"))
			return "2268宝石";
		else if(payCode.equals("0900687406"))
			return "3768宝石";
		else
			return "";
	}
	
	/**
	 * Price for the same codes as a decimal string, later parsed as cents: "0900687404" gives
	 * "9800", that is 9800 cents. Unknown codes give "", which buildOrderInfo turns into 0.
	 */
	public String getMoneyCode(String payCode)
	{
		if(payCode.equals("0900687401"))
			return "600";
		else if(payCode.equals("0900687402"))
			return "600";
		else if(payCode.equals("0900687403"))
			return "3000";
		else if(payCode.equals("0900687404"))
			return "9800";
		else if(payCode.equals("0900687405"))
			return "19800";
		else if(payCode.equals("0900687406"))
			return "32800";
		else
			return "";
	}

	private void sdk_pay(final String payCode) {
		
		// buildOrderInfo never returns null, so this check always passes.
		PayOrderInfo orderInfo = buildOrderInfo(payCode);
		if (orderInfo != null) {
			// Codes 0 and -32 report "Success" and codes -30 and -31 report "Cancel", all with
			// type 1 on the GL thread. Any other code posts nothing to native code and toasts an
			// empty string.
			BDGameSDK.pay(orderInfo, null, new IResponse<PayOrderInfo>() {

				@Override
				public void onResponse(int resultCode, String resultDesc,
						PayOrderInfo extraData) {
					String resultStr = "";
					switch (resultCode) {
					case 0: // pay success
						resultStr = "支付成功:" + resultDesc;
						((Cocos2dxActivity) mainApp)
						.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								NativeCBillCB(1,"Success");
							}
						});
						break;
					case -31: // pay failed
						resultStr = "支付失败："+resultDesc;
						((Cocos2dxActivity) mainApp)
						.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								NativeCBillCB(1,"Cancel");
							}
						});
						break;
					case -30: // pay cancelled
						resultStr = "取消支付";
						((Cocos2dxActivity) mainApp)
						.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								NativeCBillCB(1,"Cancel");
							}
						});
						break;
					case -32: // order submitted, result unknown
						resultStr = "订单已经提交，支付结果未知";
						((Cocos2dxActivity) mainApp)
						.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								NativeCBillCB(1,"Success");
							}
						});
						break;
					}
					Toast.makeText(mainApp, resultStr, Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	private PayOrderInfo buildOrderInfo(String payCode) {
		// A random UUID serves as the cooperator order serial, so every call creates a distinct
		// order, even for the same pay code.
		String orderNO = UUID.randomUUID().toString();
		String nameCode = getNameCode(payCode);
		String moneyCode = getMoneyCode(payCode);
		int cnt = 10;
		// Guards Long.parseLong below, which would throw on the empty string returned for an
		// unknown code.
		if (TextUtils.isEmpty(moneyCode)){
			moneyCode = "0";
		}

		PayOrderInfo orderInfo = new PayOrderInfo();
		orderInfo.setCooperatorOrderSerial(orderNO);
		orderInfo.setProductName(nameCode);
		long money = Long.parseLong(moneyCode);
		orderInfo.setTotalPriceCent(money);
		orderInfo.setRatio(cnt);
		// The raw pay code travels with the order as extra info.
		orderInfo.setExtInfo(payCode);
		return orderInfo;
	}
	
	/**
	 * Moves an SDK result onto the Cocos2d-x GL thread so the native callback runs there rather
	 * than on the SDK callback's thread; mainApp must be a Cocos2dxActivity.
	 */
	public static void NativeSdkCB(int type,String hint)
	{
		((Cocos2dxActivity) mainApp)
		.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeCBillCB(type,hint);
			}
		});
	}
	
	public native static void NativeCBillCB(int type, String hint);
}
