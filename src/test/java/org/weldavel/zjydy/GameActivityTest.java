/*
 * Runs GameActivity under Robolectric and checks the calls that reach the native engine, read back
 * as lines from the file named by ENGINE_LOG. setUp empties that log and finds the C3SurfaceView,
 * and touch feeds it synthetic MotionEvents. Other tests call NativeFunc entry points or lifecycle
 * methods. They then look for exact lines through engine and await, or check the screens, intents
 * and window changes those calls cause.
 */
package org.weldavel.zjydy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.weldavel.game321sdk.LoginActivity;
import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.tools.NGameDefinition;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import host.AccountServer;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private static final File LOG = new File(System.getenv("ENGINE_LOG"));

	private ActivityController<GameActivity> mController;
	private GameActivity mActivity;
	private C3SurfaceView mView;

	@Before
	public void setUp() throws Exception {
		// An empty log lets each test see only the lines its own calls produce.
		Files.write(LOG.toPath(), new byte[0]);
		mController = Robolectric.buildActivity(GameActivity.class).setup();
		mActivity = mController.get();
		// The game layout's first child is the surface; the text test takes its second child as
		// the edit box.
		ViewGroup layout = (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
		mView = (C3SurfaceView) layout.getChildAt(0);
	}

	private static List<String> engine() {
		try {
			return Files.readAllLines(LOG.toPath());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void await(String line) {
		Wait.until(() -> engine().contains(line));
	}

	/**
	 * xy holds one x,y pair per pointer with ids 0, 1 and so on, so (100, 100, 394, 492) makes two
	 * pointers; the down time is now, and time is added to it for the event time.
	 */
	private void touch(int action, long time, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		mView.dispatchTouchEvent(MotionEvent.obtain(now, now + time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Setup has already unpacked the assets, leaving version.txt with "1" and a file named after
	 * GameRender.PROGRAM_VER. Sizing the surface starts the engine with both resource paths ending
	 * in "/" and the 800 by 480 size. Pause and resume give SetPause 1 and 0, and a new size gives
	 * Resize. Destroying the surface must leave DestroyEngine as the last line.
	 */
	@Test
	public void startUnpacksAssetsAndDrivesTheEngineFrames() throws Exception {
		String res = mActivity.getApplicationInfo().dataDir + "/res";
		assertEquals("1", new String(Files.readAllBytes(new File(res, "version.txt").toPath())).trim());
		assertTrue(new File(res, String.valueOf(GameRender.PROGRAM_VER)).exists());

		SurfaceHolder holder = mView.getHolder();
		mView.surfaceCreated(holder);
		mView.surfaceChanged(holder, 0, 800, 480);
		await("Render");
		assertTrue(engine().get(0).startsWith("InitEngine res=" + res + "/ rec=" + res + "/ "));
		assertTrue(engine().contains("InitEngine channel=3"));
		assertTrue(engine().contains("InitEngine 800 480 lang=0x8034 gl2=0 program=1 product=103757"));
		mController.pause();
		await("SetPause 1");
		mController.resume();
		mView.surfaceChanged(holder, 0, 1024, 600);
		await("Resize 1024 600");
		await("SetPause 0");
		mView.surfaceDestroyed(holder);
		List<String> lines = engine();
		assertEquals("DestroyEngine", lines.get(lines.size() - 1));
	}

	/**
	 * Touches reach the engine raw as OnTouchEvent with action, coordinates and pointer index
	 * before gestures are found. Idling 500 ms passes the double-tap window so the tap counts as
	 * single, and holding down across 1000 ms gives a long press.
	 */
	@Test
	public void touchesGoToTheEngineThenToTheGestureDetector() {
		touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		touch(MotionEvent.ACTION_UP, 50, 10, 20);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(engine().contains("OnTouchEvent 0 10.0 20.0 0"));
		assertTrue(engine().contains("OnTouchEvent 1 10.0 20.0 0"));
		assertTrue(engine().contains("OnSingleTap 0 10.0 20.0"));

		touch(MotionEvent.ACTION_DOWN, 0, 30, 40);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, 1000, 30, 40);
		assertTrue(engine().contains("OnLongPress 0 30.0 40.0"));

		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// A second down soon after the first tap gives a double tap; a down, move and up across
		// 400 px in 20 ms is a fling, reported with its start and end points.
		touch(MotionEvent.ACTION_DOWN, 0, 50, 60);
		touch(MotionEvent.ACTION_UP, 30, 50, 60);
		touch(MotionEvent.ACTION_DOWN, 100, 50, 60);
		assertTrue(engine().contains("OnDoubleTap 0 50.0 60.0"));
		touch(MotionEvent.ACTION_UP, 130, 50, 60);

		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_DOWN, 0, 0, 100);
		touch(MotionEvent.ACTION_MOVE, 10, 200, 100);
		touch(MotionEvent.ACTION_UP, 20, 400, 100);
		assertTrue(engine().contains("OnFling 0.0 100.0 400.0 100.0"));
	}

	/**
	 * The midpoint is fixed when the pinch starts: (100 + 400) / 2 and (100 + 500) / 2 give 250,
	 * 300. The step is the drop in finger distance divided by 100: 500 to 490 gives 0.1, then 490
	 * to 50, with fingers at 100,100 and 130,140, gives 4.4. A third pointer is not reported, and
	 * two fingers returning after one bring no more OnScale.
	 */
	@Test
	public void pinchSendsItsMidpointAndStepAndOnlyTwoPointers() {
		touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 100, 400, 500);
		assertTrue(engine().contains("OnTouchEvent 0 400.0 500.0 0"));
		touch(MotionEvent.ACTION_MOVE, 15, 100, 100, 394, 492);
		assertTrue(engine().contains("OnScale 250.0 300.0 0.1"));
		touch(MotionEvent.ACTION_MOVE, 20, 100, 100, 130, 140, 7, 7);
		assertTrue(engine().contains("OnScale 250.0 300.0 4.4"));
		assertTrue(engine().contains("OnTouchEvent 2 130.0 140.0 1"));
		assertFalse(engine().contains("OnTouchEvent 2 7.0 7.0 2"));
		touch(MotionEvent.ACTION_MOVE, 30, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 40, 100, 100, 400, 500);
		assertEquals(2, engine().stream().filter(l -> l.startsWith("OnScale")).count());
	}

	/**
	 * These arguments make the box visible, numeric and capped at four characters. The initial
	 * text is not sent; each edit sends OnInputString 0 and the done action sends OnInputString 1.
	 * An empty call hides the box.
	 */
	@Test
	public void textInputShowsTheEditBoxAndSendsWhatIsTyped() {
		NativeFunc.doEditFocusChg("hi", 4, 1, 1);
		EditText edit = (EditText) ((ViewGroup) mView.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("hi", edit.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		assertFalse(engine().contains("OnInputString 0 hi"));
		edit.setText("123456");
		assertEquals("1234", edit.getText().toString());
		assertTrue(engine().contains("OnInputString 0 1234"));
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(engine().contains("OnInputString 1 1234"));
		NativeFunc.doEditFocusChg("", 0, 0, 0);
		assertEquals(View.GONE, edit.getVisibility());
	}

	/**
	 * The number passed to doLogin comes back first in OnLogin, followed by the id of the guest
	 * that logged in.
	 */
	@Test
	public void loginReachesTheEngineWithTheRequestFlag() {
		AccountServer.start();
		NativeFunc.doLogin(7);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.btn_guest_login).performClick();
		Wait.until(login::isFinishing);
		String id = NGameDefinition.getLastAccountId(mActivity);
		assertTrue(engine().stream().anyMatch(l -> l.startsWith("OnLogin 7 " + id + " ")));
	}

	@Test
	public void bindingOpensTheBindScreen() {
		NativeFunc.doEnterPlatform(0);
		assertEquals(SelectBindActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The second argument of doProcPay becomes the sid, and the user fields come from the account
	 * recorded by onLoginSuccess.
	 */
	@Test
	public void paymentOpensRechargeForTheLoggedInAccount() {
		NGameDefinition.onLoginSuccess(mActivity, "42", "bob", "", "", "tok", "1", 1);
		NativeFunc.doProcPay("s1", "9", "r1", "role", "60");
		WebView web = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.recharge_web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&userid=42&sid=9&username=bob&user_type=1&"));
	}

	@Test
	public void openUrlIgnoresTheEmptyString() {
		NativeFunc.doOpenURL("");
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		NativeFunc.doOpenURL("http://example.com/news");
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/news", intent.getDataString());
	}

	@Test
	public void exitKillsTheProcess() {
		NativeFunc.doExit();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * State 1 sets window brightness to 0.2; 0 restores -1, which leaves brightness to the system.
	 */
	@Test
	public void nightStateDimsTheScreen() {
		NativeFunc.doSetNightState(1);
		assertEquals(0.2f, mActivity.getWindow().getAttributes().screenBrightness, 0);
		NativeFunc.doSetNightState(0);
		assertEquals(-1f, mActivity.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void facebookShareReportsSuccess() {
		NativeFunc.doFbShare("http://example.com", "http://example.com/p.png", "t", "c", "d");
		await("OnShareSucc 1");
	}

	/**
	 * The int amount is logged as 6.0 under the tracker's log tag.
	 */
	@Test
	public void purchaseIsReportedToTheAdTracker() {
		NativeFunc.doRechargeNotifyMat("USD", 6);
		assertEquals("measureAction purchase 6.0 USD", ShadowLog.getLogsForTag("MobileAppTracker").get(0).msg);
	}
}
