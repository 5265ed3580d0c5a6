/*
 * A full-screen dialog that loads a payment web page into a TopupWebView, with a top bar holding
 * the page title, a back button and a close button. The steps run in a set order. The constructor
 * inflates the layout, setData builds the page address, and showDialog sets the content and calls
 * show(). show() triggers onCreate, which wires the views and starts loading. A spinner then
 * covers the hidden WebView until the first page finishes, and only then are the page and the
 * close button revealed. recharge runs these steps in that order.
 */
package com.weldavel.game321sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.Util;

public class RechargeDialog extends Dialog {

	/**
	 * Query pairs appended by setData follow directly after the trailing '?'.
	 */
	private static final String URL_HOST = "https://www.pay-portal.example/charge/mobile?";
	private String murl;
	private TopupWebView mWebView;
	private ProgressDialog spinner;
	private Button btn_topbar_back;
	private TextView tv_topbar_title;
	private Button closeBtn;
	private ProgressBar probar_loading;
	
	private Activity mActivity;
	private LayoutInflater mLayInf;
	private View mDialogView;

	/**
	 * The view is inflated here but set as content only in showDialog. onCreate looks views up
	 * through mDialogView directly.
	 */
	public RechargeDialog(Activity activity) {
		super(activity, R.style.style_recharge_dialog);
		mActivity = activity;
		mLayInf = LayoutInflater.from(activity);
		mDialogView = mLayInf.inflate(R.layout.dialog_recharge, null);
	}

	/**
	 * Runs during the first show(). setData must have been called before then, or murl is still
	 * unset when setWebView loads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_topbar_title = (TextView) mDialogView.findViewById(R.id.tv_topbar_title);
		mWebView = (TopupWebView) mDialogView.findViewById(R.id.recharge_web_view);
		btn_topbar_back = (Button) mDialogView.findViewById(R.id.btn_topbar_back);
		closeBtn = (Button) mDialogView.findViewById(R.id.btn_topbar_close);
		probar_loading = (ProgressBar) mDialogView.findViewById(R.id.probar_loading);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_topbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		// The close button stays hidden until the first page load completes in onPageFinished.
		closeBtn.setVisibility(View.INVISIBLE);
		setCanceledOnTouchOutside(false);
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setCanceledOnTouchOutside(false);
		spinner.setMessage(getContext().getString(R.string.recharge_dialog_loading));

		// Cancelling the spinner while the page loads, for example with the back key, closes the
		// whole recharge dialog as well.
		spinner.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		setWebView();
	}

	private void setWebView() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.requestFocus();
		// The cache is cleared so that each opening fetches the page afresh.
		mWebView.clearCache(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true); 
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 隱藏網頁縮放控制
		webSettings.setBuiltInZoomControls(false);
		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A new title follows a navigation, so the back button's visibility is refreshed
				// to match the new history.
				tv_topbar_title.setText(title);
				setBackView();
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("progress", "newProgress = " + newProgress);
				// Values below 100 update the bar. At 100 the bar is left alone, and
				// onPageFinished hides it.
				if (newProgress != 100) {
					probar_loading.setProgress(newProgress);
				}
				
				super.onProgressChanged(view, newProgress);
			}
			
		};
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.loadUrl(murl);
		// Hidden behind the spinner until the first load finishes.
		mWebView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void dismiss() {
		// The spinner is a separate window, so it is closed first to avoid leaving it over the
		// activity.
		if (spinner.isShowing()) {
			spinner.dismiss();
		}
		super.dismiss();
	}

	/**
	 * An empty appid falls back to the default app id from NGameDefinition. Values are appended as
	 * given, producing for example "...?app_id=A&userid=U&sid=S&username=N&user_type=T&lang=L".
	 */
	public void setData(String appid, String userid, String sid, String username, String userType) {
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(URL_HOST).append("app_id=");
		urlBuf.append(TextUtils.isEmpty(appid) ? NGameDefinition.getNGameAppID(mActivity) : appid)
				.append("&userid=")
				.append(userid);
		urlBuf.append("&sid=").append(sid);
		urlBuf.append("&username=").append(username);
		urlBuf.append("&user_type=").append(userType);
		urlBuf.append("&lang=").append(NGameDefinition.getSystemLang(mActivity));
		murl = urlBuf.toString();
	}
	
	public void showDialog() {
		// Content must be set before show(), because show() runs onCreate and onCreate uses views
		// from mDialogView.
		setContentView(mDialogView);
		Util.setDialogWidth(mActivity, this, 1, 1);
		show();
		// spinner is created in onCreate, which runs inside show(), so it can only be shown after
		// show().
		spinner.show();
	}
	
	/**
	 * The back button appears only when the WebView has history to return to.
	 */
	public void setBackView() {
		if (mWebView.canGoBack()) {
			btn_topbar_back.setVisibility(View.VISIBLE);
		} else {
			btn_topbar_back.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The back key first steps back through web history. Only when there is none does it fall to
	 * the default Dialog handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows the loading bar at each page start and hides it on finish, on error or on an SSL
	 * error.
	 */
	private class DialogWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.d("RechargeDialog", "shouldOverrideUrlLoading()  url = " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			probar_loading.setVisibility(View.VISIBLE);
			Log.d("RechargeDialog", "onPageStarted()  url = " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			probar_loading.setVisibility(View.GONE);
			Log.d("RechargeDialog", "onPageFinished()  url = " + url);
			// The spinner is showing only during the first load, so the page and the close button
			// are revealed once.
			if (spinner.isShowing()) {
				mWebView.setVisibility(View.VISIBLE);
				closeBtn.setVisibility(View.VISIBLE);
				spinner.dismiss();
			}
			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			probar_loading.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Every SSL error cancels the load. The spinner then stays up, and the page stays
			// hidden, until the user cancels.
			probar_loading.setVisibility(View.GONE);
			handler.cancel();
		}
		
		
	}
	
	/**
	 * Builds the address and shows the dialog in the order the dialog requires: setData first,
	 * then showDialog.
	 */
	public static void recharge(Activity activity, String appid, String userid,
			String sid, String username, String userType) {
		RechargeDialog dialog = new RechargeDialog(activity);
		dialog.setData(appid, userid, sid, username, userType);
		dialog.showDialog();
	}

}
