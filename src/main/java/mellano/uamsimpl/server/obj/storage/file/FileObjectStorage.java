package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsVerificationException;

import java.util.Properties;
import java.util.Vector;

/**
 * Base of the per-type file stores of FileObjectManager: the objects are kept as
 * string entries of a properties table that the subclasses save to their file.
 */
abstract class FileObjectStorage extends Properties
{
    public abstract void putObject(UamsObject obj) throws UamsVerificationException, UamsException;

    public abstract UamsObject getObject(String name) throws UamsNotFoundException, UamsException;

    abstract void removeObject(String name) throws UamsNotFoundException, UamsException;

    /**
     * @return the names of the stored objects
     */
    abstract Vector getObjectsNames(String filter, long maxCount);

    abstract boolean containsObject(String name);

    /**
     * @return the stored objects; one that cannot be read is left out
     */
    Vector getObjects(String filter, long maxCount)
    {
        Vector objects = new Vector();
        Vector names = getObjectsNames(filter, maxCount);
        for (int i = 0; i < names.size(); i++)
        {
            try
            {
                objects.add(getObject((String) names.elementAt(i)));
            }
            catch (UamsException e)
            {
            }
        }
        return objects;
    }
}
