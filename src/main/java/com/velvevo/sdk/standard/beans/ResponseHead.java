/*
 * Carries a reply's outcome. In the tests, status is 1 on success, -1 on failure and 0 for a
 * cancelled exit. requestCode names the call answered: 0 init, 1 login, 3 logout, 6 pay, 8 exit,
 * 16 order info. code is "0" for a paid order and "1" for an unpaid one.
 */
package com.velvevo.sdk.standard.beans;

public class ResponseHead {

	private int status;

	private String errorMsg;

	private int requestCode;

	private String code;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
