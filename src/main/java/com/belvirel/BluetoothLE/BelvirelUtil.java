/*
 * Formats bytes as hex for logs, e.g. {0x0A, -1} becomes "0xa, 0xff, "; a null array yields null.
 */
package com.belvirel.BluetoothLE;

public class BelvirelUtil {
	public static String byttArrtoStr(byte[] temp) {
		String out = null;
		try {
			out = "";
			for (int i = 0; i < temp.length; i++)
				out += "0x" + Integer.toHexString(temp[i] & 0xff) + ", ";
		} catch (Exception e) {
			out = null;
		}
		return out;
	}
}
