package mellano.uams.authz.pdp;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * This is the result class for the analysis of constraints. It tells whether the constraints
 * grant or deny requested access
 * 
 */
public interface UamsAuthorizationResult extends Serializable,UamsSerializable
{
	/** indifferent. in is to let constraints correct operation for empty rules **/
	static final int INDIFFERENT = 0;
	/** This rule grants access and otherwise indifferent **/
	static final int GRANT = 1;
	/** this rule denies access and otherwise indifferent **/
	static final int DENY = 2;

	/** special value for expiration to signal there no expiration for this decision **/
	static final long NEVER_EXPIRED = 0L;

	/** access level for result context: no access granted **/
	static final int ACCESS_NONE = 0;
	/** access level for result context: full access granted. Access can be delegated **/
	static final int ACCESS_FULL = 1;
	/** access level for result context: partial access granted. Access cannot be delegated **/
	static final int ACCESS_PARTIAL = 2;

	/**
	 * Decision: GRANT if granted and DENY if denied
	 */
	int getDecision();
	/**
	 * One Time Only: if for this context it can be used for the only time
	 */
	boolean isOnetime();
	/**
	 * Time expire (first time invalid) for this context.
	 */
	long getExpiration();
	/**
	 * Access Level (ACCESS_NONE, ...)
	 */
	int getAccessLevel();
	/**
	 * Point to access context object (or its snapshot) for this access decision.
	 */
	UamsAccessContext getAccessContext();


	/**
	 * Mark this object as being valid for one time only.
	 */
	void setOneTime();

	/**
	 * Set invalidation time for this context. Initially set automatically to NEVER expired.
	 */
	void setExpiration(long time);

	/**
	 * Sets access level (none, partial, full).
	 */
	void setAccessLevel(int accessLevel);

	/**
	 * Set the access context (detached snapshot or link) for this result. Mean something
	 * only if access level is not ACCESS_NONE
	 */
	void setAccessContext(UamsAccessContext context);
	/**
	 * Freeze this object. Mark read only. It never can be changed.
	 */
	void setReadOnly();
}
