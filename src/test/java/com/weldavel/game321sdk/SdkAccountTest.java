/*
 * Drives the SDK's login and register screens end to end against the account server, and provides
 * the static helpers that the other SDK tests import. The helpers build account names and send raw
 * requests through NetWork, blocking on the reply with Wait.until. They also read users back from
 * the SDK's database and type into or click views by resource id. The UI tests build an activity
 * with Robolectric, act on it, then check the hint text, the dialog message, the next started
 * activity or the saved user.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.util.Util;

import host.AccountServer;
import host.Wait;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkAccountTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String s(int res) {
		return app().getString(res);
	}

	/**
	 * Gives "u" plus the nano clock in base 36, so 1000 yields "urs". The name therefore starts
	 * with a letter and, for non-negative values, has at most 14 characters, inside the limits
	 * nameRules checks.
	 */
	static String name() {
		return "u" + Long.toString(System.nanoTime(), 36);
	}

	/**
	 * kv holds alternating keys and values, so an odd count throws at kv[i + 1]; the reply lands
	 * in a one-element array because the lambda can only write through an effectively final
	 * reference.
	 */
	static JSONObject call(String cmd, String... kv) throws Exception {
		HashMap<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		String[] r = new String[1];
		NetWork net = new NetWork();
		net.asyncHttp(app(), cmd, p);
		net.setNetCallBack((c, m, res) -> r[0] = res);
		Wait.until(() -> r[0] != null);
		return new JSONObject(r[0]);
	}

	/**
	 * The data field of the reply is itself a JSON string, which callers parse to read the new
	 * account id.
	 */
	static String sign(String name) throws Exception {
		return call("game321Sign", "username", name, "password", "secret1", "email", "").getString("data");
	}

	/**
	 * An empty guestId asks for a new guest; writing the guest file makes the SDK screens treat
	 * that id as the local guest.
	 */
	static String guest() throws Exception {
		String id = call("guestLogin", "guestId", "").getJSONObject("data").getString("id");
		GuestUtil.creatGustFile(app(), id);
		return id;
	}

	/**
	 * Returns null when no row has the id; tests compare the value with "0" and "1" as strings.
	 */
	static String bindColumn(String id) {
		SQLiteDatabase db = app().openOrCreateDatabase("game321.db", 0, null);
		try (Cursor c = db.rawQuery("SELECT bind FROM user WHERE id=?", new String[] { id })) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	static User saved(String account) {
		for (User u : DBTools.getUsers(app())) {
			if (u.getAccount().equals(account)) {
				return u;
			}
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * ProgressDialog extends AlertDialog, so while a request runs the latest alert dialog is the
	 * spinner; waiting past it makes the message read belong to the result dialog.
	 */
	static String dialogMessage() {
		Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getMessage().toString();
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Runs before each test because sign, guest and the login and register flows all send requests
	 * to the account server.
	 */
	@Before
	public void setUp() {
		AccountServer.start();
	}

	/**
	 * Clicking with empty fields only shows the account hint, then the password hint. A wrong
	 * password shows the server's own message, and the right one finishes the screen and stores
	 * the user under the id sign returned.
	 */
	@Test
	public void login() throws Exception {
		String name = name();
		String id = new JSONObject(sign(name)).getString("id");
		Activity a = Robolectric.buildActivity(NGamesLoginActivity.class).setup().get();
		click(a, R.id.right_button);
		assertEquals(s(R.string.hint_input_account), text(a, R.id.hint_tv));
		type(a, R.id.input_account_edt, name);
		click(a, R.id.right_button);
		assertEquals(s(R.string.hint_input_password), text(a, R.id.hint_tv));
		type(a, R.id.input_password_edt, "wrong1");
		click(a, R.id.right_button);
		Wait.until(() -> text(a, R.id.hint_tv).length() > 0);
		assertEquals("Wrong password", text(a, R.id.hint_tv));
		type(a, R.id.input_password_edt, "secret1");
		click(a, R.id.right_button);
		Wait.until(a::isFinishing);
		assertEquals(id, saved(name).getId());
		assertEquals(id, NGameDefinition.getLastAccountId(a));
	}

	/**
	 * Name and password checks run as text is typed, with no click: a leading digit and a short
	 * name each set their own hint. A name already on the server passes here and is refused in a
	 * dialog only on submit.
	 */
	@Test
	public void register() throws Exception {
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.input_account_edt, "1abcdef");
		assertEquals(s(R.string.register_fault_account_first), text(a, R.id.hint_tv));
		type(a, R.id.input_account_edt, "abc");
		assertEquals(s(R.string.register_account_rules), text(a, R.id.hint_tv));
		String taken = name();
		sign(taken);
		type(a, R.id.input_account_edt, taken);
		assertEquals("", text(a, R.id.hint_tv));
		type(a, R.id.input_password_edt, "12345");
		assertEquals(s(R.string.register_password_rules), text(a, R.id.hint_tv));
		type(a, R.id.input_password_edt, "123456");
		type(a, R.id.input_confirm_password_edt, "1234567");
		click(a, R.id.register_button);
		assertEquals(s(R.string.hint_input_confirm_password_fault), text(a, R.id.hint_tv));
		type(a, R.id.input_confirm_password_edt, "123456");
		click(a, R.id.register_button);
		assertEquals("Account name is taken", dialogMessage());
		String name = name();
		type(a, R.id.input_account_edt, name);
		click(a, R.id.register_button);
		Wait.until(a::isFinishing);
		assertEquals(1, saved(name).getAccountType());
	}

	/**
	 * from indexes to: 1 leads to SelectBindActivity with the bind-check flag set, 2 to
	 * AccountBindingActivity and 3 to NGamesLoginActivity, and the register screen finishes each
	 * time.
	 */
	@Test
	public void backNavigation() {
		Class<?>[] to = { SelectBindActivity.class, AccountBindingActivity.class, NGamesLoginActivity.class };
		for (int from = 1; from <= 3; from++) {
			Intent i = new Intent(app(), RegisterActivity.class).putExtra(RegisterActivity.INTENT_KEY_FROM, from);
			Activity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
			click(a, R.id.title_back_btn);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(to[from - 1].getName(), next.getComponent().getClassName());
			assertEquals(from == 1, next.getBooleanExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, false));
			assertTrue(a.isFinishing());
		}
		Activity a = Robolectric.buildActivity(NGamesLoginActivity.class).setup().get();
		click(a, R.id.title_back_btn);
		assertEquals(LoginActivity.class.getName(), started(a));
		a = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
		click(a, R.id.title_back_btn);
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, false));
	}

	/**
	 * Accepted names have 6 to 16 characters, as the 5- and 17-character cases show, start with a
	 * letter and contain no underscore; isFirstLetter refuses the accented é and the empty string.
	 */
	@Test
	public void nameRules() {
		assertTrue(Util.isGame321UserName("a12345"));
		assertTrue(Util.isGame321UserName("Abcdefghij123456"));
		assertFalse(Util.isGame321UserName("a1234"));
		assertFalse(Util.isGame321UserName("Abcdefghij1234567"));
		assertFalse(Util.isGame321UserName("1abcdef"));
		assertFalse(Util.isGame321UserName("abc_def"));
		assertFalse(Util.isGame321UserName(null));
		assertTrue(Util.isFirstLetter("Z1"));
		assertFalse(Util.isFirstLetter("9"));
		assertFalse(Util.isFirstLetter("é"));
		assertFalse(Util.isFirstLetter(""));
	}

	/**
	 * Port 1 on the loopback address makes the request fail, so the generic network fault hint is
	 * expected instead of a server message; finally restores the address even when an assertion
	 * fails.
	 */
	@Test
	public void networkFault() throws Exception {
		Bundle meta = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
		String server = meta.getString("game321_server");
		meta.putString("game321_server", "http://127.0.0.1:1/");
		try {
			Activity a = Robolectric.buildActivity(NGamesLoginActivity.class).setup().get();
			type(a, R.id.input_account_edt, "someone1");
			type(a, R.id.input_password_edt, "secret1");
			click(a, R.id.right_button);
			Wait.until(() -> text(a, R.id.hint_tv).length() > 0);
			assertEquals(s(R.string.net_work_fault), text(a, R.id.hint_tv));
		} finally {
			meta.putString("game321_server", server);
		}
	}
}
