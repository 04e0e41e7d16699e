package mellano.uamsx.acm.client.admin;

/**
 * A named group of ACM configuration parameters.
 */
public interface ACMConfigGroup {

	public String getName();

	public String getDescription();
}
