// Stand-in for the Changyan comment SDK: the checked error every call reports.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
	public int error_code;
	public String error_msg;

	public CyanException(int code, String msg) {
		super(code + ": " + msg);
		error_code = code;
		error_msg = msg;
	}
}
