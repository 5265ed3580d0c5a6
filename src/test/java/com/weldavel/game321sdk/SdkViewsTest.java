/*
 * Tests the account picker on the login screen, the account popup and the recharge dialog.
 * twoAccounts saves a guest through the SDK's login-success hook and a second account directly,
 * then opens the login screen for the tests to drive.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.SdkAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.view.AccountPopup;
import com.weldavel.game321sdk.view.RechargeDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {

	static Activity twoAccounts() throws Exception {
		NGameDefinition.onLoginSuccess(app(), "g1", "g1", "", "", "t1", "0", 2);
		Thread.sleep(5);
		DBTools.saveUser(app(), new User("2", "beta22", "", "t2", 1));
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * The listener joins id, name, token and type, giving "g1g1t10" for the guest and "2beta22t21"
	 * for beta22. Robolectric only marks the activity as finishing, so its views stay usable after
	 * the first login.
	 */
	@Test
	public void pickAndLogin() throws Exception {
		Activity a = twoAccounts();
		assertEquals(s(R.string.guest), text(a, R.id.tv_account_name));
		String[] got = new String[1];
		NGameDefinition.setOnLoginListener((i, n, t, type) -> got[0] = i + n + t + type);
		click(a, R.id.btn_login);
		assertEquals("g1g1t10", got[0]);
		assertTrue(a.isFinishing());
		ListView lv = a.findViewById(R.id.lv_account);
		// The more button toggles the list, and picking row 0 shows beta22 and hides the list.
		click(a, R.id.btn_account_more);
		assertEquals(View.VISIBLE, lv.getVisibility());
		click(a, R.id.btn_account_more);
		assertEquals(View.GONE, lv.getVisibility());
		click(a, R.id.btn_account_more);
		lv.performItemClick(null, 0, 0);
		assertEquals("beta22", text(a, R.id.tv_account_name));
		assertEquals(View.GONE, lv.getVisibility());
		click(a, R.id.btn_login);
		assertEquals("2beta22t21", got[0]);
		click(a, R.id.tv_other_account);
		assertEquals(NGamesLoginActivity.class.getName(), started(a));
	}

	/**
	 * Row 0 holds beta22 and row 1 the guest shown at start, so deleting row 1 makes beta22
	 * current; deleting the last account brings up the guest login button.
	 */
	@Test
	public void deleteAccounts() throws Exception {
		Activity a = twoAccounts();
		ListAdapter ad = ((ListView) a.findViewById(R.id.lv_account)).getAdapter();
		ad.getView(1, null, null).findViewById(R.id.btn_account_del).performClick();
		assertEquals("beta22", text(a, R.id.tv_account_name));
		assertEquals(1, DBTools.getUsers(app()).size());
		ad.getView(0, null, null).findViewById(R.id.btn_account_del).performClick();
		assertTrue(DBTools.getUsers(app()).isEmpty());
		assertNotNull(a.findViewById(R.id.btn_guest_login));
	}

	/**
	 * Picking row 1 makes beta22 current, fires the listener once and dismisses the popup.
	 */
	@Test
	public void accountPopup() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AccountPopup p = new AccountPopup(a);
		p.setData(new ArrayList<>(Arrays.asList(new User("1", "alpha1", "", "t", 1), new User("2", "beta22", "", "t", 1))));
		int[] n = { 0 };
		p.setOnAccountListener(() -> n[0]++);
		p.show(a.findViewById(android.R.id.content));
		assertTrue(p.isShowing());
		((ListView) p.getContentView().findViewById(R.id.lv_account)).performItemClick(null, 1, 1);
		assertEquals("beta22", p.getCurrentAccount());
		assertEquals(1, n[0]);
		assertFalse(p.isShowing());
	}

	/**
	 * The URL must carry the user id and sid passed in and lang=en. Since the web view can go
	 * back, the back button steps back once instead of closing, and close dismisses the dialog.
	 */
	@Test
	public void recharge() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RechargeDialog.recharge(a, "", "42", "s7", "bob", "1");
		RechargeDialog d = (RechargeDialog) ShadowDialog.getShownDialogs().stream()
				.filter(x -> x instanceof RechargeDialog).findFirst().get();
		WebView w = d.findViewById(R.id.recharge_web_view);
		ShadowWebView sw = shadowOf(w);
		String url = sw.getLastLoadedUrl();
		for (String p : new String[] { "?app_id=103757&", "&userid=42&", "&sid=s7&", "&lang=en" }) {
			assertTrue(url, url.contains(p));
		}
		sw.setCanGoBack(true);
		d.findViewById(R.id.btn_topbar_back).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		d.findViewById(R.id.btn_topbar_close).performClick();
		assertFalse(d.isShowing());
	}
}
