/*
 * WebView with only the two standard constructors, so it can be created in code or inflated from a
 * layout.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TopupWebView extends WebView {

	public TopupWebView(Context context) {
		super(context);
	}

	public TopupWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
