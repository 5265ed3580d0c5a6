/*
 * Account login screen: check() reads the account and password fields and shows a hint if either
 * is empty, and only then does login() send both to the "game321Login" request through NetWork.
 * The callback turns the reply code into either a successful login or hint text. The left button
 * opens RegisterActivity instead. Both back paths reopen LoginActivity.
 */
package com.weldavel.game321sdk;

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
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：账号登录页面
 *
 */
public class NGamesLoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Shows validation and server messages, and is cleared once both fields have text.
	 */
	private TextView mHintTv;
	
	private EditText mInputAccountEdt;
	
	private EditText mInputPasswordEdt;

	private Button mLeftBtn;

	private Button mRightBtn;
	
	/**
	 * Set by check() and read by login() and its callback, so check() must run before login().
	 */
	private String mUserName;
	
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_account_binding);
		
		
		
		setViewTitle(getString(R.string.ngames_account_login));
		
		mHintTv = (TextView) findViewById(R.id.hint_tv);
		
		mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
		
		mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);
		
		mLeftBtn = (Button) findViewById(R.id.left_button);
		
		mRightBtn = (Button) findViewById(R.id.right_button);
		
		mLeftBtn.setOnClickListener(this);
		
		mRightBtn.setOnClickListener(this);
		
		// The right button's label is set in code, so the shared layout's default text is replaced
		// with the login string.
		mRightBtn.setText(R.string.login_games);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == mLeftBtn.getId()) {
			
			Intent toRegisterIntent = new Intent(getApplicationContext(),  RegisterActivity.class);
			toRegisterIntent.putExtra("registerType", 0);
			toRegisterIntent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_GAME321_LOGIN);
			startActivity(toRegisterIntent);
			// Finishing here takes this screen off the back stack, so leaving registration does
			// not return to it.
			finish();
		} else if (viewId == mRightBtn.getId()) {
			
			// Called with a 1000 ms window before validation, so fast repeated taps do not start
			// several login requests.
			Util.preventDoubleClick(view, 1000);
			
			if(check()){
				login();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The back key goes through onTitleBack, so both exits open LoginActivity rather than just
		// closing this screen.
		onTitleBack(null);
	}

	@Override
	public void onTitleBack(View view) {
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		finish();
	}
	
	/**
	 * 
	 * @return true if userinput is ok
	 */
	private boolean check(){
		
		// If the account is empty, the password is not read at all; with account "a" and password
		// "", the password hint is shown and false is returned.
		boolean isOK = false;

		mUserName = mInputAccountEdt.getText().toString();
		if(TextUtils.isEmpty(mUserName)){
			mHintTv.setText(getString(R.string.hint_input_account));
		}else{
			mPassword = mInputPasswordEdt.getText().toString();
			if(TextUtils.isEmpty(mPassword)){
				mHintTv.setText(getString(R.string.hint_input_password));
			}else{
				mHintTv.setText(null);
				isOK = true;
			}
		}
		
		return isOK;
	}
	
    /**
     * 登录方法
     */
    private void login() {
    	
    	// Kept final so the callback can cancel it whatever the result.
    	final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, R.string.wait_login);
    	
        final HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("username", mUserName);
        dataMap.put("password", mPassword);
        // An empty guestId is sent with every account login.
        dataMap.put("guestId", "");
        
        NetWork net = new NetWork();
        net.asyncHttp(this, "game321Login", dataMap);
        net.setNetCallBack(new NetCallBack() {

    // cmd 0:登录成功
            @Override
            public void onResult(int cmd, String msg, String data) {
                switch (cmd) {
                    case 0:
                        try {
                        	// The reply must hold a nested "data" object; if "data", "id" or
                        	// "email" is missing, getString throws and the catch runs, so no hint
                        	// appears and the screen stays open.
                        	JSONObject jsonObject = new JSONObject(data);   
                            JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                            String userid = jsonObjectdata.getString("id");
                            String email = Util.isNullJSON(jsonObjectdata.getString("email"));// 邮件为空也要赋值
                            String token = Util.isNullJSON(jsonObjectdata.optString("token"));
                            Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                            
                            // The empty string and the two values of 1 are fixed arguments passed
                            // for every account login.
                            NGameDefinition.onLoginSuccess(getApplicationContext(), userid, mUserName, email, "", token, Integer.toString(1), 1);
                            
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Code 11111 shows the network-fault string instead of the server message.
                    case 11111:
                    	mHintTv.setText(getString(R.string.net_work_fault));
                        break;
                    default:
                    	mHintTv.setText(msg);
                }

                // Runs after every branch, including the JSON failure, so the dialog never stays
                // open.
                progress.cancel();
            }
        });
    }
}
