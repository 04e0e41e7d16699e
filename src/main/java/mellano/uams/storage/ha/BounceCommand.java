package mellano.uams.storage.ha;

import mellano.uams.UamsOperationException;

/**
 * Per-cluster command kept by the pool dispatcher; KEY is the pool identifier that bounceTo
 * receives.
 */
public interface BounceCommand<KEY> {

	/**
	 * Connection bounce source-to-redundant in cluster if it's possible, unless bouncing is not possible and later can
	 * be called again.
	 * 
	 * @throws UamsOperationException
	 */
	void bounce() throws UamsOperationException;

	/**
	 * Connection bounce to the given pool in cluster if it's possible, unless bouncing is not possible and later can
	 * be called again.
	 * 
	 * @throws UamsOperationException
	 */
	void bounceTo(KEY poolName) throws UamsOperationException;

}
