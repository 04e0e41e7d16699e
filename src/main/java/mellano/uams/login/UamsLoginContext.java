/*
 * State of a login: a status, user status, ticket, profile table and authentication level. It is
 * both Serializable and UamsSerializable, so it can be sent either way.
 */
package mellano.uams.login;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * State of a login.
 */
public interface UamsLoginContext extends Serializable, UamsSerializable {

	public int getStatus();

	public long getUserStatus();

	public String getTicket();

	public Hashtable getProfile();

	public int getAuthLevel();
}
