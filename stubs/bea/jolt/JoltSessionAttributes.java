/*
 * Stand-in for BEA Jolt's JoltSessionAttributes (bea.jolt), which no registry serves: the
 * settings of a session, APPADDRESS (the Tuxedo application's address) and IDLETIMEOUT (seconds
 * without calls after which the session is no longer alive; 0 never).
 */
package bea.jolt;

import java.util.HashMap;
import java.util.Map;

public class JoltSessionAttributes {

	final Map values = new HashMap();

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public void setInt(String name, int value) {
		values.put(name, Integer.valueOf(value));
	}
}
