/*
 * A compound view that shows the selected account's name and type icon, with a ListView of
 * accounts that expands and collapses in place. After construction, setData supplies the users:
 * setAuto picks the account to show and setListView binds the adapter. Tapping a row makes that
 * user current and collapses the list. Deletions reported by the adapter either reset the
 * selection to the first remaining user or, when none remain, go to the listener given to
 * setAccountDeleteListener.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.adapter.AccountAdapter;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.NGameDefinition;

import java.util.ArrayList;

public class AccountAutoView extends RelativeLayout {

	public static final String TAG = "AccountAutoView";
	private View view_account;
	private ImageView iv_account_icon;
	private ImageView btn_account_more;
	private ListView lv_account;
	private TextView tv_account_name;
	Context context;

	AccountAdapter mAdapter;
	ArrayList<User> userlist;

	public User currentUser;

	public int accountNum;

	public AccountAutoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AccountAutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AccountAutoView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The layout is inflated without a parent, so it gets explicit LayoutParams here: full width,
	 * content height.
	 */
	public void init(Context context) {
		this.context = context;
		view_account = LayoutInflater.from(context).inflate(
				R.layout.view_accountautoview, null);
		view_account.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Both lookups run before addView, because setCurrentUser writes to tv_account_name and
		// iv_account_icon and needs them already found.
		initAccountPopup();
		initView();
		addView(view_account);
	}

	public void setData(ArrayList<User> list) {
		this.userlist = list;

		setAuto();
		setListView();
	}

	public void initAccountPopup() {
		lv_account = (ListView) view_account.findViewById(R.id.lv_account);
	}

	
	/**
	 * 要設定 default user. 先確認使用那個user 再來顯示user name
	 */
	public void setAuto() {
		// A null or empty list leaves currentUser and the displayed name unchanged.
		if (userlist != null && userlist.size() != 0) {
			// This local hides the field, which is set only through setCurrentUser. Example:
			// lastId "42" with user ids [7, 42] picks the second user, while lastId "99" or an
			// empty lastId picks the first.
			User currentUser = null;
			boolean isLastExist = false;
			String lastId = NGameDefinition.getLastAccountId(context);
			if (!TextUtils.isEmpty(lastId)) {
				for (User user : userlist) {
					if (lastId.equals(user.getId())) {
						currentUser = user;
						isLastExist = true;
						break;
					}
				}
				if (!isLastExist) {
					currentUser = userlist.get(0);
				}
			} else {
				currentUser = userlist.get(0);
			}
			setCurrentUser(currentUser);
		}
	}

	
	/**
	 * 更新 listview 資訊.
	 */
	public void setListView() {
		// A new adapter is built on every setData call, so the list always reflects the latest
		// list passed in.
		mAdapter = new AccountAdapter(context, userlist);
		lv_account.setAdapter(mAdapter);
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = mAdapter.getItem(position);
				setCurrentUser(user);
				// showAccountPop toggles visibility, so after a pick the list, which was open,
				// closes.
				showAccountPop();
			}
		});
		mAdapter.setAccountDeleteListener(new AccountDeleteListener(){

			@Override
			public void onChange() {
				userlist = mAdapter.getAccountList();
				// After any deletion that leaves users, the selection moves to the first remaining
				// user, even if the deleted user was not the current one.
				setCurrentUser(userlist.get(0));
			}

			@Override
			public void onNull() {
				userlist = mAdapter.getAccountList();
				// mAccountDeleteListener must have been set before a deletion empties the list.
				mAccountDeleteListener.onNull();
			}
			
			
		});

		
	}
	
	/**
	 * 更新並顯示使用者hint name.
	 */
	public void setCurrentUser(User user) {
		this.currentUser = user;
		// user must be non-null; both the log line and the type check dereference it.
		Log.d(TAG, "CurrentUser ID："+currentUser.getId() + user.getAccount());
		// Account type 0 shows the localized guest label instead of an account string; the icon
		// comes from BaseTools for any type.
		if(user.getAccountType()==0){
			tv_account_name.setText(context.getResources().getString(R.string.guest));
		}else{
			tv_account_name.setText(user.getAccount());
		}
		iv_account_icon.setImageResource(BaseTools.getAccountIcon(user.getAccountType()));
	}

	public User getCurrentUser() {
		return currentUser;
	}

	private void initView() {
		iv_account_icon = (ImageView) view_account
				.findViewById(R.id.iv_account_icon);
		tv_account_name = (TextView) view_account
				.findViewById(R.id.tv_account_name);
		btn_account_more = (ImageView) view_account
				.findViewById(R.id.btn_account_more);
		btn_account_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountPop();
				Log.d(TAG, "onClick");
			}
		});

	}

	
	/**
	 * 顯示使用者ＩＤ ＼ 切換　ＩＤ.
	 */
	public void showAccountPop() {
		// The toggle only checks for GONE, so a list in any other state is hidden. The arrow
		// points up while the list is open.
		if (lv_account.getVisibility() == View.GONE) {
			lv_account.setVisibility(View.VISIBLE);
			btn_account_more.setImageResource(R.drawable.account_choice_arrow_up);
		} else {
			lv_account.setVisibility(View.GONE);
			btn_account_more.setImageResource(R.drawable.account_choice_arrow_down);
		}
	}
	
	
	public AccountDeleteListener mAccountDeleteListener;
	public void setAccountDeleteListener(AccountDeleteListener listener) {
		mAccountDeleteListener = listener;
	}
}
