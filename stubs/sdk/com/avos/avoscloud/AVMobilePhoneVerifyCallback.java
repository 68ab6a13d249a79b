/*
 * Stand-in for the LeanCloud (AVOS) SMS SDK (sign-in service): told whether the SMS code was
 * accepted; e is null when it was.
 */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {

	public abstract void done(AVException e);
}
