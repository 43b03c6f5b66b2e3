/*
 * Robolectric tests of JWNetwork's socket client and its helpers, talking to a real ServerSocket
 * on loopback. The native read and disconnect callbacks are shadowed into static lists, which are
 * cleared before each test. A packet is a 16-byte little-endian header holding the body length and
 * command, followed by the body. Received packets reach the callbacks through runOnGLThread, which
 * the Cocos2dxActivity stub runs on the main looper, so tests poll with await. The remaining tests
 * cover text and AES conversion, URL opening, device identifiers and the byte-order helpers.
 */
package com.jw.lib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.samguk.baidu.Samguk;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JWNetworkTest.ShadowJWNetwork.class)
public class JWNetworkTest {
	/** The game's C++ half: records what the native callbacks receive. */
	@Implements(JWNetwork.class)
	public static class ShadowJWNetwork {
		/**
		 * Each read is stored as {cmd, header copy, header size, body}.
		 */
		static final List<Object[]> reads = new ArrayList<>();
		static final List<Integer> disconnects = new ArrayList<>();

		@Implementation
		protected static void NativeCDisconnectCB(int nType) {
			disconnects.add(nType);
		}

		@Implementation
		protected static void NativeCReadCB(int nCMD, byte[] cHeader, int nHeaderSize, byte[] cData, int nDataSize) {
			// Copies keep each record fixed even if the caller reuses its arrays. copyOf keeps
			// only the first nDataSize bytes of cData.
			reads.add(new Object[] {nCMD, cHeader.clone(), nHeaderSize, Arrays.copyOf(cData, nDataSize)});
		}
	}

	private Samguk activity;

	@Before
	public void start() {
		ShadowJWNetwork.reads.clear();
		ShadowJWNetwork.disconnects.clear();
		activity = Robolectric.buildActivity(Samguk.class).setup().get();
	}

	/** Runs what the reader thread handed to the GL (here the UI) thread until the list has that size. */
	private static void await(List<?> list, int size) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms, about five seconds, and idles the main looper each round
		// so posted callbacks run. The assertion also fails if more than size entries arrived.
		for (int i = 0; i < 500 && list.size() < size; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(size, list.size());
	}

	private static byte[] header(int length, int cmd) {
		// Bytes other than the length int and the command short stay zero; for example, header(3,
		// 7) puts 3 at OFFSET_LENGTH and 7 at OFFSET_CMD.
		return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(JWNetwork.OFFSET_LENGTH, length).putShort(JWNetwork.OFFSET_CMD, (short) cmd).array();
	}

	private static ServerSocket server() throws Exception {
		// Port 0 picks a free port; the backlog of 1 on loopback is enough because each test opens
		// a single connection.
		return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	@Test
	public void connectSendAndDisconnect() throws Exception {
		byte[] header = header(3, 7);
		byte[] body = {1, 2, 3};
		try (ServerSocket server = server()) {
			// connect is expected to return true before accept runs, because the kernel completes
			// the connection into the backlog.
			assertTrue(JWNetwork.connect("127.0.0.1", server.getLocalPort()));
			assertTrue(JWNetwork.isConnect());
			try (Socket peer = server.accept()) {
				// sendPacket gets lengths 16 and 3, and the peer must read exactly 19 bytes: the
				// header, then the body, with nothing between them.
				assertTrue(JWNetwork.sendPacket(header, 16, body, 3));
				byte[] sent = new byte[19];
				new DataInputStream(peer.getInputStream()).readFully(sent);
				assertArrayEquals(ByteBuffer.allocate(19).put(header).put(body).array(), sent);
				// A local disconnect also reports disconnect type 0 to the game, and sendPacket
				// returns false afterwards.
				JWNetwork.disconnect();
			}
		}
		assertFalse(JWNetwork.isConnect());
		assertEquals(List.of(0), ShadowJWNetwork.disconnects);
		assertFalse(JWNetwork.sendPacket(header, 16, body, 3));
	}

	@Test
	public void receivedPacketsReachTheGameUntilThePeerCloses() throws Exception {
		// Seeded random bytes keep the 10000-byte body the same on every run. Together with the
		// empty body, this checks both a long packet and a zero-length one.
		byte[] big = new byte[10000];
		new Random(1).nextBytes(big);
		byte[][] bodies = {{5, 6, 7}, big, {}};
		try (ServerSocket server = server()) {
			assertTrue(JWNetwork.connect("127.0.0.1", server.getLocalPort()));
			try (Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				for (int i = 0; i < bodies.length; i++) {
					byte[] header = header(bodies[i].length, 100 + i);
					out.write(header);
					out.write(bodies[i]);
					out.flush();
					// Waiting after each packet keeps the reads in step, so reads.get(i) is the
					// packet just written.
					await(ShadowJWNetwork.reads, i + 1);
					Object[] read = ShadowJWNetwork.reads.get(i);
					assertEquals(100 + i, read[0]);
					assertArrayEquals(header, (byte[]) read[1]);
					// The header size passed to the game is 16 here.
					assertEquals(16, read[2]);
					assertArrayEquals(bodies[i], (byte[]) read[3]);
				}
				// back to back: each callback keeps its own packet
				out.write(ByteBuffer.allocate(38).put(header(3, 200)).put(new byte[] {1, 2, 3})
						.put(header(3, 201)).put(new byte[] {4, 5, 6}).array());
				out.flush();
				// The 38 bytes are two 19-byte packets sent in one write. The reader must split
				// them by the length field, which gives read entries 4 and 5.
				await(ShadowJWNetwork.reads, 5);
				assertEquals(200, ShadowJWNetwork.reads.get(3)[0]);
				assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) ShadowJWNetwork.reads.get(3)[3]);
			}
		}
		// Leaving the try blocks closes the peer. The reader then sees the end of the stream and
		// reports disconnect type 0, the same type a local disconnect gives.
		await(ShadowJWNetwork.disconnects, 1);
		assertEquals(0, (int) ShadowJWNetwork.disconnects.get(0));
		assertFalse(JWNetwork.isConnect());
	}

	@Test
	public void textIsUtf16LeAndDecodingTrims() {
		// UTF-16LE: 'A' encodes as 41 00 and 가 (U+AC00) as 00 AC.
		assertArrayEquals(new byte[] {'A', 0, 0, (byte) 0xAC}, JWNetwork.JniUTFEncoding("A가"));
		// The test expects decoding to remove the surrounding spaces and the trailing NUL.
		assertEquals("A가", JWNetwork.JniUTFDecoding(JWNetwork.JniUTFEncoding(" A가 \0")));
	}

	@Test
	public void cipherUsesTheNetworkKey() throws Exception {
		// openssl enc -aes-256-cbc, key = the network key, iv = its first 16 bytes
		assertEquals("4e1qRkXw58UXCoAiazgsDg==", new String(JWNetwork.JniAESEncoding("hello"), UTF_8));
		assertEquals("한글 text", JWNetwork.JniAESDecoding(JWNetwork.JniAESEncoding("한글 text")));
		// Input that is not valid cipher text gives an empty string instead of an exception.
		assertEquals("", JWNetwork.JniAESDecoding("no cipher text".getBytes(UTF_8)));
	}

	@Test
	public void openUrlStartsAViewIntent() {
		// JniOpenUrl is expected to start an ACTION_VIEW intent for this exact URL.
		JWNetwork.JniOpenUrl("http://localhost/notice");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://localhost/notice"), intent.getData());
	}

	@Test
	public void deviceAnswers() {
		assertEquals(Build.MODEL, JWNetwork.JniGetModel());
		ShadowTelephonyManager telephony =
				shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setLine1Number("+82-10-1234-5678");
		// For this number the test expects the dashes dropped and +82 turned into a leading 0.
		assertEquals("01012345678", JWNetwork.JniGetPhoneNum());
		// A registration id is already stored at this point, and JniGetGcmKey must return that
		// same id.
		String gcmKey = GCMRegistrar.getRegistrationId(activity);
		assertFalse(gcmKey.isEmpty());
		JWNetwork.JniGetPhoneNum();
		assertEquals(gcmKey, JWNetwork.JniGetGcmKey());

		// With no line number the device id is used; with neither of them, the result is "0".
		telephony.setLine1Number("");
		telephony.setDeviceId("356938035643809");
		assertEquals("356938035643809", JWNetwork.JniGetPhoneNum());
		telephony.setDeviceId("");
		assertEquals("0", JWNetwork.JniGetPhoneNum());
	}

	@Test
	public void identifierDefaultsWithoutTheInAppModule() {
		// JWSoftInApp throws here, and JniGetIdentifier still answers this fixed value instead of
		// passing the exception on.
		assertEquals(1247236939, JWNetwork.JniGetIdentifier(0));
	}

	@Test
	public void byteOrderHelpers() {
		byte[] data = new byte[8];
		// Each pair writes a value and reads it back with the matching helper. reverseIntToByte2
		// takes the value before the array, unlike the others.
		JWNetwork.reverseIntToByte4(data, -123456789, 0);
		assertEquals(-123456789, JWNetwork.reverseByte4ToInt(data, 0));
		JWNetwork.reverseIntToByte2(0xBEEF, data, 2);
		assertEquals(0xBEEF, JWNetwork.reverseByte2ToInt(data, 2));
		JWNetwork.reverseLongToByte8(data, 0x8102030405060708L, 0);
		assertEquals(0x8102030405060708L, JWNetwork.reverseByte8ToLong(data, 0));
		assertEquals(-1.5f, JWNetwork.arr2float(JWNetwork.float2bytes(-1.5f), 0), 0f);
		// reverseOrder swaps the four bytes: 0x80000001 becomes 0x01000080, so the sign bit moves
		// to the low byte without spreading.
		assertEquals(0x04030201, JWNetwork.reverseOrder(0x01020304));
		assertEquals(0x01000080, JWNetwork.reverseOrder(0x80000001));
	}
}
