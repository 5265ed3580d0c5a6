/*
 * Engine renderer callbacks that forward to the native engine. On surface creation it starts the
 * engine with the static paths, channel and ids. It resizes when the surface changes and destroys
 * the engine on finish. Each frame it pushes the shared static pause flag and then runs data
 * processing, the game step and rendering in that order.
 */
package org.weldavel.zjydy;

class GameRender implements C3SurfaceView.Renderer {

	public static String RESFILE_PATH = "/data/data/org.weldavel.zjydy/res"; 				// 目录后不带/
	public static String SO_PATH = "/data/data/org.weldavel.zjydy/lib"; 					// 目录后不带/
	public static String REC_DAT_PATH = "/data/data/org.weldavel.zjydy/res";  				// 目录后不带/
	public static String RES_CHANNEL = "3"; 	
	
	public static int PRODUCT_ID = 103757;      								// product id
	public static int PROGRAM_VER = 1;          								// program version
	
	
	public static boolean s_bPause = false;

	@Override
	public void onSurfaceCreated(int nWidth, int nHeight) {
		int nTrailOfRes = 0;
		// The language argument is 0x8034 plus an offset of 0. The resource and record paths get a
		// trailing "/" because the constants have none, the library path is passed as it is, and
		// OpenGL 2 is passed as false.
		if (1 != NativeFunc.InitEngine(nWidth, nHeight, 0x8034 + nTrailOfRes, false,
				RESFILE_PATH+"/", REC_DAT_PATH+"/", SO_PATH, RES_CHANNEL, PROGRAM_VER, PRODUCT_ID)) {
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		NativeFunc.Resize(width, height);
	}

	@Override
	public void onDrawFrame() {
		// The pause state is read again on every frame, so a change to s_bPause takes effect from
		// the next frame.
		NativeFunc.SetPause(s_bPause);
		NativeFunc.GameDataSetProcess();
		NativeFunc.Process();
		NativeFunc.Render();
	}

	@Override
	public void onFinish() {
		NativeFunc.DestroyEngine();
	}
}
