package mellano.uamsimpl.server.sum.storage;

/**
 * Provides the SUM environment code for a key (the user's cid); named by sum.access.envinfo.class.
 */
public interface SumEnvInfo {

	public String getEnvironment(String key);
}
