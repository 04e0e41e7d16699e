package mellano.uams.storage.ha;

/**
 * Callback for pool changes, added through ClusterLogic.register and removed by unregister.
 */
public interface BounceListener<KEY> {

	/**
	 * Notification when connection bounced to another pool.
	 * 
	 * @param activePoolId
	 *            -
	 */
	void bounceTo(KEY activePoolId);
}
