package com.video.android.utils;

import android.util.Base64;

/**
 * The text form of the data service's packets: the compressed bytes as Base64 text (no line
 * breaks, no quotes, so the network layer's quote stripping leaves it whole).
 */
public class Encryption {

	public static String Encrypt(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] Decrypt(String text) {
		return Base64.decode(text.trim(), Base64.NO_WRAP);
	}
}
