/*
 * Builds a pinch detector that fits the platform version. Devices before Eclair get
 * CupcakeDetector, which never reports scaling. Newer devices get EclairDetector, which tracks the
 * distance between the first two pointers and reports each change to the listener set by
 * newInstance. Every onTouchEvent returns false, so GameTouchListener always passes the event on
 * to its gesture detector.
 */
package org.weldavel.zjydy;

import android.os.Build;
import android.view.MotionEvent;

abstract class VersionedScaleDetector {

	IMyScaleEventListener mListener;

	public static VersionedScaleDetector newInstance(IMyScaleEventListener listener) {
		VersionedScaleDetector detector = null;
		// Build.VERSION.SDK holds the API level as a string, so it is parsed to an int.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new CupcakeDetector();
		} else {
			detector = new EclairDetector();
		}
		detector.mListener =  listener;
		return detector;
	}

	public abstract boolean onTouchEvent(MotionEvent ev);

	private static class CupcakeDetector extends VersionedScaleDetector {

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Reports the event as not consumed, so the gesture detector gets it. EclairDetector also
			// returns this value through super.
			return false;
		}
	}

	private static class EclairDetector extends CupcakeDetector {
		 /**
		  * mbScale marks an active two-finger pinch, and mLastDistence is the previous pointer
		  * distance in whole pixels.
		  */
		 boolean  mbScale;
		 int  mLastDistence;
		 private float mPointMidX;
		 private float mPointMidY;


		@Override
		public boolean onTouchEvent(MotionEvent ev) {

			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case  MotionEvent.ACTION_POINTER_DOWN:
				// The midpoint is set once when the second finger lands and is not updated on
				// moves, so every onScale in one pinch uses this focal point.
				mPointMidX = (ev.getX() + ev.getX(1)) / 2;
				mPointMidY = (ev.getY() + ev.getY(1)) / 2;
				mbScale = true;

				// Euclidean distance truncated to int, e.g. dx 30 and dy 40 give 50.
				int nowDistence = (int) Math.sqrt(Math.pow(
						Math.abs(ev.getX() - ev.getX(1)), 2)
						+ Math.pow(Math.abs(ev.getY() - ev.getY(1)), 2));
				mLastDistence = nowDistence;
				break;

			case  MotionEvent.ACTION_POINTER_UP:
				mbScale = false;
				// After a finger lifts, moves are ignored until the next pointer goes down.
				mLastDistence = 0;
				break;

			case  MotionEvent.ACTION_UP:
				mbScale = false;

				break;

			case  MotionEvent.ACTION_MOVE: {
				// A single remaining pointer ends the pinch.
				if (ev.getPointerCount() == 1) {
					mbScale = false;
				}
				if (!mbScale) {
					break;
				}

				int  Distence = (int) Math.sqrt(Math.pow(
						Math.abs(ev.getX() - ev.getX(1)), 2)
						+ Math.pow(Math.abs(ev.getY() - ev.getY(1)), 2));
				// The value is positive when the fingers move closer. The step is the change in
				// hundreds of pixels, so 250 gives 2.5 and 10 gives 0.1.
				int  dDistence =  mLastDistence - Distence;
				// No step is reported without a baseline distance or when the distance has not
				// changed.
				if (mLastDistence != 0 && dDistence != 0) {
					mListener.onScale(mPointMidX, mPointMidY, ev
							.getEventTime(), dDistence/100f);
				}
				// The baseline moves on each time, so each reported step covers only the last
				// move.
				mLastDistence = Distence;
			}
				break;

			}
			return super.onTouchEvent(ev);
		}
	}

}
