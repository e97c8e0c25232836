/*
 * Joins the elements of int, byte and String arrays into one string, with or without a trailing
 * pipe after each element. It also dumps a list of Apache HTTP cookies field by field. An empty
 * input gives "", and a null input throws NullPointerException.
 */
package com.belvirel.Helper.Parser;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class ArrayHelper {
	/**
	 * Every element, the last one too, gets a "|" after it, so {1, 2, 3} gives "1|2|3|".
	 */
	public static String intArrToStringWithPipe(int[] data){
		String tem = "";

		for(int i=0; i<data.length; i++)
			tem += data[i] + "|";

	    return tem;
	}

	/**
	 * Without a separator, element borders are lost: {1, 23} and {12, 3} both give "123".
	 */
	public static String intArrToString(int[] data){
		String tem = "";

		for(int i=0; i<data.length; i++)
			tem += data[i];

	    return tem;
	}

	/**
	 * Bytes print as signed decimals, so (byte)0xFF appears as "-1|".
	 */
	public static String byteArrToStringWithPipe(byte[] data){
		String tem = "";

		for(int i=0; i<data.length; i++)
			tem += data[i] + "|";

	    return tem;
	}

	public static String byteArrToString(byte[] data){
		String tem = "";

		for(int i=0; i<data.length; i++)
			tem += data[i];

	    return tem;
	}

	public static String strArrToStringWithPipe(String[] data){
		String tem = "";

		for(int i=0; i<data.length; i++)
			tem += data[i] + "|";

	    return tem;
	}

	public static String strArrToString(String[] data){
		String tem = "";

		for(int i=0; i<data.length; i++)
			tem += data[i];

	    return tem;
	}

	/**
	 * Each cookie adds nine "label : value" lines, and each line ends in a newline.
	 */
	public static String cookieListToString(List<Cookie> list){
		String tem = "";

		for(Cookie c : list)
			tem += "getDomain : " + c.getDomain() + "\n"
					+ "getName : " + c.getName() + "\n"
					+ "getPath : " + c.getPath() + "\n"
					+ "getValue : " + c.getValue() + "\n"
					+ "getComment : " + c.getComment() + "\n"
					+ "getCommentURL : " + c.getCommentURL() + "\n"
					+ "getVersion : " + c.getVersion() + "\n"
					+ "isPersistent : " + c.isPersistent() + "\n"
					+ "isSecure : " + c.isSecure() + "\n";

	    return tem;
	}
}
