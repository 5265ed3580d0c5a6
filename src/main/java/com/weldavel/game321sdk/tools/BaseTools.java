/*
 * Maps an account type to its list icon: types 1 and 2 have their own icons, and any other value,
 * guest 0 included, gets the generic user icon.
 */
package com.weldavel.game321sdk.tools;

import com.weldavel.game321sdk.R;

public class BaseTools {

	public static int getAccountIcon(int accountType) {
		switch (accountType) {
		case 1:
			return R.drawable.icon_account_ngames;
		case 2:
			return R.drawable.icon_account_facebook;
		default:
			return R.drawable.icon_account_user;
		}
	}
}
