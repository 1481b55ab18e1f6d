/*
 * Carries the fields of a login reply as four strings: an error code and message, a usid and a
 * push key. Accessors store and return them without parsing or validation.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 360账号登录的返回值
 */
public class Camera360LoginInfoBean {
	private String errorCode;
	private String usid;
	private String pushKey;
	private String errorMsg;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getUsid() {
		return usid;
	}

	public void setUsid(String usid) {
		this.usid = usid;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
