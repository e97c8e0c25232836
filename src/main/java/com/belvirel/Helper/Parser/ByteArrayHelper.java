/*
 * Formats bytes as hex text and appends a one-byte additive checksum.
 */
package com.belvirel.Helper.Parser;

public class ByteArrayHelper {
	public static String byttArrtoStr(byte[] arr){
		String result = null;

		try {
			result = " ";
			String prefix = "0x";

			for(byte a : arr){
				// Masking gives unpadded unsigned hex, so {10, -1} yields " 0xa, 0xff, ".
				result = result + prefix + Integer.toHexString(a & 0xFF) + ", ";
			}

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * The last byte is the sum modulo 256, so {0x01, 0xFF} gets 0x00.
	 */
	public static byte[] checksumHelper(byte[] origin){
		byte result = 0;
		byte[] temp = new byte[origin.length + 1];

		for(byte a : origin)
			result += (byte)a;

		for(int i=0; i<origin.length; i++){
			temp[i] = origin[i];
		}

		temp[(temp.length - 1)] = result;

		return temp;
	}
}
