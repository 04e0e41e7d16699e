package mellano.uams.login;

import mellano.uams.UamsCredential;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This interfaces implements the input data required for login operations
 *
 */
public interface UamsLoginInputData extends Serializable, UamsSerializable {
	
	/**
	 * Bit flags for getRequestedFlags, each a distinct power of two so several can be requested at
	 * once, e.g. SET_CREDENTIALS | GET_PROFILE_INFO = 0x0003.
	 */
	public static final long SET_CREDENTIALS    = 0x0001;
	public static final long GET_PROFILE_INFO   = 0x0002;
	public static final long IMPERSONATE	      = 0x0004;		
	public static final long TICKET_VERIFY      = 0x0008;
	 											 	 	 
	/**
	 * Shared entry key for a new credential, so callers and implementations use the same string.
	 */
	public static final String NEW_CREDENTIAL_ENTRY_KEY = "new_credential";

	/**
	 * Returns user name (login).
	 */
	public String getName();

	/**
	 * Sets the user name (login)
	 */
	public void   setName(String val);

	/**
	 * Returns the user password or new password in case of password change operation.
	 */
	public UamsCredential getCredential();

	/* Sets password or new password in case of password change operation. */
	public void setCredential(UamsCredential password);
	
	/**
	 * Returns the target object name on which privliges should be verefied.
	 */
	public String getTarget();

	/**
	 * Returns the requested login operations
	 */
	public long getRequestedFlags();

	/**
	 * Returns IP or name of client machine
	 */
	public String getClientHost();

	/**
	 * Returns IP or name of UAMS access point machine
	 */
	public String getAccessPointHost();

	/**
	 * Returns extension input data.
	 */
	public Hashtable getIndata();


}
