/*
 * Shows a form for creating an account, used for plain registration when the starting Intent's
 * registerType is 0 and for binding the current guest otherwise. Text watchers copy the account
 * and password fields into mUserName and mPassword on each edit and rewrite the shared hint line,
 * which the focus listener also updates. The button runs check(), then posts the fields as a
 * "game321Sign" request through NetWork, and a result code of 0 hands the body to resolveResult,
 * which records the login through NGameDefinition and closes the screen. Back navigation reopens
 * the screen named by the intent_from extra before finishing.
 */
package com.weldavel.game321sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
 * 注册页面.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	
	/** 密码的最小长度*/
	private static final int PASSWORD_LENGTH = 6;
	
	/**
	 * Single hint line shared by both watchers, the focus listener and check(); whichever of them
	 * ran last decides what it shows.
	 */
	private TextView mHintTv;
	
	private EditText mInputAccountEdt;
	
	private EditText mInputPasswordEdt;
	
	private EditText mInputConfirmPasswordEdt;
	
	private Button mRegisterBtn;

	private ProgressDialog mProgress ;

	/**3个用于判断activity的启动方式*/
	public static final String INTENT_KEY_FROM = "intent_from";
	/**
	 * Values for the INTENT_KEY_FROM extra; onTitleBack chooses the screen to reopen from them.
	 */
	public static final int ACTIVITY_SELECT_BIND = 1;
	public static final int ACTIVITY_ACCOUNT_BIND = 2;
	public static final int ACTIVITY_GAME321_LOGIN = 3;

	//0-注册账号; 1-账户绑定
	public int registerType;

	/**
	 * Set only by the account watcher, so it stays null until the user types; check() treats null
	 * as empty through TextUtils.isEmpty.
	 */
	private String mUserName;

	/**
	 * Set only by the password watcher; the confirmation field has no watcher and is read directly
	 * in check().
	 */
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_account);
		mHintTv = (TextView) findViewById(R.id.hint_tv);
		mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
		mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);
		mInputConfirmPasswordEdt = (EditText) findViewById(R.id.input_confirm_password_edt);
		mRegisterBtn = (Button) findViewById(R.id.register_button);
		
		mRegisterBtn.setOnClickListener(this);
		mInputAccountEdt.setOnFocusChangeListener(this);
		mInputPasswordEdt.setOnFocusChangeListener(this);
		// A missing extra gives 0, plain registration; any non-zero value shows the bind title and
		// button text, though performRegister adds guestId only when the value is exactly 1.
		registerType = getIntent().getIntExtra("registerType", 0);
		if(registerType == 0){
			setViewTitle(getString(R.string.register_account));
			mRegisterBtn.setText(getString(R.string.confirm_register));
		}else{
			setViewTitle(getString(R.string.register_account_bound));
			mRegisterBtn.setText(getString(R.string.bind_register));
		}
		// onTextChanged runs on every edit, deletions included, so the hint and text colour always
		// follow the current text.
		mInputAccountEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mUserName = s.toString();
				if(Util.isGame321UserName(mUserName)){
					mHintTv.setText("");
					mInputAccountEdt.setTextColor(Color.WHITE);
				}else{
					// The length test guards substring(0, 1), which would throw on an empty
					// string; empty text falls through to the general rules message.
					if(mUserName.length()>0&&!Util.isFirstLetter(mUserName.substring(0, 1))){
						mHintTv.setText(R.string.register_fault_account_first);
					}else{
						mHintTv.setText(R.string.register_account_rules);
					}
					// Invalid text is drawn in hint_text_color, while valid text is set back to
					// white above.
					mInputAccountEdt.setTextColor(getResources().getColor(R.color.hint_text_color));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mInputPasswordEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPassword = s.toString();
				// Example: "abc12" has 5 characters, below PASSWORD_LENGTH, so the rules hint
				// shows; "abc123" has 6 and clears it.
				if(TextUtils.isEmpty(mPassword)||mPassword.length()<PASSWORD_LENGTH){
					mHintTv.setText(R.string.register_password_rules);
					mInputPasswordEdt.setTextColor(getResources().getColor(R.color.hint_text_color));
				}else{
					mHintTv.setText("");
					mInputPasswordEdt.setTextColor(Color.WHITE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if(viewId == mRegisterBtn.getId()){
			Util.preventDoubleClick(v, 1000L);
			performRegister();
		}
		
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the title arrow, so it also reopens the
		// previous screen instead of only closing this one.
		onTitleBack(null);
	}

	@Override
	public void onTitleBack(View view) {
		Intent intent = getIntent();
		int from = ACTIVITY_SELECT_BIND;
		if(null != intent){
			// A missing extra defaults to ACTIVITY_SELECT_BIND; a value outside 1 to 3 reaches the
			// default branch, opens nothing and only finishes.
			from = intent.getIntExtra(INTENT_KEY_FROM,ACTIVITY_SELECT_BIND);
		}
		switch(from){
		case ACTIVITY_SELECT_BIND:
			Intent intent_bind=new Intent(getApplicationContext(),SelectBindActivity.class);
			// SelectBindActivity runs its bound-guest check only when this extra is false, so
			// passing true skips that request.
			intent_bind.putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
			startActivity(intent_bind);
			break;
		case ACTIVITY_ACCOUNT_BIND:
			startActivity(new Intent(getApplicationContext(),AccountBindingActivity.class));
			break;
		case ACTIVITY_GAME321_LOGIN:
			startActivity(new Intent(getApplicationContext(),NGamesLoginActivity.class));
			break;
		default:
			break;
		}
		
		// Runs after any branch, so this screen never stays on the stack beneath the screen just
		// opened.
		finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		final int viewId = v.getId();
		// Repeats the watchers' hint logic when a field gains focus, but only sets text, not
		// colour; losing focus leaves the hint unchanged.
		if(viewId == mInputAccountEdt.getId()){
			if(hasFocus){
				String account = mInputAccountEdt.getText().toString();
				if(Util.isGame321UserName(account)){
					mHintTv.setText("");
				}else{
					if(account.length()>0&&!Util.isFirstLetter(account.substring(0, 1))){
						mHintTv.setText(R.string.register_fault_account_first);
					}else{
						mHintTv.setText(R.string.register_account_rules);
					}
				}
			}
		}else if(viewId == mInputPasswordEdt.getId()){
			if(hasFocus){
				String password = mInputPasswordEdt.getText().toString();
				if(TextUtils.isEmpty(password) || password.length()<PASSWORD_LENGTH) {
					mHintTv.setText(R.string.register_password_rules);
				}else{
					mHintTv.setText("");
				}
			}
		}
	}

	/**
	 * When check() fails, only its hint is shown and no request is sent.
	 */
	private void performRegister() {
		if(check()){
			mHintTv.setText(null);
			// The dialog stays up until the network callback cancels it.
			mProgress = ProgressDialogUtil.showProgressView(RegisterActivity.this, R.string.wait_register);
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("username", mUserName);
			dataMap.put("password", mPassword);
			dataMap.put("email", "");
			/**account bind */
			if(registerType == 1) {
				//把游客的guestID传给服务器
				dataMap.put("guestId", NGameDefinition.getGuestID(RegisterActivity.this));
			}
			NetWork netWork = new NetWork();
			netWork.asyncHttp(RegisterActivity.this, "game321Sign", dataMap);
			netWork.setNetCallBack(new NetCallBack() {
				@Override
				public void onResult(int resultCode, String msg, String result) {
					Log.d("data", "resultCode:" + resultCode);
					// Code 0 means the body is parsed; 11111 shows the net_work_fault string; any
					// other code shows the server's msg in a dialog.
					switch(resultCode){
					case 0:
						resolveResult(result);
						break;
					case 11111:
						showHintDialog(getString(R.string.net_work_fault));
						break;
					default:
						showHintDialog(msg);
					}
					// Reached after every branch, including a JSON failure inside resolveResult,
					// so the dialog never stays up after a reply.
					mProgress.cancel();
				}
			});
		}
	}

	/**
	 * Rules are tested in order: account empty, account format, password empty, password length,
	 * confirmation empty, confirmation mismatch; the first failure sets its hint and returns
	 * false. Example: a valid account with password "12345" stops at the length rule (5 < 6)
	 * before the confirmation is read.
	 */
	private boolean check(){
		boolean result = false;
		if(TextUtils.isEmpty(mUserName)){
			mHintTv.setText(getString(R.string.hint_input_account));
		}else if(!Util.isGame321UserName(mUserName)){
			mHintTv.setText(R.string.register_fault_account);
		}else if (TextUtils.isEmpty(mPassword)) {
			mHintTv.setText(getString(R.string.hint_input_password));
		} else if (mPassword.length()<PASSWORD_LENGTH) {
			mHintTv.setText(getString(R.string.register_password_rules));
		} else {
			// Read from the field here because no watcher keeps a copy of it.
			String confirmPassword = mInputConfirmPasswordEdt.getText().toString();
			if (TextUtils.isEmpty(confirmPassword)) {
				mHintTv.setText(getString(R.string.hint_input_confirm_password));
			} else if (!confirmPassword.equals(mPassword)) {
				mHintTv.setText(getString(R.string.hint_input_confirm_password_fault));
			} else {
				mHintTv.setText(null);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 解析返回结果 .
	 * @param result
	 */
	private void resolveResult(String result) {
		try {
			// "data" is read as a string and parsed again; id, name and email are required and any
			// missing one throws, while token uses optString and gives an empty string when
			// absent.
			JSONObject resultJSON = new JSONObject(result);
			String data = resultJSON.getString("data");
			JSONObject json_data = new JSONObject(data);
			String id = json_data.getString("id");
			String username = json_data.getString("name");
			String email =json_data.getString("email");
			String msg = resultJSON.getString("msg");
			String service_token = json_data.optString("token");
			/**account register */
			if(registerType ==0) {
				// Only a msg of exactly "success" shows the toast, saves the login and closes; any
				// other msg leaves the screen open with no message.
				if(msg.equals("success")){
					Toast.makeText(getApplicationContext(), getString(R.string.register_succeed), Toast.LENGTH_SHORT).show();
					//登陆成功后，保存用户id,到全局中
					NGameDefinition.onLoginSuccess(RegisterActivity.this, id,username,email,"",service_token,Integer.toString(1),3);
					finish();
				}
				/**游客账号绑定 */
			}else {
				//bind是否绑定成功，="1"绑定成功；不是1，是绑定失败
				if(json_data.getString("bind") != null) {
					// A bind value of "1" means success; any other value shows bind_fault and
					// keeps the screen open so the user can try again.
					String bind = json_data.getString("bind");
					if("1".equals(bind)) {
						Toast.makeText(getApplicationContext(), getString(R.string.register_bind_success), Toast.LENGTH_SHORT).show();
						//登陆成功后，保存用户id,到全局中
						NGameDefinition.onLoginSuccess(RegisterActivity.this, id,username,email,"",service_token,Integer.toString(1),4);
						//更新本地的游客数据库的游客绑定状态为1；表示游客账号不能再绑定账号
						DBTools.updateGuestBindStatus(RegisterActivity.this,"1");
						// Closes only after the login is saved and the local guest bind status set
						// to "1".
						finish();
					}else {
						Toast.makeText(getApplicationContext(), getString(R.string.bind_fault), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		} catch (JSONException e) {
			// A parse failure is only logged; the user sees the dialog close with no message.
			e.printStackTrace();
		}
	}
}
