package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsObject;

/**
 * An ACM logical environment, an object type of the ACM extension that the objects importer orders by name.
 * It joins an environment with a business entity (a namespace).
 */
public interface ACMLogicEnvironment extends UamsObject {

	/** The name of the environment of the logical environment. */
	public String getEnvironment();

	/** Set the name of the environment of the logical environment. */
	public void setEnvironment(String env);

	/** The business entity (namespace) of the logical environment. */
	public String getBusinessEntity();

	/** Set the business entity (namespace) of the logical environment. */
	public void setBusinessEntity(String businessEntity);
}
