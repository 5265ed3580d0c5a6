// Stand-in for the Facebook SDK (Facebook Login), no network.
package com.facebook;

public class FacebookException extends RuntimeException {
}
