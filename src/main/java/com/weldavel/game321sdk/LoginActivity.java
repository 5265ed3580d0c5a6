/*
 * Login screen that chooses between two layouts. With saved accounts in DBTools, it shows a list
 * to pick from and a login button; with none, it shows a guest login button and a link to the 321
 * account login screen. Picking a saved account logs in locally from its stored id and token
 * without a request. Guest login posts the guest id and stores the returned id with GuestUtil.
 * Both logins end in NGameDefinition.onLoginSuccess, followed by finish.
 */
package com.weldavel.game321sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.view.AccountAutoView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page: saved accounts when there are any, else guest or 321 account login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null while the no-account layout is shown; only the btn_login click reads it, and that
	 * button exists only in the other layout.
	 */
	private AccountAutoView mAccountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<User> users = DBTools.getUsers(this);
		// With no saved accounts the no-account layout is shown and onCreate returns early,
		// leaving mAccountView null.
		if (users.isEmpty()) {
			showNoAccount();
			return;
		}
		setContentView(R.layout.layout_login_exist);
		setViewTitle(getString(R.string.login));
		mAccountView = (AccountAutoView) findViewById(R.id.accountAutoView);
		mAccountView.setData(users);
		mAccountView.setAccountDeleteListener(new AccountDeleteListener() {
			@Override
			public void onChange() {
			}

			@Override
			public void onNull() {
				showNoAccount();
			}
		});
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_other_account).setOnClickListener(this);
	}

	private void showNoAccount() {
		// Replacing the whole content view removes the old list and buttons, so their listeners
		// can no longer fire.
		setContentView(R.layout.layout_login_noexist);
		setViewTitle(getString(R.string.login));
		findViewById(R.id.btn_guest_login).setOnClickListener(this);
		findViewById(R.id.ll_login_ngames).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// btn_login and btn_guest_login are handled directly; any other click, tv_other_account or
		// ll_login_ngames, opens NGamesLoginActivity.
		if (viewId == R.id.btn_login) {
			User user = mAccountView.getCurrentUser();
			// Logs in from the stored record without a server call, passing the saved token as it
			// is, with login type 0.
			NGameDefinition.onLoginSuccess(this, user.getId(), user.getAccount(), user.getEmail(), "",
					user.getToken(), String.valueOf(user.getAccountType()), 0);
			finish();
		} else if (viewId == R.id.btn_guest_login) {
			guestLogin();
		} else {
			startActivity(new Intent(getApplicationContext(), NGamesLoginActivity.class));
			finish();
		}
	}

	private void guestLogin() {
		final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, R.string.wait_login);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("guestId", NGameDefinition.getGuestID(this));
		NetWork net = new NetWork();
		net.asyncHttp(this, "guestLogin", dataMap);
		net.setNetCallBack(new NetCallBack() {
			@Override
			public void onResult(int code, String msg, String result) {
				progress.cancel();
				if (code == 0) {
					try {
						JSONObject data = new JSONObject(result).getJSONObject("data");
						String id = data.getString("id");
						// The returned id serves as both id and name, with an empty email, account
						// type "0" for guest and login type 2.
						GuestUtil.creatGustFile(LoginActivity.this, id);
						NGameDefinition.onLoginSuccess(LoginActivity.this, id, id, "", "", data.optString("token"),
								"0", 2);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Errors appear in a dialog; 11111 is NetWork's failure code, so its exception
					// text is replaced by the network error string.
					showHintDialog(code == 11111 ? getString(R.string.net_work_fault) : msg);
				}
			}
		});
	}
}
