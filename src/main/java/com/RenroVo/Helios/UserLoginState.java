/*
 * A bare value pair. LocationsListTest expects a state such as Logged In and a time shaped
 * yyyy-MM-dd HH:mm:ss.
 */
package com.RenroVo.Helios;

/**
 * A person's log in state as stored (JSON) under the person OSD "User State".
 */
public class UserLoginState {
	public String state;
	public String stateChangedTime;
}
