/*
 * Tests how a guest account gets bound to a named or Facebook account, reusing the SdkAccountTest
 * helpers. Each test creates a guest and runs a bind screen. It then checks the bind column, the
 * locally saved user and the server's answer from bound.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.SdkAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.util.Util;

import host.AccountServer;
import host.Wait;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkBindTest {

	@Before
	public void setUp() {
		AccountServer.start();
	}

	/**
	 * The reply's data field is a boolean telling whether the server holds a binding for that
	 * guest id.
	 */
	static boolean bound(String gid) throws Exception {
		return call("checkGuestIdBinding", "guestId", gid).getBoolean("data");
	}

	/**
	 * Deleting the guest file first forces the first guest login to create a new guest, saved with
	 * account type 0 and bind "0". Removing only its database row then shows that the second guest
	 * login reuses the id kept in the file. Registering with registerType 1 binds that guest,
	 * turning its bind to "1".
	 */
	@Test
	public void guestLoginThenRegisterBind() throws Exception {
		new File(Util.SD_ROOT_PATH + "/" + app().getPackageName() + "/guest").delete();
		assertFalse(GuestUtil.getGuestIsExist(app()));
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_guest_login);
		Wait.until(login::isFinishing);
		User g = DBTools.getUsers(app()).get(0);
		assertEquals(0, g.getAccountType());
		assertTrue(GuestUtil.getGuestIsExist(app()));
		assertEquals(g.getId(), GuestUtil.getLocalGuest(app()));
		assertEquals("0", bindColumn(g.getId()));
		DBTools.deleteUser(app(), g.getId());
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(again, R.id.btn_guest_login);
		Wait.until(again::isFinishing);
		assertEquals(g.getId(), DBTools.getUsers(app()).get(0).getId());
		Intent i = new Intent(app(), RegisterActivity.class).putExtra("registerType", 1);
		Activity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		String name = name();
		type(a, R.id.input_account_edt, name);
		type(a, R.id.input_password_edt, "secret1");
		type(a, R.id.input_confirm_password_edt, "secret1");
		click(a, R.id.register_button);
		Wait.until(a::isFinishing);
		assertEquals("1", bindColumn(g.getId()));
		assertEquals(1, saved(name).getAccountType());
		assertTrue(bound(g.getId()));
	}

	@Test
	public void selectBind() throws Exception {
		guest();
		Activity a = Robolectric.buildActivity(SelectBindActivity.class).setup().get();
		// The screen opens with a dialog while it checks the guest, so clicks wait until it
		// closes.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.register_btn);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("registerType", 0));
		click(a, R.id.layout_game321_bind);
		assertEquals(AccountBindingActivity.class.getName(), started(a));
		// guest() runs as an argument before the request, so a new guest is created and written to
		// the local file, then bound by the sign; the next screen therefore opens on a bound
		// guest.
		call("game321Sign", "username", name(), "password", "secret1", "email", "", "guestId", guest());
		Activity b = Robolectric.buildActivity(SelectBindActivity.class).setup().get();
		assertEquals(s(R.string.guest_is_bind), dialogMessage());
		// For a bound guest both options show a toast and start nothing.
		click(b, R.id.register_btn);
		click(b, R.id.layout_game321_bind);
		assertEquals(s(R.string.guest_is_bind), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).getNextStartedActivity());
		GuestUtil.creatGustFile(app(), "nosuch");
		Robolectric.buildActivity(SelectBindActivity.class).setup();
		assertEquals("Unknown guest", dialogMessage());
	}

	@Test
	public void accountBind() throws Exception {
		String gid = guest();
		// The local row with account type 0 gives the binding screen a guest to bind.
		DBTools.saveUser(app(), new User(gid, gid, "", "t", 0));
		String name = name();
		String id = new JSONObject(sign(name)).getString("id");
		String[] got = new String[1];
		// The listener joins id, name and type, so binding to the signed account yields its id,
		// the name and "1".
		NGameDefinition.setOnLoginListener((i, n, t, type) -> got[0] = i + n + type);
		Activity a = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
		click(a, R.id.right_button);
		assertEquals(s(R.string.hint_input_account), text(a, R.id.hint_tv));
		type(a, R.id.input_account_edt, name);
		click(a, R.id.right_button);
		assertEquals(s(R.string.hint_input_password), text(a, R.id.hint_tv));
		type(a, R.id.input_password_edt, "secret1");
		click(a, R.id.right_button);
		Wait.until(a::isFinishing);
		assertEquals(id + name + "1", got[0]);
		assertEquals("1", bindColumn(gid));
		assertTrue(bound(gid));
		// A second bind of the same guest is refused with the server's message in the hint.
		Activity b = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
		type(b, R.id.input_account_edt, name);
		type(b, R.id.input_password_edt, "secret1");
		click(b, R.id.right_button);
		Wait.until(() -> text(b, R.id.hint_tv).length() > 0);
		assertEquals("This guest is already bound", text(b, R.id.hint_tv));
	}

	@Test
	public void facebookBind() throws Exception {
		Session.setActiveSession(null);
		String gid = guest();
		Activity a = Robolectric.buildActivity(SelectBindActivity.class).setup().get();
		click(a, R.id.layout_facebook_bind);
		Wait.until(a::isFinishing);
		assertTrue(bound(gid));
		// A Facebook bind stores account type 2 and an account name starting with "fb_".
		User u = DBTools.getUsers(app()).get(0);
		assertEquals(2, u.getAccountType());
		assertTrue(u.getAccount().startsWith("fb_"));
		// With the bind-check flag set and the guest already bound, the screen shows a toast and
		// stays open.
		Intent i = new Intent(app(), SelectBindActivity.class).putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
		Activity b = Robolectric.buildActivity(SelectBindActivity.class, i).setup().get();
		click(b, R.id.layout_facebook_bind);
		Wait.until(() -> "This guest is already bound".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());

		Activity c = Robolectric.buildActivity(SelectBindActivity.class, i).setup().get();
		click(c, R.id.layout_facebook_bind);
		// Closing the session while this third bind waits must dismiss the dialog without
		// finishing the screen.
		Session.getActiveSession().closeAndClearTokenInformation();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(c.isFinishing());
	}
}
