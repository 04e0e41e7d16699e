package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsService;

/**
 * Implemented by UAMS modules that handle object types.
 */
public interface UamsObjectType extends UamsService {

    /**
     * Returns the number of different object types currently defined in the module.
     *
     * @throws UamsException if the request could not be performed
     */
    int getTypeCount() throws UamsException;


    /**
     * Returns the id of the type with the given name.
     *
     * @param type the name of the type
     * @throws UamsNotFoundException if the requested object is not found
     * @throws UamsException         if the request could not be performed
     */
    int getTypeId(String type) throws UamsNotFoundException, UamsException;

    /**
     * Returns an array of all object types defined in the module.
     *
     * @throws UamsException if the request could not be performed
     */
    String[] getTypes() throws UamsException;

}
