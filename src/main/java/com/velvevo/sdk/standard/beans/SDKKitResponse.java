/*
 * Pairs a ResponseHead, which holds the outcome and request code, with a ResponseBody, which holds
 * the data. The body can be null, and HostExample checks for that before printing.
 */
package com.velvevo.sdk.standard.beans;

public class SDKKitResponse {

	private ResponseHead head;

	private ResponseBody body;

	public ResponseHead getHead() {
		return head;
	}

	public void setHead(ResponseHead head) {
		this.head = head;
	}

	public ResponseBody getBody() {
		return body;
	}

	public void setBody(ResponseBody body) {
		this.body = body;
	}
}
