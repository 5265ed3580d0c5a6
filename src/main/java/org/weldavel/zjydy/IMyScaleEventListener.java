package org.weldavel.zjydy;

/**
 * Callback for one pinch step, given the focal point, event time and scale step.
 */
interface IMyScaleEventListener {
	public void onScale(float fx, float fy, long lEventTime, float fScale);
}
