package mellano.uamsimpl.server.obj.storage.hashtable;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.filter.UamsObjectAccessAdapter;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class HashtableStorageModule extends UamsAbstractModule
{
  protected Hashtable hash;

  protected SymbolTable m_symTable = null;
  protected FileFilterParser parser = null;
  protected UamsObjectAccessAdapter adapter = null;
  protected UamsService service = null;

  public static final String PN_ADAPTOR_SERVICE = "object.adaptor";
  protected String DEFAULT_ADAPTOR = null;

  public static final String PN_NAMEMAP = "name.map";
  protected String DEFAULT_NAMEMAP = null;

  /**
   * Initializes this module using the module management context.
   * @param ctx module management context containing all external data
   * @param config configuration properties for the module
   * @throws UamsOperationException if the configured object adaptor was not found
   */
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException
  {
    // assign symbol table
    m_symTable = new HashSymbolTable(config.getString(PN_NAMEMAP, DEFAULT_NAMEMAP));

    //lookup adaptor (from service naming support)
    String adaptorStr = config.getString(PN_ADAPTOR_SERVICE, DEFAULT_ADAPTOR);
    if (adaptorStr != null)
    {
      adapter = (UamsObjectAccessAdapter)ctx.lookup(adaptorStr);
      if (adapter != null)
        parser = new FileFilterParser(m_symTable, adapter);
      else
        throw new UamsOperationException("Object adaptor " + adaptorStr + " was not found");
    }

    //create internal storage (here - simple hash)
    hash = new Hashtable();

    //create storage service
    service = createService();
  }

  /**
   * Returns the human-readable descriptor of the module. Module should implement this method if it
   * wishes to provide information about itself.
   * @return module descriptor
   */
  public UamsModuleDescriptor introduce()
  {
    return null;
  }


  public void terminate() throws UamsOperationException
  {
    hash = null;
  }

  /**
   * Creates and initialized service provided by this module.
   * @return service provided by this module
   */
  protected UamsService createService()
  {
    return new HashtableStorageService();
  }

  /**
   * Obtains reference to the service provided by this module.
   * @return service provided by this module
   */
  public UamsService getService()
  {
    return service;
  }

  //hashtable storage
  protected class HashtableStorageService implements UamsObjectManager
  {
    /**
     * Adds new object to the store with a given name.
     * It is responsibility of the caller to make sure that the object has a valid name.
     * @param ctx context in which to perform the operation (user authorization enforcement)
     * @param object new object to store
     * @throws UamsDuplicationException if object with the given name already exists
     * @throws UamsVerificationException if object failed verification (not valid)
     * @throws UamsNotActiveException if the module is not active
     * @throws UamsException in case of any other operational problem
     */
    public void addObject(Object ctx, UamsObject object) throws UamsDuplicationException, UamsVerificationException,
            UamsNotActiveException, UamsException
    {
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }

      String name = object.getName();
      synchronized (hash)
      {
        if (hash.containsKey(name))
        {
          throw new UamsDuplicationException("Object " + name + " already exists in the storage");
        }
        hash.put(name, object);
      }
    }

    /**
     * Removes object from the storage with a given (unique) object name.
     * @param ctx context in which to perform the operation (user authorization enforcement)
     * @param objName name of the object to remove
     * @throws UamsNotFoundException if object with the given name does not exists
     * @throws UamsNotActiveException if the module is not active
     * @throws UamsException in case of any other operational problem
     */
    public void removeObject(Object ctx, String objName) throws UamsNotFoundException, UamsNotActiveException,
            UamsException
    {
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }

      if (!hash.containsKey(objName))
      {
        throw new UamsNotFoundException("Object " + objName + " was not found.");
      }
      else
      {
        hash.remove(objName);
      }
    }

    /**
     * Retrieves object from the storage by name.
     * @param ctx context in which to perform the operation (user authorization enforcement)
     * @param objName name of the object to retrieve
     * @return object with the given name
     * @throws UamsNotFoundException if object with the given name does not exists
     * @throws UamsNotActiveException if the module is not active
     * @throws UamsException in case of any other operational problem
     */
    public UamsObject getObject(Object ctx, String objName) throws UamsNotFoundException, UamsNotActiveException,
            UamsException
    {
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }
      if (objName == null)
      {
        throw new UamsNotFoundException("Object " + objName + " was not found.");
      }

      UamsObject obj = (UamsObject)hash.get(objName);
      if (obj == null)
      {
        throw new UamsNotFoundException("Object " + objName + " was not found.");
      }
      return obj;
    }

    /**
     * Modifies object in the store with a given name.
     * It is responsibility of the caller to make sure that the object has a valid new or old name.
     * @param ctx context in which to perform the operation (user authorization enforcement)
     * @param object object to store
     * @throws UamsNotFoundException if object with the given name does not exists
     * @throws UamsVerificationException if object failed verification (not valid)
     * @throws UamsNotActiveException if the module is not active
     * @throws UamsException in case of any other operational problem
     */
    public void setObject(Object ctx, UamsObject object) throws UamsNotFoundException, UamsVerificationException,
            UamsNotActiveException, UamsException
    {
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }

      String objName = object.getName();
      if (!hash.containsKey(objName))
      {
        throw new UamsNotFoundException("Object " + objName + " was not found.");
      }
      else
      {
        hash.put(objName, object);
      }
    }

    /**
     * Return the list of all objects from the store.
     * If 'filter' is null, then every object is added to returned enumeration.
     * If 'filter' is not null, then object must pass filter test to be added to returned enumeration.
     * @param  ctx context in which to perform the operation (user authorization enforcement)
     * @param  filter object selection filter according to UAMS filter representation
     * @param  maxObjects maximum number of objects to return (non-positive means no limit)
     * @return enumeration of objects (UamsObject only)
     * @throws UamsNotActiveException if the module is not active
     * @throws UamsException in case of any other operational problem
     */
    public UamsEnumeration getObjects(Object ctx, String filter, long maxObjects) throws UamsNotActiveException,
            UamsException
    {
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }
      if (maxObjects <= 0)
      {
        maxObjects = Long.MAX_VALUE;
      }

      Iterator it = hash.entrySet().iterator();
      Vector v = new Vector();

      UamsObject o = null;
      Object obj = null;
      while (it.hasNext() && v.size() < maxObjects)
      {
        Map.Entry me = (Map.Entry)it.next();

        obj = me.getValue();
        o = (UamsObject)obj;

        if (filter == null)
        {
          v.add(o);
        }
        else
        {
          if (parser == null)
          {
            throw new UamsConfigurationException("No object adaptor was configured to handle object search filters.");
          }
          if (parser.convert(filter, o) == true)
          {
            v.add(o);
          }
        }
      }
      return new UamsSerializableEnumeration(v.elements());
    }

    /**
     * Return the list of names for objects from the store.
     * If 'filter' is null, then the name of every object is added to returned enumeration.
     * If 'filter' is not null, then object must pass filter test to be added to returned enumeration.
     * @param  ctx context in which to perform the operation (user authorization enforcement)
     * @param  filter object selection filter according to UAMS filter representation
     * @param  maxObjects maximum number of objects to return (non-positive means no limit)
     * @return enumeration of names (Strings)
     * @throws UamsNotActiveException if the module is not active
     * @throws UamsException in case of any other operational problem
     */
    public UamsEnumeration getNames(Object ctx, String filter, long maxObjects) throws UamsNotActiveException,
            UamsException
    {
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }
      if (maxObjects <= 0)
      {
        maxObjects = Long.MAX_VALUE;
      }

      Iterator it = hash.entrySet().iterator();
      Vector v = new Vector();

      UamsObject o = null;
      Object obj = null;
      while (it.hasNext() && v.size() < maxObjects)
      {
        Map.Entry me = (Map.Entry)it.next();

        obj = me.getValue();
        o = (UamsObject)obj;

        if (filter == null)
        {
          v.add(o.getName());
        }
        else
        {
          if (parser == null)
          {
            throw new UamsConfigurationException("No object adaptor was configured to handle object search filters.");
          }
          if (parser.convert(filter, o) == true)
          {
            v.add(o.getName());
          }
        }
      }
      return new UamsVectorEnumeration(v);
    }

  }
}
