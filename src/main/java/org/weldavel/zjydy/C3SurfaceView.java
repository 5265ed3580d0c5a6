/*
 * The render thread is created when the surface appears and started by its first size, then
 * stopped and joined when the surface goes away. As a result, every Renderer call happens on that
 * thread and has ended before surfaceDestroyed returns. Sizes pass from the UI thread to the
 * render thread through fields guarded by the thread's own monitor.
 */
package org.weldavel.zjydy;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's view. A render thread drives the Renderer while the surface exists, and touch events
 * go to the GameTouchListener.
 */
public class C3SurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public interface Renderer {
		public void onSurfaceCreated(int nWidth, int nHeight);
		public void onSurfaceChanged(int nWidth, int nHeight);
		public void onDrawFrame();
		public void onFinish();
	}

	private Renderer mRenderer;
	private GameTouchListener mTouchListener;
	private RenderThread mRenderThread;

	public C3SurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Lets the view take focus back in touch mode when the text field is hidden.
		setFocusableInTouchMode(true);
	}

	public void setRenderer(Renderer renderer) {
		mRenderer = renderer;
	}

	public void setTouchListener(GameTouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, touches are not consumed.
		return mTouchListener != null && mTouchListener.onTouchEvent(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Not started here; the following surfaceChanged supplies the size and starts it.
		mRenderThread = new RenderThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Depends on surfaceCreated having run first, which set mRenderThread.
		mRenderThread.setSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mRenderThread.finish();
		// Cleared because a Thread cannot be restarted; a recreated surface gets a new one.
		mRenderThread = null;
	}

	/**
	 * Calls the Renderer on one thread: onSurfaceCreated once the surface first has its size,
	 * onSurfaceChanged on later sizes, onDrawFrame every frame interval, onFinish when it ends.
	 */
	private class RenderThread extends Thread {
		private int mWidth;
		private int mHeight;
		/**
		 * Set by setSize and cleared by run, both under the thread's monitor.
		 */
		private boolean mSizeChanged;
		private boolean mRunning = true;

		synchronized void setSize(int width, int height) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			// Only the first size starts the thread; later calls only wake it.
			if (getState() == State.NEW) {
				start();
			}
			// Wakes a waiting frame, so a new size is handled without waiting out the interval.
			notifyAll();
		}

		void finish() {
			synchronized (this) {
				mRunning = false;
				notifyAll();
			}
			// join waits until onFinish has returned; a thread that was never started is not alive
			// and is not joined.
			if (isAlive()) {
				try {
					join();
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the UI thread's caller.
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			boolean bCreated = false;
			long nInterval = 0;
			while (true) {
				int width, height;
				boolean bSizeChanged;
				synchronized (this) {
					if (!mRunning) {
						break;
					}
					// Values are copied under the lock and the renderer is called outside it, so
					// setSize is never blocked by drawing.
					bSizeChanged = mSizeChanged;
					mSizeChanged = false;
					width = mWidth;
					height = mHeight;
				}
				if (bSizeChanged && !bCreated) {
					mRenderer.onSurfaceCreated(width, height);
					// At least 1, because wait(0) would wait until notified instead of timing out.
					nInterval = Math.max(1, NativeFunc.GetFrameInterval());
					bCreated = true;
				} else if (bSizeChanged) {
					mRenderer.onSurfaceChanged(width, height);
				}
				mRenderer.onDrawFrame();
				synchronized (this) {
					// If a new size arrived while drawing, the wait is skipped and the next pass
					// handles it at once.
					if (mRunning && !mSizeChanged) {
						try {
							wait(nInterval);
						} catch (InterruptedException e) {
							// An interrupt ends the loop; onFinish still runs if the renderer was
							// created.
							break;
						}
					}
				}
			}
			// onFinish is paired with onSurfaceCreated; a thread stopped before its first size
			// calls neither.
			if (bCreated) {
				mRenderer.onFinish();
			}
		}
	}
}
