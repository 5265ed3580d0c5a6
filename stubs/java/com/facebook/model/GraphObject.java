// Stand-in for the Facebook SDK (Facebook Login), no network.
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String name);
}
