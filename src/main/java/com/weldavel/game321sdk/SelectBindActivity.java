/*
 * Lets a guest choose how to bind: a new account through RegisterActivity, an existing account
 * through AccountBindingActivity, or Facebook. Unless opened with needCheckBind true, onCreate
 * asks the server through "checkGuestIdBinding" whether this guest is already bound; the answer
 * goes into mIsBind, which turns every later click into a toast, and a positive answer shows a
 * dialog that closes the screen. The Facebook path logs in through the Session;
 * onSessionStateChange ignores its first call, then shows obtainProgress and starts requestBind,
 * which fetches the user with a Graph "me" request and hands the access token to
 * AccountBindingActivity.bindFaceBookAccount.
 */
package com.weldavel.game321sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客绑定界面.
 */
public class SelectBindActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * RegisterActivity sets this to true when returning here, so the bound-guest check is not sent
	 * again.
	 */
	public static final String INTENT_KEY_NEEDCHECKBIND = "needCheckBind";
	
	private RelativeLayout mGame321BindBtn;
    /**
     * Null until a session first opens; dismissed by the requestBind callback or by the
     * checkGuestIsBind callback, whichever runs.
     */
    ProgressDialog obtainProgress;
	private RelativeLayout mFacebookBindBtn;
	private TextView mRegisterBtn;
    private final String TAG = "SelectBindActivity" ;
    /**
     * Makes onSessionStateChange skip its first call; it stays false afterwards, so every later
     * call is acted on.
     */
    public boolean isFirst = true;
    /**
     * Stays false until checkGuestIsBind gets a true answer; when that check is skipped, clicks
     * are always allowed.
     */
    private boolean mIsBind = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_bind);

        Log.d(TAG, "onCreate");
		setViewTitle(getString(R.string.account_bound));
		
		mRegisterBtn = (TextView) findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(this);
		mFacebookBindBtn = (RelativeLayout) findViewById(R.id.layout_facebook_bind);
		mFacebookBindBtn.setOnClickListener(this);
		mGame321BindBtn = (RelativeLayout) findViewById(R.id.layout_game321_bind);
		mGame321BindBtn.setOnClickListener(this);
		// A missing extra gives false, so the check runs by default.
		boolean needCheckBind = getIntent().getBooleanExtra(INTENT_KEY_NEEDCHECKBIND, false);
		if(!needCheckBind){
			checkGuestIsBind();
		}
	}

	@Override
	public void onClick(View v) {
        // Once the server reports the guest as bound, every button only shows this toast.
        if(mIsBind) {
           Toast.makeText(SelectBindActivity.this,getString(R.string.guest_is_bind),Toast.LENGTH_SHORT).show();
        }else {
            final int viewId = v.getId();
            if (viewId == mRegisterBtn.getId()) {
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                // registerType 1 makes RegisterActivity send guestId and show bind text, and
                // ACTIVITY_SELECT_BIND makes its back navigation return here with needCheckBind
                // set to true.
                intent.putExtra("registerType", 1);
                intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_SELECT_BIND);
                startActivity(intent);
                finish();
            } else if (viewId == mFacebookBindBtn.getId()) {
                Session session = Session.getActiveSession();

                // An open session is logged out and logged in again rather than reused as it is.
                if (session.isOpened()) {
                    onClickLogout(session);
                    onClickLogin(session);
                } else {
                    onClickLogin(session);
                    Log.d(TAG, "click login");
                }
            } else if (viewId == mGame321BindBtn.getId()) {
                startActivity(new Intent(getApplicationContext(), AccountBindingActivity.class));
                finish();
            }
        }

	}

	@Override
	public void onTitleBack(View view) {
		finish();
	}

    @Override
    public void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    if(isFirst){
            isFirst=false;
        }else {
            // Each opened state after the first call shows a new dialog and sends another bind
            // request.
            if (session.isOpened()) {
                Log.d(TAG, "binding success");
                // Stays shown until requestBind gets its reply, with or without a user, or until
                // the checkGuestIsBind callback dismisses it.
                obtainProgress = ProgressDialogUtil.showProgressView(SelectBindActivity.this, R.string.info_obtain);
                requestBind(session);//绑定
            } else {
                Log.d(TAG, "error");
            }

            if (state == SessionState.OPENED) {
                Log.d(TAG, "SessionState.OPENED");

            }
        }
    }
    public void requestBind(final Session session)
    {
        Request.newMeRequest(session,new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                obtainProgress.dismiss();//数据获取完成后dismiss对话框
                // A null user only dismisses the dialog; no message is shown.
                if(user !=null) {
                    String id = user.getId();
                    String full_name = user.getName();
                    String user_name = user.getUsername();
                    String tokenFacebook = session.getAccessToken();
                    String email = null;
				if(response.getGraphObject().getProperty("email") != null){
                    email = response.getGraphObject().getProperty("email").toString();
                    Log.d("ddd",response.getGraphObject().getProperty("email").toString());
}

                    //绑定
                    AccountBindingActivity.bindFaceBookAccount(SelectBindActivity.this, 2, tokenFacebook, null);
                    Log.d(TAG,"token obtained");
                    Log.d("ddd",response.toString());
                }
            }
        }).executeAsync();

    }

    /**
     * Sends the stored guest id and shows its own dialog until the reply arrives.
     */
    private void checkGuestIsBind() {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, R.string.check_guest_is_bind);
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("guestId", NGameDefinition.getGuestID(this));
        NetWork netWork = new NetWork();
        netWork.asyncHttp(this, "checkGuestIdBinding", dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                switch(resultCode){
                    case 0:
                        try {
                            JSONObject resultJSON = new JSONObject(result);
                            // The "data" field must hold a boolean; any other value throws and is
                            // only logged, leaving mIsBind false.
                            mIsBind = resultJSON.getBoolean("data");
                            if(mIsBind){
                                showCancleDialog(R.string.hint, getString(R.string.guest_is_bind), R.string.confirm);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11111:
                        showHintDialog(getString(R.string.net_work_fault));
                        break;
                    default:
                        showHintDialog(msg);
                }
                // Also closes the Facebook dialog, since the bind check and a Facebook login can
                // overlap.
                if (obtainProgress != null) {
                    obtainProgress.dismiss();
                }
                // Runs after every result branch, so this check's dialog always closes once a
                // reply arrives.
                progress.cancel();
            }
        });
    }

    /**
     * setCancelable(false) blocks back and outside taps, so the screen closes through the positive
     * button, or through onCancel only if the dialog is cancelled from code.
     */
    public void showCancleDialog(int resTitle, String msg, int resPosBtn){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resTitle)
                .setMessage(msg)
                .setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }).setPositiveButton(resPosBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }
}
