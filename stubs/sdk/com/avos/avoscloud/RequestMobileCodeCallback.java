/*
 * Stand-in for the LeanCloud (AVOS) SMS SDK (sign-in service): told whether the SMS code was sent;
 * e is null on success.
 */
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {

	public abstract void done(AVException e);
}
