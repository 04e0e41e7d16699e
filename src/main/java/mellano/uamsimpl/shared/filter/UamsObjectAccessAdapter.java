package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;

import java.util.Enumeration;

/**
 * Gives the values of an object's attributes by name, for the filters.
 */
public interface UamsObjectAccessAdapter extends UamsService
{
    /**
     * @return the values of the attribute (empty when it has none)
     * @exception UamsException when the attribute does not belong to the object
     */
    public Enumeration getAttributeByName(UamsObject obj, String attrName) throws UamsException;
}
