package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * A helper object that a module initiates with its context and properties.
 */
public interface UamsInitializable {

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
		throws UamsOperationException;
}
