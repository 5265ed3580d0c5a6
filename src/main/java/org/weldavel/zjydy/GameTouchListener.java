/*
 * Routes touch input to the native engine in two stages. onTouchEvent first sends raw down, up,
 * secondary-pointer and move events to NativeFunc.OnTouchEvent. Only when native returns false
 * does the event go on to the scale detector and then to the GestureDetector. The gesture
 * callbacks for double tap, fling, long press and confirmed single tap forward masked actions,
 * coordinates and times to their native counterparts. The scale detector calls back into onScale,
 * which forwards each pinch step. This object owns both detectors and is the listener of each.
 */
package org.weldavel.zjydy;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GameTouchListener extends GestureDetector.SimpleOnGestureListener
		implements IMyScaleEventListener {
	private VersionedScaleDetector mScaleDetector = null;
	private GestureDetector mGestureDetector = new GestureDetector(this);

	public GameTouchListener() {
		// The detector variant depends on the SDK version, and this object receives its scale
		// callbacks.
		mScaleDetector = VersionedScaleDetector.newInstance(this);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Masking with ACTION_MASK drops the pointer-index bits and leaves the bare action code.
		return NativeFunc.OnDoubleTap(e.getAction() & MotionEvent.ACTION_MASK, e.getX(),
				e.getY(), e.getEventTime(), e.getDownTime());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return NativeFunc.OnFling(e1.getAction() & MotionEvent.ACTION_MASK, e1.getX(),
				e1.getY(), e1.getEventTime(), e1.getDownTime(),
				e2.getAction() & MotionEvent.ACTION_MASK, e2.getX(), e2.getY(), e2
						.getEventTime(), e2.getDownTime(), velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		NativeFunc.OnLongPress(e.getAction()
				& MotionEvent.ACTION_MASK, e.getX(), e.getY(), e.getEventTime(), e
				.getDownTime());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return NativeFunc.OnSingleTap(e.getAction()
				& MotionEvent.ACTION_MASK, e.getX(), e.getY(), e.getEventTime(), e
				.getDownTime());
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean bRet = false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP: {
			bRet = NativeFunc.OnTouchEvent(event.getAction() & MotionEvent.ACTION_MASK,
					event.getX(), event.getY(), event.getEventTime(),
					event.getDownTime(), 0);
		}
			break;

		// A secondary finger going down or up is reported as a plain DOWN or UP at the coordinates
		// of pointer index 1, with pointer index 0 passed to native.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP: {
			int nEvent = MotionEvent.ACTION_UP;

			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				nEvent = MotionEvent.ACTION_DOWN;
			}
			bRet = NativeFunc.OnTouchEvent(nEvent, event.getX(1), event
					.getY(1), event.getEventTime(), event.getDownTime(), 0);
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			// At most the first two pointers are reported, each with its index, and bRet keeps
			// only the last call's result.
			int nPointCount = event.getPointerCount();
			if (nPointCount > 2) {
				nPointCount = 2;
			}
			for (int i = 0; i < nPointCount; i++) {
				bRet = NativeFunc.OnTouchEvent(event.getAction() & MotionEvent.ACTION_MASK,
						event.getX(i), event.getY(i), event.getEventTime(),
						event.getDownTime(), i);
			}
		}

			break;
		}
		// When native does not consume the event, the scale detector is tried first and then the
		// gesture detector.
		if (!bRet) {
			if (mScaleDetector.onTouchEvent(event)) {
				bRet = true;
			} else {
				if (mGestureDetector.onTouchEvent(event)) {
					bRet = true;
				} else {
					bRet = false;
				}
			}
		}

		return bRet;
	}

	@Override
	public void onScale(float fx, float fy, long lEventTime, float fScale) {
		// The reserved argument is always passed as 0.
		NativeFunc.OnScale(fx, fy, lEventTime, 0, fScale);

	}
}
