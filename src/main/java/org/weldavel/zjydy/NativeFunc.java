/*
 * Bridge between Java and the native engine. Its native declarations cover the engine lifecycle
 * and the per-frame steps, called by GameRender. They also cover touch and gesture input, called
 * by GameTouchListener, and account, text input, patch, share and recharge results. Its static do*
 * methods forward requests to the one GameActivity stored by setActivityMain. Only doEditFocusChg
 * and doOpenURL check that reference for null, so the other forwarding methods need
 * setActivityMain to have run first. Several do* methods have empty bodies and do nothing.
 */
package org.weldavel.zjydy;

public class NativeFunc {

	/**
	 * Returns an int status, which GameRender compares with 1.
	 */
	public static native int  InitEngine(int nWidth, int nHeight, int nLanguage, boolean bOpenGL2, String strResPath, String strRecPath, String strSoPath, String resChannel, int nProgram, int nProd);
	public static native void DestroyEngine();
	public static native void Resize(int width, int height);
	public static native void Process();
	public static native void GameDataSetProcess();
	public static native void Render();

	public static native void SetPause(boolean bPause);
	public static native int  GetMaxFrameRate();
	public static native int  GetFrameInterval();

	public static native boolean OnTouchEvent(int nAction, float fX, float fY, long lEventTime, long lDownTime, int nPoiterIndex);
	public static native boolean OnDoubleTap(int nAction, float fX, float fY, long lEventTime, long lDownTime);
	public static native boolean OnFling(int nAction1, float fX1, float fY1, long lEventTime1, long lDownTime1, int nAction2, float fX2, float fY2, long lEventTime2, long lDownTime2, float velocityX, float velocityY);
	public static native boolean OnSingleTap(int nAction, float fX, float fY, long lEventTime, long lDownTime);
	public static native void OnLongPress(int nAction, float fX, float fY, long lEventTime, long lDownTime);
	public static native void OnScale(float fX, float fY, long lEventTime, long lReserved, float scale);

	public static native void OnLogin(int nFlag, String strUid, String strToken);
	public static native void OnLogout();
	public static native void OnInputString(String strText, boolean bReturn);
	public static native void OnAutoPatch(int nPatchAction);
	public static native void OnAppInfo(String strInfo, String strReserved);
	public static native void OnShareSucc(int nFlag);
	public static native void OnRechargeSucc(int nSilver);

	/**
	 * Shared by all do* methods; each setActivityMain call replaces it.
	 */
	static private GameActivity sGameActivity = null;
	static public void setActivityMain(GameActivity theActivity) {
		sGameActivity = theActivity;
	}

	/**
	 * A nonzero flag gives focus with the text, length limit and keyboard type, and zero releases
	 * focus. Nothing happens when no activity is registered.
	 */
	static public void doEditFocusChg(String strText, int nLenLimit, int nKeyboardType, int nFlag) {
		if (null != sGameActivity) {
			if(nFlag != 0) {
				sGameActivity.DoSetFocus(strText, nLenLimit, nKeyboardType);
			} else {
				sGameActivity.DoReleaseFocus();
			}
		}
	}

	static public void doEnterPlatform(int nFlag) {
		sGameActivity.doBindAccount(nFlag);
	}

	static public void doLogin(final int nFlag) {

		sGameActivity.doLogin(nFlag);
	}

	static public void doFeedBack() {

	}

	static public void doLogout() {

	}

	/**
	 * Ends the current process at once, so no further Java or native code runs.
	 */
	static public void doExit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The payment fields are passed through unchanged to the SDK payment call.
	 */
	static public void doProcPay(String serial, String serverId, String roleId, String rolename, String strAmount) {

		sGameActivity.doSDKPay(serial, serverId, roleId, rolename, strAmount);
	}

	static public void doEditChgPos(int nL, int nT, int nWidth, int nHeight) {
	}

	static public void doOpenURL(String strURL) {
		// An empty URL is ignored, as is any call made before an activity is registered.
		if(null != sGameActivity && !"".equals(strURL)) {
			sGameActivity.doOpenURL(strURL);
		}
	}

	static public void doRecordData(String strText, int nFlag, int nData) {
		// TODO, don't have this feature
	}

	static public void doIncentiveInfo(String strText, int nFlag, int nData) {
		// TODO, don't have this feature!!!
	}

	static public void doAnalyticsInfo(String strText, int nFlag, int nData) {
		// TODO, don't have this feature!!!
	}

	/**
	 * The arguments are passed in reverse order: amount first, then text.
	 */
	static public void doRechargeNotifyMat(String strText, int nData) {
		sGameActivity.notifyMatPurchase(nData, strText);
	}

	static public void doSetNightState(int nFlag) {
		sGameActivity.SetLightState(nFlag);
	}

	public static void doFbShare(String strLinkUrl, String strPicUrl,
			String strTitle, String strCaption, String strDesc) {
		
		sGameActivity.FbShare(strLinkUrl, strPicUrl, strTitle, strCaption, strDesc);
	}
}
