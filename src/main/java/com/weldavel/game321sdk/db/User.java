/*
 * Immutable record of one saved account, as DBTools stores it and as it is passed to login
 * handling.
 */
package com.weldavel.game321sdk.db;

public class User {

	/**
	 * Primary key of the user table; DBTools.saveUser and deleteUser match rows by it.
	 */
	private final String mId;
	private final String mAccount;
	private final String mEmail;
	private final String mToken;
	/** 0 guest, 1 game321, 2 Facebook */
	private final int mAccountType;

	public User(String id, String account, String email, String token, int accountType) {
		mId = id;
		mAccount = account;
		mEmail = email;
		mToken = token;
		mAccountType = accountType;
	}

	public String getId() {
		return mId;
	}

	public String getAccount() {
		return mAccount;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getToken() {
		return mToken;
	}

	public int getAccountType() {
		return mAccountType;
	}
}
