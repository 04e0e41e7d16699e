package mellano.uams;

/**
 * Called by a manager once it has started.
 */
public interface UamsManagerCallback {

	/** @return true when the start may go on */
	public boolean onStartup(UamsManager manager);
}
