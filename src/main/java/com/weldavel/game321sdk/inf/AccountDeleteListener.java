/*
 * Called by AccountAdapter after a delete: onNull when the list is now empty, otherwise onChange.
 */
package com.weldavel.game321sdk.inf;

public interface AccountDeleteListener {
	void onChange();

	void onNull();
}
