package mellano.uamsx.acm.client.admin;

/**
 * The ACM configuration: its groups and parameters.
 */
public interface ACMConfigContext {

	public ACMConfigGroup[] getConfigGroups();

	public ACMConfigParameter[] getConfigParameters();

	/** The parameters of the named group. */
	public ACMConfigParameter[] getConfigParameters(String group);

	public void resetToDefaults();

	/** Resets the parameters of the named group to their defaults. */
	public void resetToDefaults(String group);
}
