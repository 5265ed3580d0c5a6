/*
 * A dropdown PopupWindow that lists accounts through AccountAdapter. setData binds the list. A
 * tapped row stores that user's account string in currentAccount, notifies the OnAccountListener
 * and closes the popup. show opens the popup under an anchor view or closes it if it is already
 * open. setOnAccountListener must be called before the first tap, because the click handler calls
 * the listener without a null check.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.adapter.AccountAdapter;
import com.weldavel.game321sdk.db.User;

import java.util.ArrayList;

public class AccountPopup extends PopupWindow {

	private static final String TAG = "AccountPopup";
	View view_account;
	Context context;
	ListView lv_account;

	ArrayList<User> list;
	public String currentAccount;

	AccountAdapter mAdapter;

	public interface OnAccountListener {
		public void onChange();
	}

	public AccountPopup(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Focusable and touchable so the list receives taps. The width fills the screen and the height
	 * wraps the list.
	 */
	public void init(Context context) {
		this.context = context;
		view_account = LayoutInflater.from(context).inflate(
				R.layout.view_account_popup, null);
		setAnimationStyle(R.style.MorePopupAnimation);
		// 设置弹出窗体可点击
		this.setTouchable(true);
		this.setFocusable(true);
		this.setContentView(view_account);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.update();

		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		lv_account = (ListView) view_account.findViewById(R.id.lv_account);
	}

	public void setData(ArrayList<User> list) {
		this.list = list;

		setListView();
	}

	public void setListView() {
		mAdapter = new AccountAdapter(context, list);
		lv_account.setAdapter(mAdapter);
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// currentAccount is updated before onChange runs, so the listener can read the new
				// value through getCurrentAccount.
				User user = mAdapter.getItem(position);
				currentAccount = user.getAccount();
				mOnAccountListener.onChange();
				dismiss();
			}
		});
	}

	public void setCurrentAccount(String currentAccount) {
		this.currentAccount = currentAccount;
	}
	public String getCurrentAccount() {
		return currentAccount;
	}

	/**
	 * Acts as a toggle: a second call while the popup is shown dismisses it.
	 */
	public void show(View parent) {
		if (!this.isShowing()) {
			Log.d(TAG,"this.isShowing()");
			// The x offset is the anchor's layout width parameter, not its measured width. A fixed
			// 200-pixel width shifts the popup 200 pixels right, while MATCH_PARENT gives -1 and
			// WRAP_CONTENT gives -2.
			this.showAsDropDown(parent, parent.getLayoutParams().width, 0);
		} else {
			this.dismiss();
		}
	}

	OnAccountListener mOnAccountListener;

	public void setOnAccountListener(OnAccountListener listener) {
		mOnAccountListener = listener;
	}
}
