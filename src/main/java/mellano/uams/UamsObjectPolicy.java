package mellano.uams;

/**
 * A storage policy: checks an object before it is stored.
 */
public interface UamsObjectPolicy {

	/** @return the mask of the storage events this policy checks */
	public int getPolicyEvents();

	/**
	 * Checks an object for an event.
	 * @param id session
	 * @param obj the new object, null on remove
	 * @param old the stored object, if any
	 * @param event the storage event
	 * @return the object to store
	 */
	public UamsObject verify(Object id, UamsObject obj, UamsObject old, int event)
		throws UamsVerificationException, UamsOperationException;
}
