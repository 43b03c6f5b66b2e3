/*
 * Activity whose startup round-trips a sample Korean sentence through AES256Cipher encode and
 * decode with a fixed 32-character key, keeping no result.
 */
package com.jw.lib;

import android.app.Activity;
import android.os.Bundle;

public class AESProjectActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        String key = "abcdefghijklmnopqrstuvwxyz123456"; // 32바이트 사용가능
        String encText = null;
 
        String text = "한글을 테스트 합니다.";
        try {
            encText = AES256Cipher.AES_Encode(text, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
     
        try {
            // If encoding failed, encText is still null here, and the decode failure is caught and
            // printed; the decoded text is discarded.
            AES256Cipher.AES_Decode(encText, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
