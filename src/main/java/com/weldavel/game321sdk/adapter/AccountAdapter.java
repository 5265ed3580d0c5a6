/*
 * List adapter for saved accounts. Each row shows an icon chosen by account type and the account
 * name, or the guest label for type 0. Each row also has a delete button that removes the user
 * from the shared list and the database. The listener is then told whether the list is now empty.
 */
package com.weldavel.game321sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.DBTools;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * The list passed in is kept rather than copied, so deletions here also change the caller's
	 * list, which getAccountList returns.
	 */
	private final ArrayList<User> mList;
	private AccountDeleteListener mListener;

	public AccountAdapter(Context context, ArrayList<User> list) {
		mContext = context;
		mList = list;
	}

	public ArrayList<User> getAccountList() {
		return mList;
	}

	public void setAccountDeleteListener(AccountDeleteListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is ever requested.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public User getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reused row views are filled in again below, so no field keeps the previous row's data.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_account_item, parent, false);
		}
		final User user = mList.get(position);
		((ImageView) view.findViewById(R.id.iv_account_icon)).setImageResource(BaseTools.getAccountIcon(user.getAccountType()));
		TextView name = (TextView) view.findViewById(R.id.tv_account_name);
		if (user.getAccountType() == 0) {
			name.setText(R.string.guest);
		} else {
			name.setText(user.getAccount());
		}
		// A new listener is set on each bind, so the button deletes this row's user and not the
		// one the recycled view showed first.
		view.findViewById(R.id.btn_account_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by object rather than by position, so positions shifted by earlier
				// deletions do not matter.
				mList.remove(user);
				DBTools.deleteUser(mContext, user.getId());
				notifyDataSetChanged();
				// The listener is optional; onNull fires only when the deleted row was the last
				// one.
				if (mListener != null) {
					if (mList.isEmpty()) {
						mListener.onNull();
					} else {
						mListener.onChange();
					}
				}
			}
		});
		return view;
	}
}
