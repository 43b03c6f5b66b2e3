/*
 * Robolectric checks that launching Samguk hands the activity to JWBilling and JWNetwork, and that
 * AES256Cipher round-trips Korean text with a 32-byte key.
 */
package com.jw.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.bdgamesdk.utils.DemoApplication;
import com.samguk.baidu.Samguk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SamgukTest {
	@Test
	public void launcherHandsItselfToBillingAndNetwork() {
		// The test app must run under DemoApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
		Samguk activity = Robolectric.buildActivity(Samguk.class).setup().get();
		// One Samguk instance fills all three static references.
		assertSame(activity, JWBilling.myActivity);
		assertSame(activity, JWBilling.mainApp);
		assertSame(activity, JWNetwork.mainApp);
	}

	@Test
	public void aesScreenRoundTripsItsText() throws Exception {
		// Building AESProjectActivity only checks that its screen starts without throwing.
		Robolectric.buildActivity(AESProjectActivity.class).setup();
		// 32 ASCII characters give 32 UTF-8 bytes, so the cipher uses AES-256.
		String key = "abcdefghijklmnopqrstuvwxyz123456";
		String text = "한글을 테스트 합니다.";
		String encText = AES256Cipher.AES_Encode(text, key);
		assertNotEquals(text, encText);
		assertEquals(text, AES256Cipher.AES_Decode(encText, key));

		String wrong;
		// A wrong key usually fails the padding check and throws, and otherwise gives different
		// text; the test treats both as a mismatch.
		try {
			wrong = AES256Cipher.AES_Decode(encText, "123456abcdefghijklmnopqrstuvwxyz");
		} catch (Exception e) {
			wrong = null;
		}
		assertNotEquals(text, wrong);
	}
}
