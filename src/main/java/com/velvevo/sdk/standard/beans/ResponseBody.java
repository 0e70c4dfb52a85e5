/*
 * Holds the data part of a reply passed to ISDKKitCallBack: the signed-in user's id, name,
 * nickname, user token and auth token, the openid, and the order id of a payment. Each field is a
 * plain string that stays null until its setter is called. HostExample prints every field, and
 * SDKKitCoreTest expects a login reply to fill the user fields and a pay reply to fill the order
 * id.
 */
package com.velvevo.sdk.standard.beans;

public class ResponseBody {

	private String loginUserId;

	private String loginUserName;

	private String userNick;

	private String userToken;

	private String loginAuthToken;

	private String openId;

	/**
	 * SDKKitCoreTest expects this on pay replies whether the payment went through or not, so its
	 * presence does not mean the order was paid.
	 */
	private String payKitOrderId;

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getLoginAuthToken() {
		return loginAuthToken;
	}

	public void setLoginAuthToken(String loginAuthToken) {
		this.loginAuthToken = loginAuthToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getPayKitOrderId() {
		return payKitOrderId;
	}

	public void setPayKitOrderId(String payKitOrderId) {
		this.payKitOrderId = payKitOrderId;
	}
}
