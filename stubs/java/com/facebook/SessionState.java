// Stand-in for the Facebook SDK (Facebook Login), no network.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED
}
