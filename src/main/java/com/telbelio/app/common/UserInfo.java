/*
 * Plain bean of four string fields with getter and setter pairs, which the JSON mapping reads and
 * writes.
 */
package com.telbelio.app.common;

/**
 * The logged-in user, kept by UserMgr as JSON.
 */
public class UserInfo {

	private String userId;

	private String userName;

	private String telephone;

	/**
	 * UserMgr.setUserInfo does not fill this from the server object, so it keeps whatever the
	 * caller set before.
	 */
	private String loginName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
