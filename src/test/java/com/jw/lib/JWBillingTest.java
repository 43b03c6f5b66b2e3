/*
 * Robolectric tests of JWBilling, each run against a freshly launched Samguk activity.
 * ShadowJWBilling replaces the native callbacks, so each test can read what would reach the game.
 * Tests marked with ShadowBDGameSDK swap in a controllable SDK whose answer code is set before the
 * call. The other tests use the plain BDGameSDK class, whose login fails and whose pay comes back
 * unpaid. The shadows keep static state, so start clears the bill log and each test sets code
 * before calling.
 */
package com.jw.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.BDGameSDKSetting.Orientation;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.samguk.baidu.Samguk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JWBillingTest.ShadowJWBilling.class)
public class JWBillingTest {
	/** The game's C++ half: records what the native callbacks receive. */
	@Implements(JWBilling.class)
	public static class ShadowJWBilling {
		/**
		 * Each native bill callback, stored as "type:hint" in call order and cleared before every
		 * test.
		 */
		static final List<String> bills = new ArrayList<>();
		/**
		 * A flat log that holds each notification name followed by its user-info map.
		 */
		static final List<Object> notifications = new ArrayList<>();

		@Implementation
		protected static void NativeCBillCB(int type, String hint) {
			bills.add(type + ":" + hint);
		}

		@Implementation
		protected static void postNotification(String notificaiton, Map<String, String> userInfo) {
			notifications.add(notificaiton);
			notifications.add(userInfo);
		}
	}

	/** Test-only Baidu SDK that answers with a chosen code and keeps what it was handed. */
	@Implements(BDGameSDK.class)
	public static class ShadowBDGameSDK {
		/**
		 * Result code that login and pay answer with; init ignores it and always answers 0.
		 */
		static int code;
		/**
		 * Last settings passed to init and last order passed to pay, kept so tests can assert on
		 * them.
		 */
		static BDGameSDKSetting setting;
		static PayOrderInfo order;

		@Implementation
		protected static void init(Activity activity, BDGameSDKSetting mSetting, IResponse<Void> response) {
			setting = mSetting;
			response.onResponse(0, "", null);
		}

		@Implementation
		protected static void login(IResponse<Void> response) {
			response.onResponse(code, "", null);
		}

		@Implementation
		protected static String getLoginUid() {
			// Fixed uid, which a successful login is expected to pass on as "0:uid7".
			return "uid7";
		}

		@Implementation
		protected static void pay(PayOrderInfo orderInfo, String notifyUrl, IResponse<PayOrderInfo> response) {
			order = orderInfo;
			response.onResponse(code, "", orderInfo);
		}
	}

	/**
	 * JUnit creates a new test instance for each method, so every test gets a fresh JWBilling.
	 */
	private final JWBilling billing = new JWBilling();
	private Samguk activity;

	@Before
	public void start() {
		ShadowJWBilling.bills.clear();
		// Launching Samguk runs its onCreate, which hands the activity to JWBilling and JWNetwork
		// before any billing call.
		activity = Robolectric.buildActivity(Samguk.class).setup().get();
	}

	@Test
	@Config(shadows = ShadowBDGameSDK.class)
	public void initHandsTheStoredOrientationToTheSdk() {
		// No ORIENTATION preference is stored yet, so init is expected to choose landscape.
		billing.init("");
		assertEquals(Orientation.LANDSCAPE, ShadowBDGameSDK.setting.getOrientation());

		// Storing ORIENTATION_PORTRAIT under ORIENTATION turns the next init to portrait. commit
		// writes synchronously, so the following init sees the value.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putInt("ORIENTATION", Configuration.ORIENTATION_PORTRAIT).commit();
		billing.init("");
		assertEquals(Orientation.PORTRAIT, ShadowBDGameSDK.setting.getOrientation());
	}

	@Test
	public void loginThroughBaiduStandInFails() {
		// The plain BDGameSDK answers login with -21. The toast then reads "login failed" and the
		// game gets type 0 with an empty uid.
		billing.login("");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("0:"), ShadowJWBilling.bills);
	}

	@Test
	@Config(shadows = ShadowBDGameSDK.class)
	public void loginAnswersGiveTheUidOrNothing() {
		// Code 0 shows the success toast and passes the uid. Code -20 shows "login cancelled" and
		// passes an empty hint, giving "0:uid7" and then "0:".
		ShadowBDGameSDK.code = 0;
		billing.login("");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		ShadowBDGameSDK.code = -20;
		billing.login("");
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("0:uid7", "0:"), ShadowJWBilling.bills);
	}

	@Test
	public void payThroughBaiduStandInIsUnpaid() {
		// The plain SDK answers pay with -31, which reaches the game as type 1 with "Cancel".
		billing.pay("0900687404", "1");
		assertEquals(List.of("1:Cancel"), ShadowJWBilling.bills);
	}

	@Test
	@Config(shadows = ShadowBDGameSDK.class)
	public void payAnswersAndTheOrderHandedOn() {
		// Codes 0 and -32 both count as Success and -30 counts as Cancel. The order checked
		// afterwards is the one from the last call.
		for (int code : new int[] {0, -32, -30}) {
			ShadowBDGameSDK.code = code;
			billing.pay("0900687404", "1");
		}
		assertEquals(List.of("1:Success", "1:Success", "1:Cancel"), ShadowJWBilling.bills);
		PayOrderInfo order = ShadowBDGameSDK.order;
		// For product 0900687404 the order carries this name, 9800 cents, ratio 10, the product id
		// as ext info and a non-empty serial.
		assertEquals("1108宝石", order.getProductName());
		assertEquals(9800L, order.getTotalPriceCent());
		assertEquals(10, order.getRatio());
		assertEquals("0900687404", order.getExtInfo());
		assertFalse(order.getCooperatorOrderSerial().isEmpty());

		// An id with no known product still reaches pay, with an empty name and a zero price.
		billing.pay("unknown", "1");
		assertEquals("", ShadowBDGameSDK.order.getProductName());
		assertEquals(0L, ShadowBDGameSDK.order.getTotalPriceCent());
	}

	@Test
	public void exitEndsTheActivity() {
		// exit is expected to finish the launched activity.
		billing.exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notificationReachesTheGame() {
		Map<String, String> userInfo = Map.of("key", "value");
		// sendNotificaiton is expected to forward the name and the map to the native
		// postNotification unchanged.
		JWBilling.sendNotificaiton("levelUp", userInfo);
		assertEquals(List.of("levelUp", userInfo), ShadowJWBilling.notifications);
	}
}
