package mellano.uams.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

/**
 * A module run by the module manager: it is initiated with its properties,
 * activated, deactivated and terminated, and serves one service.
 */
public interface UamsModule {

	/** Values taken as boolean true in module properties. */
	public static final String[] trueStringValues = {"true", "yes", "y", "1", "true"};

	public String getName();

	public void setName(String name);

	public UamsModuleDescriptor introduce();

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
		throws UamsOperationException;

	public void activate() throws UamsOperationException;

	public void deactivate() throws UamsOperationException;

	public void terminate() throws UamsOperationException;

	public UamsService getService();

	public boolean isActive();
}
