/*
 * Links the local guest account to a 321 account typed into two fields or, through the static
 * method, to a Facebook token. Both paths build a form map that carries the guest id and hand it
 * to requestBind. requestBind posts it with NetWork and keeps a non-cancelable progress dialog up
 * until the reply arrives. On code 0 it marks guest rows as bound in DBTools, logs the account in
 * through NGameDefinition.onLoginSuccess and finishes the activity. The left button opens
 * RegisterActivity instead, and both the back key and the title's back button return to
 * SelectBindActivity.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the guest to an existing 321 account (or, statically, to a Facebook account).
 */
public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows which field is missing, or the server's error message for a failed bind.
	 */
	private TextView mHintTv;
	private EditText mInputAccountEdt;
	private EditText mInputPasswordEdt;
	/**
	 * Kept as a field so onClick can tell it apart; the confirm button needs no field because any
	 * other clicked view counts as confirm.
	 */
	private Button mLeftBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_binding);
		setViewTitle(getString(R.string.ngames_account_bound));
		mHintTv = (TextView) findViewById(R.id.hint_tv);
		mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
		mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);
		mLeftBtn = (Button) findViewById(R.id.left_button);
		mLeftBtn.setText(R.string.register_bound);
		mLeftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_button);
		rightBtn.setText(R.string.confirm_bind);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the left button is handled as the confirm button.
		if (v == mLeftBtn) {
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			intent.putExtra("registerType", 1);
			// Tells the registration screen that it was opened from the bind screen.
			intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_ACCOUNT_BIND);
			startActivity(intent);
			// This screen is closed, so it does not stay underneath the registration screen.
			finish();
			return;
		}
		// Disables the confirm button for one second, so a double tap cannot send two bind
		// requests.
		Util.preventDoubleClick(v, 1000);
		String userName = mInputAccountEdt.getText().toString();
		String password = mInputPasswordEdt.getText().toString();
		// The account is checked before the password, so only the first missing field is named.
		if (TextUtils.isEmpty(userName)) {
			mHintTv.setText(R.string.hint_input_account);
		} else if (TextUtils.isEmpty(password)) {
			mHintTv.setText(R.string.hint_input_password);
		} else {
			// Clears a hint left over from an earlier attempt before the request is sent.
			mHintTv.setText(null);
			bind(userName, password);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key does the same as the title's back button, so it returns to the bind choice
		// instead of only closing.
		onTitleBack(null);
	}

	@Override
	public void onTitleBack(View view) {
		Intent intent = new Intent(getApplicationContext(), SelectBindActivity.class);
		intent.putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
		startActivity(intent);
		finish();
	}

	private void bind(String userName, String password) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("username", userName);
		dataMap.put("password", password);
		dataMap.put("guestId", NGameDefinition.getGuestID(this));
		// The typed user name is the fallback name, email and token fall back to empty strings,
		// the account type is "1" and the login type is 5.
		requestBind(this, "accountBindGuest", dataMap, mHintTv, userName, "", "", "1", 5);
	}

	/**
	 * Binds the current guest to the Facebook account of token; finishes activity on success.
	 */
	public static void bindFaceBookAccount(Activity activity, int accountType, String token, String email) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("guestId", NGameDefinition.getGuestID(activity));
		dataMap.put("token", token);
		// isNullJSON turns a null or "null" email into an empty string, and the token is the
		// fallback if the reply has none. Passing a null hintTv sends errors to a toast, and
		// passing a null name means the reply must carry a name.
		requestBind(activity, "facebookBind", dataMap, null, null, Util.isNullJSON(email), token,
				String.valueOf(accountType), 6);
	}

	/**
	 * Sends the bind request; on success the guest is marked bound and the account logged in.
	 * name, email and token stand in where the reply lacks them (a null name: the reply must have
	 * one). An error goes to hintTv, or to a toast when there is none.
	 */
	private static void requestBind(final Activity activity, String cmd, HashMap<String, String> dataMap,
			final TextView hintTv, final String name, final String email, final String token,
			final String accountType, final int loginType) {
		// The dialog cannot be cancelled, so the user waits until the callback closes it.
		final ProgressDialog progress = ProgressDialogUtil.showProgressView(activity, R.string.wait_guest_bind);
		NetWork net = new NetWork();
		net.asyncHttp(activity, cmd, dataMap);
		// Setting the callback after the request has started still works, because NetWork posts
		// the result to the main looper and this code on the main thread runs first.
		net.setNetCallBack(new NetCallBack() {
			@Override
			public void onResult(int code, String msg, String result) {
				progress.cancel();
				if (code == 0) {
					try {
						// A reply without a data object or an id throws JSONException. The catch
						// below only logs it: the dialog is already closed, the activity stays
						// open and no message is shown.
						JSONObject data = new JSONObject(result).getJSONObject("data");
						String mail = Util.isNullJSON(data.optString("email"));
						Toast.makeText(activity, R.string.bind_success, Toast.LENGTH_SHORT).show();
						// Runs before the login is saved and changes every row whose account_type
						// is 0.
						DBTools.updateGuestBindStatus(activity, "1");
						// Name example: with name "bob", a reply name "Bob" gives "Bob" and a
						// reply without one gives "bob"; with a null name, getString throws if the
						// reply has none. An empty or "null" reply email falls back to email.
						NGameDefinition.onLoginSuccess(activity, data.getString("id"),
								name == null ? data.getString("name") : data.optString("name", name),
								mail.isEmpty() ? email : mail, "", data.optString("token", token), accountType,
								loginType);
						activity.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 11111 is the code NetWork gives when the request or its parsing throws, and
					// msg is then an exception message, so a generic network error text is shown
					// instead.
					String text = code == 11111 ? activity.getString(R.string.net_work_fault) : msg;
					if (hintTv != null) {
						hintTv.setText(text);
					} else {
						Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
