/*
 * Prepares and hosts the game. It points GameRender's paths at the app's data and native library
 * folders, copies assets there, and shows a C3SurfaceView with an EditText on top that stays
 * hidden until the engine asks for text. It registers itself with NativeFunc and as
 * NGameDefinition's login listener, so engine requests open SDK screens here and results go back
 * through NativeFunc. These requests cover login, binding, payment, sharing, brightness and the
 * keyboard, and the results include login, typed text and share success. The id, name and account
 * type saved by onLogin are reused for payment.
 */
package org.weldavel.zjydy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.mobileapptracker.MobileAppTracker;
import com.weldavel.game321sdk.LoginActivity;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.view.RechargeDialog;

/**
 * The launcher activity: unpacks the assets, shows the game's view and answers the engine's
 * requests that NativeFunc forwards. The engine calls them from its own thread, so the UI work
 * runs on the UI thread.
 */
public class GameActivity extends Activity implements NGameDefinition.OnLoginListener {

	static {
		// Loaded with the class, before onCreate makes any NativeFunc call.
		System.loadLibrary("zjydy");
	}

	/** Input types by the engine's keyboard type: 0 text, 1 number, 2 password. */
	private static final int[] INPUT_TYPES = { InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD };

	/** Screen brightness while the game is in its night state. */
	private static final float NIGHT_BRIGHTNESS = 0.2f;

	private C3SurfaceView mGameView;
	private EditText mEditText;
	/**
	 * The flag from doLogin, sent back with the login result.
	 */
	private int mLoginFlag;
	/**
	 * Set only by onLogin, so it is null until a login has finished; doSDKPay passes it on as it
	 * is.
	 */
	private String mUserId;
	private String mUserName;
	private String mAccountType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so the engine and the SDK can reach this activity before anything else
		// starts.
		NativeFunc.setActivityMain(this);
		NGameDefinition.setOnLoginListener(this);

		// Resources and record data share one folder under the app's data directory.
		GameRender.RESFILE_PATH = getApplicationInfo().dataDir + "/res";
		GameRender.REC_DAT_PATH = GameRender.RESFILE_PATH;
		GameRender.SO_PATH = getApplicationInfo().nativeLibraryDir;
		// Runs on the UI thread before the view is created, so it finishes before the renderer
		// starts. It receives the APK path, the target folder, the asset prefix and GameRender's
		// program version.
		C3LocationUtils.CopyAssets(getPackageResourcePath(), GameRender.RESFILE_PATH,
				new String[] { C3LocationUtils.STR_ASSETS_PREFIX }, GameRender.PROGRAM_VER);

		mGameView = new C3SurfaceView(this);
		mGameView.setRenderer(new GameRender());
		mGameView.setTouchListener(new GameTouchListener());

		mEditText = new EditText(this);
		// Hidden until the engine calls DoSetFocus.
		mEditText.setVisibility(View.GONE);
		// Single line, so the Enter key produces an editor action that finishes input.
		mEditText.setSingleLine();
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text set by DoSetFocus comes from the engine and is not sent back.
				if (mEditText.getVisibility() == View.VISIBLE) {
					// Each edit sends the whole text with false; only an editor action sends it
					// with true.
					NativeFunc.OnInputString(s.toString(), false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as done or Enter, sends the final text with true;
				// returning true marks the action as handled.
				NativeFunc.OnInputString(v.getText().toString(), true);
				return true;
			}
		});

		FrameLayout layout = new FrameLayout(this);
		layout.addView(mGameView);
		// Full width with wrapped height, layered above the game view at the top of the frame.
		layout.addView(mEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameRender.s_bPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameRender.s_bPause = false;
	}

	public void DoSetFocus(final String strText, final int nLenLimit, final int nKeyboardType) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Example: 12 allows at most 12 characters, while 0 or a negative value removes
				// every filter.
				mEditText.setFilters(nLenLimit > 0 ? new InputFilter[] { new InputFilter.LengthFilter(nLenLimit) }
						: new InputFilter[0]);
				// Example: 1 gives a number keyboard, 2 a password field, and -1 or 5 fall back to
				// plain text.
				mEditText.setInputType(nKeyboardType >= 0 && nKeyboardType < INPUT_TYPES.length
						? INPUT_TYPES[nKeyboardType] : InputType.TYPE_CLASS_TEXT);
				mEditText.setText(strText);
				// Puts the cursor after the engine's text.
				mEditText.setSelection(mEditText.length());
				// Shown only after the text is set; in the reverse order, the watcher would send
				// the engine's own text back.
				mEditText.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				getInputMethodManager().showSoftInput(mEditText, 0);
			}
		});
	}

	public void DoReleaseFocus() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getInputMethodManager().hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mEditText.setVisibility(View.GONE);
				// Gives focus back to the game view, so key events go to it again.
				mGameView.requestFocus();
			}
		});
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void doLogin(int nFlag) {
		mLoginFlag = nFlag;
		// LoginActivity's logins reach onLoginSuccess, which calls onLogin below on this activity.
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onLogin(String id, String name, String token, String accountType) {
		mUserId = id;
		mUserName = name;
		mAccountType = accountType;
		// The token goes to the engine without being stored; the name and account type are kept
		// for doSDKPay.
		NativeFunc.OnLogin(mLoginFlag, id, token);
	}

	public void doBindAccount(int nFlag) {
		startActivity(new Intent(this, SelectBindActivity.class));
	}

	public void doSDKPay(String serial, final String serverId, String roleId, String rolename, String strAmount) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty app id makes the dialog use the one from the manifest.
				RechargeDialog.recharge(GameActivity.this, "", mUserId, serverId, mUserName, mAccountType);
			}
		});
	}

	public void doOpenURL(String strURL) {
		// Opens the URL in whichever activity handles a VIEW intent for it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strURL)));
	}

	public void SetLightState(final int nFlag) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// A non-zero flag dims the screen to NIGHT_BRIGHTNESS; zero returns control to the
				// system setting.
				lp.screenBrightness = nFlag != 0 ? NIGHT_BRIGHTNESS
						: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				getWindow().setAttributes(lp);
			}
		});
	}

	public void FbShare(String strLinkUrl, String strPicUrl, String strTitle, String strCaption, String strDesc) {
		// Built on the caller's thread under the Facebook feed dialog's parameter names, then used
		// on the UI thread.
		final Bundle params = new Bundle();
		params.putString("link", strLinkUrl);
		params.putString("picture", strPicUrl);
		params.putString("name", strTitle);
		params.putString("caption", strCaption);
		params.putString("description", strDesc);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new WebDialog.FeedDialogBuilder(GameActivity.this, Session.getActiveSession(), params)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values, FacebookException error) {
								// Success is reported only when a post id comes back; a cancel or
								// an error sends nothing to the engine.
								if (error == null && values != null && values.getString("post_id") != null) {
									NativeFunc.OnShareSucc(1);
								}
							}
						}).build().show();
			}
		});
	}

	public void notifyMatPurchase(double dValue, String strText) {
		// Records a purchase event with the given value and text in MobileAppTracker.
		MobileAppTracker.getInstance().measureAction("purchase", dValue, strText);
	}
}
