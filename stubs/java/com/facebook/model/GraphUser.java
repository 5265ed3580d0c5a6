// Stand-in for the Facebook SDK (Facebook Login), no network.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getUsername();
}
