/*
 * Provides the native game's TCP client plus JNI helpers for text encoding, AES, device info and
 * URL opening. connect opens a socket and starts a JWNetwork thread that reads 16-byte headers,
 * each carrying a little-endian body length at offset 4 and a command at offset 8, then reads the
 * body. That thread posts each complete packet to NativeCReadCB on the GL thread. sendPacket
 * writes through the same socket, and disconnect tears it down and posts NativeCDisconnectCB.
 * Connection and parser state live in static fields shared by callers and the reader thread, and
 * SetMainContext must first supply the Cocos2dxActivity.
 */
package com.jw.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.jwsoft.JWSoftInApp;
import com.samguk.baidu.Samguk;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JWNetwork implements Runnable {
	static Context mainApp = null;

	public native static void NativeCDisconnectCB(int nType);

	public native static void NativeCReadCB(int nCMD, byte[] cHeader,
			int nHeaderSize, byte[] cData, int nDataSize);

	public static void SetMainContext(Context ctx) {
		mainApp = ctx;
	}
	/**
	 * Produces UTF-16LE bytes without a byte-order mark. Any failure, including a null text,
	 * returns null.
	 */
	public static byte[] JniUTFEncoding(String text) {
		byte[] out = null;
		try {
			out = text.getBytes("UTF-16LE");
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * trim also strips NUL characters, so a fixed-width buffer padded with zero bytes decodes to
	 * just its text. Any failure returns null.
	 */
	public static String JniUTFDecoding(byte[] data) {
		String out = null;
		try {
			out = new String(data, "UTF-16LE").trim();
		} catch (Exception e) {
		}

		return out;
	}
	
	public static void JniOpenUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mainApp.startActivity(intent);
	}
	
	public static String JniGetGcmKey() {
		return Samguk.getGcmKey();
	}
	public static String JniGetModel() {
		return Build.MODEL;
	}
	
	/**
	 * getIdentifier is called twice, once for the log line. If either call throws, a fixed
	 * constant is returned instead.
	 */
	public static int JniGetIdentifier(int nType) {
		try {
			Log.d("JniGetIdentifier", "JniGetIdentifier :" + JWSoftInApp.getIdentifier(nType));
			return JWSoftInApp.getIdentifier(nType);
		}
		catch (Exception e) {
			
		}
		return 1247236939;
	}
	
	/**
	 * GCM registration is attempted first and its errors are ignored, so it never affects the
	 * returned number.
	 */
	public static String JniGetPhoneNum() {
		try {
			Samguk.GCM_Key = GCMRegistrar.getRegistrationId(mainApp);
			if(Samguk.GCM_Key.equals("")) GCMRegistrar.register(mainApp, Samguk.GCM_SENDER_ID);
		}
		catch (Exception e) {
		}
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager)mainApp.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may return null, which throws at the equals check and makes the
			// method return "0".
			String number = mTelephonyMgr.getLine1Number();
			
			if (number.equals("") || number.equals("0")) {
				// no line number available, fall back to the device id
				number = mTelephonyMgr.getDeviceId();
				if (number.equals("")) {
					number = "0";
				}
			}
			else {
				// Example: "+82-10-1234-5678" loses its dashes to become "+821012345678", then the
				// leading +82 becomes 0, giving "01012345678". The following replace covers any
				// further +82.
				number = number.replace("-", "");
				number = number.replaceFirst("\\+[8][2]", "0");
				number = number.replace("+82", "0");
			}
			
			return number;
		}
		catch (Exception e) {
			return "0";
		}
	}
	
	/**
	 * Each connect builds one instance, and each construction rewrites the shared SendHeader with
	 * length 0 and error 0.
	 */
	public JWNetwork() {
		reverseIntToByte4(SendHeader, 0, OFFSET_LENGTH);
		SendHeader[OFFSET_ERROR] = 0;// error = 0
	}

	public static boolean isConnect() {
		return m_bConnect;
	}

	public static boolean connect(String strAdress, int nPort) {
		try {
			// Closing any old connection first makes its reader thread's read fail. That thread
			// then finds its mSocket differs from the new socket and skips a second disconnect.
			disconnect();

			socket = new Socket(strAdress, nPort);
			reader = socket.getInputStream();
			writer = socket.getOutputStream();

			// Parser state is reset before the reader thread starts, so the thread begins by
			// expecting a full 16-byte header.
			m_bConnect = true;
			bHeaderMode = true;
			nOffset = 0;
			nRead = nHeaderSize;

			// The new instance captures the socket just opened in mSocket during construction.
			new Thread(new JWNetwork()).start();
		} catch (Exception e) {
			MyLog.d("ClientSocket", e.toString());
			return false;
		}

		return true;
	}

	public static void disconnect() {
		// The flag makes repeated calls no-ops, so the reader thread and a failed sendPacket can
		// both call this.
		if (m_bConnect == false) {
			return;
		}

		MyLog.d("ClientSocket", "DisconnectSocket");

		m_bConnect = false;

		try {
			reader.close();
			writer.close();
			socket.close();
		} catch (Exception e) {
			MyLog.d("ClientSocket", e.toString());
		} finally {
			reader = null;
			writer = null;
			socket = null;
		}

		((Cocos2dxActivity) mainApp).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeCDisconnectCB(0);
			}
		});
	}

	public static boolean sendPacket(byte[] cHeader, int nHeaderSize,
			byte[] cData, int nDataSize) {

		if (m_bConnect == false)
			return false;

		// Header and body together must fit the 4096-byte SendData. The copies run outside the
		// try, so an oversized packet throws to the caller instead of returning false.
		System.arraycopy(cHeader, 0, SendData, 0, nHeaderSize);// Header copy

		if (nDataSize > 0)
			System.arraycopy(cData, 0, SendData, nHeaderSize, nDataSize);

		int nSendSize = nHeaderSize + nDataSize;

		try {
			writer.write(SendData, 0, nSendSize);
			writer.flush();
		} catch (Exception e) {
			// A write failure drops the connection and fires the disconnect callback before
			// reporting false.
			disconnect();
			return false;
		}

		return true;
	}

	public void run() {
		try {
			while (true) {
				if (bHeaderMode) {
					// In header mode, nRead counts the header bytes still missing and nOffset
					// marks where the next ones go, since read may return fewer bytes than asked.
					int ret = reader.read(QueueHeader, nOffset, nRead);
					if (ret <= 0) {
						break;
					}
					nRead -= ret;
					nOffset += ret;
					if (nOffset < nHeaderSize) {
						continue;
					}

					int length = reverseByte4ToInt(QueueHeader, OFFSET_LENGTH);
					// A positive length switches to body mode with a buffer of at most 4096 bytes,
					// grown later if needed. A zero or negative length resets to header mode and
					// falls through to dispatch the header without reading a body.
					if (length > 0) {

						bHeaderMode = false;
						nOffset = 0;
						nRead = length;
						QueueData = new byte[Math.min(length, SendData.length)];

						continue;
					} else {

						nOffset = 0;
						nRead = nHeaderSize;
						bHeaderMode = true;
					}
				} else {
					int length = reverseByte4ToInt(QueueHeader, OFFSET_LENGTH);
					// A full buffer doubles in size, capped at the declared length. Example: a
					// length of 10000 starts at 4096 bytes, grows to 8192, then to 10000.
					if (nOffset == QueueData.length) {
						QueueData = Arrays.copyOf(QueueData,
								(int) Math.min(length, QueueData.length * 2L));
					}
					// Each read is limited both to the bytes still owed and to the free room, so
					// it never runs past the packet into the next header.
					int ret = reader.read(QueueData, nOffset,
							Math.min(nRead, QueueData.length - nOffset));
					if (ret <= 0) {
						break;
					}

					nOffset += ret;
					// The body is complete once nOffset reaches length, and only then does control
					// fall through to dispatch.
					if (length > nOffset) {
						nRead -= ret;
						continue;
					}

					bHeaderMode = true;
					nOffset = 0;
					nRead = nHeaderSize;
				}
				// The header is cloned because the next loop iteration overwrites QueueHeader
				// before the GL thread may have run. The body needs no copy, since each body gets
				// a fresh array.
				final byte[] header = QueueHeader.clone();
				final byte[] data = QueueData;
				((Cocos2dxActivity) mainApp).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The command is the 2-byte little-endian value at offset 8. The data size
						// passed is the header's length, not the buffer's size.
						NativeCReadCB(reverseByte2ToInt(header,
								OFFSET_CMD), header, nHeaderSize,
								data, reverseByte4ToInt(header,
										OFFSET_LENGTH));
					}
				});
			}
		} catch (Exception e) {
			MyLog.d("ClientSocket", e.toString());
		}

		// Only the thread whose socket is still current tears it down; a thread left over from an
		// earlier connection just exits.
		if (mSocket == socket)
			disconnect();
	}

	/**
	 * Writes value in little-endian order. Example: 0x01020304 at start 0 becomes the bytes 04 03
	 * 02 01.
	 */
	public static void reverseIntToByte4(byte[] data, int value, int start) {
		data[start++] = (byte) (value & 0xff);
		data[start++] = (byte) ((value & 0xff00) >> 8);
		data[start++] = (byte) ((value & 0xff0000) >> 16);
		data[start++] = (byte) ((value & 0xff000000) >> 24);
	}

	/**
	 * Inverse of reverseIntToByte4. Masking each shifted byte stops sign extension, so the bytes
	 * FF 00 00 00 give 255, not -1.
	 */
	public static int reverseByte4ToInt(byte[] data, int start) {
		int data1 = data[start++] & 0xff;
		int data2 = (data[start++] << 8) & 0xff00;
		int data3 = (data[start++] << 16) & 0xff0000;
		int data4 = (data[start++] << 24) & 0xff000000;
		return data1 | data2 | data3 | data4;
	}

	/**
	 * Reads an unsigned 16-bit little-endian value, always in the range 0..65535.
	 */
	public static int reverseByte2ToInt(byte[] data, int start) {
		int data1 = data[start++] & 0xff;
		int data2 = (data[start++] << 8) & 0xff00;
		return data1 | data2;
	}

	public static void reverseIntToByte2(int value, byte[] data, int start) {
		data[start++] = (byte) (value & 0xff);
		data[start++] = (byte) ((value & 0xff00) >> 8);
	}

	/**
	 * Swaps the byte order of value. Example: 0x11223344 becomes 0x44332211, and the unsigned
	 * shift keeps the top byte from sign-extending.
	 */
	public static int reverseOrder(int value) {
		int temp = (value & 0xFF) << 24;
		temp |= (value & 0xFF00) >> 8 << 16;
		temp |= (value & 0xFF0000) >> 8;
		temp |= (value & 0xFF000000) >>> 24;

		return temp;

	}

	/**
	 * Returns the IEEE 754 bits of w in little-endian order. Example: 1.0f has the bits 0x3F800000
	 * and yields 00 00 80 3F.
	 */
	public static byte[] float2bytes(float w) {
		byte[] array = new byte[4];
		int a = Float.floatToIntBits(w);
		array[0] = (byte) ((a & 0x000000FF) >> 0);
		array[1] = (byte) ((a & 0x0000FF00) >> 8);
		array[2] = (byte) ((a & 0x00FF0000) >> 16);
		array[3] = (byte) ((a & 0xFF000000) >> 24);
		return array;
	}

	/**
	 * Inverse of float2bytes, reading the four bytes that begin at start.
	 */
	public static float arr2float(byte[] arr, int start) {
		byte[] tArry = new byte[4];
		for (int i = start, j = 0; i < start + 4; i++, j++) {
			tArry[j] = arr[i];
		}

		int index = 0;
		int[] tmp = { 0, 0, 0, 0 };
		for (int i = 0; i < 32; i += 8) {
			tmp[index++] = (tArry[(i / 8)] & 0xff) << i;
		}
		return Float.intBitsToFloat(tmp[0] | tmp[1] | tmp[2] | tmp[3]);
	}

	/**
	 * Unlike the int helpers, this writes the most significant byte first (big-endian).
	 */
	public static void reverseLongToByte8(byte[] data, long value, int start) {
		data[start++] = (byte) (value >> 56 & 0xff);
		data[start++] = (byte) (value >> 48 & 0xff);
		data[start++] = (byte) (value >> 40 & 0xff);
		data[start++] = (byte) (value >> 32 & 0xff);
		data[start++] = (byte) (value >> 24 & 0xff);
		data[start++] = (byte) (value >> 16 & 0xff);
		data[start++] = (byte) (value >> 8 & 0xff);
		data[start++] = (byte) (value >> 0 & 0xff);
	}

	/**
	 * Big-endian counterpart of reverseLongToByte8. Casting to long before shifting keeps the
	 * shifts of 32 or more from wrapping.
	 */
	public static long reverseByte8ToLong(byte[] data, int start) {
		long data1 = (long) (data[start++] & 0xff) << 56;
		long data2 = (long) (data[start++] & 0xff) << 48;
		long data3 = (long) (data[start++] & 0xff) << 40;
		long data4 = (long) (data[start++] & 0xff) << 32;
		long data5 = (long) (data[start++] & 0xff) << 24;
		long data6 = (long) (data[start++] & 0xff) << 16;
		long data7 = (long) (data[start++] & 0xff) << 8;
		long data8 = data[start++] & 0xff;
		return data1 | data2 | data3 | data4 | data5 | data6 | data7 | data8;
	}

	/**
	 * Encrypts with the class key and returns the cipher text's bytes in the platform default
	 * charset. If encryption fails, the result is an empty array.
	 */
	public static byte[] JniAESEncoding(String str) throws UnsupportedEncodingException {
		String encStr = "";
		try {
			encStr = AES256Cipher.AES_Encode(str, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encStr.getBytes();
	}

	/**
	 * Reads data as UTF-8 and decrypts it with the same key. Any failure returns an empty string.
	 */
	public static String JniAESDecoding(byte[] data) {
		String out = "";
		try {
			out = AES256Cipher.AES_Decode(new String(data, "UTF-8"), key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
	
	public static InputStream reader = null;
	public static OutputStream writer = null;
	public static Socket socket = null;
	/**
	 * Assigned when connect constructs the instance, after the static socket has already been set.
	 */
	private final Socket mSocket = socket; // this reader's connection
	public static boolean m_bConnect = false;
	/**
	 * Byte offsets within the 16-byte header; the reader uses OFFSET_LENGTH and OFFSET_CMD, and
	 * the constructor uses OFFSET_LENGTH and OFFSET_ERROR.
	 */
	public static int OFFSET_IDENTIFIER = 0;
	public static int OFFSET_LENGTH = 4;
	public static int OFFSET_CMD = 8;
	public static int OFFSET_VER = 10;
	public static int OFFSET_ERROR = 11;
	public static int OFFSET_RESERVE = 12;

	/**
	 * Parser state is shared between connect, which resets it, and the reader thread, which
	 * advances it.
	 */
	static byte[] QueueHeader = new byte[16];
	static byte[] QueueData = null;
	static boolean bHeaderMode = true;
	static int nOffset = 0;
	/**
	 * nRead starts equal to nHeaderSize, so the first read asks for a whole header.
	 */
	static int nRead = 16;
	static int nHeaderSize = 16;

	public static byte[] SendHeader = new byte[16];
	/**
	 * Shared outgoing buffer whose length also caps the first allocation of each body buffer.
	 */
	static byte[] SendData = new byte[4096];
	
	/**
	 * Shared by JniAESEncoding and JniAESDecoding, so both directions use one key.
	 */
	static String key = "rstuvwxyz123456abcdefghijklmnopq"; // 32바이트 사용가능
}
