package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * The callback is responsible to do post actions on the created object before adding the object
 * to the data manager.
 */
public interface UamsObjectGeneratorCallback extends UamsInitializable {

	/**
	 * Required actions on the created object
	 * @param obj the object to work on
	 * @return the object
	 */
	public UamsObject onObjectCreation(UamsObject obj) throws UamsOperationException, UamsSecurityException;

}
