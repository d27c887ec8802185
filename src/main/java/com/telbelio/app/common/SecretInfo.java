package com.telbelio.app.common;

/**
 * The login token, kept by SecretMgr as JSON.
 */
public class SecretInfo {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
