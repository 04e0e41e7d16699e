package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Converts objects to the entries of a table and back, for the file storage.
 */
public interface HashSchemaLink
{
    /**
     * @exception mellano.uams.UamsNotFoundException when the table holds no such object
     */
    public UamsObject getObject(Hashtable hashTable, String name) throws UamsException;

    public void setObject(Hashtable hashTable, UamsObject object) throws UamsException;

    public void removeObject(Hashtable hashTable, String name) throws UamsException;

    /**
     * @return the names of the objects in the table
     */
    public Enumeration getNames(Hashtable hashTable, String pattern) throws UamsException;
}
