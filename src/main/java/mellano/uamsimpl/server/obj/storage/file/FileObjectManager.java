/*
 * Holds the parts shared by file-backed object managers. init reads the system environment and a
 * name-translation setting into a symbol table, a subclass supplies the storage and the filter
 * parser, and createService hands out an object manager that works on that storage. Every manager
 * operation first checks that the module is active, then runs under a lock on the storage object,
 * so calls from different threads do not interleave. Listing walks all stored names and keeps the
 * objects the filter parser accepts.
 */
package mellano.uamsimpl.server.obj.storage.file;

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
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

abstract class FileObjectManager extends UamsAbstractModule {
    protected static final String PN_TRANSLATION_TABLE = "file.manager.namemap";
    protected static final String DEFAULT_TRANSLATION_TABLE = null;

    /**
     * Set by the subclass's init; the manager's methods lock on it, so it must not be replaced
     * while they run.
     */
    protected FileObjectStorage m_objects = null;
    protected SymbolTable m_symTable = null;
    protected FileFilterParser m_parser = null;

    protected UamsEnvironmentLoader env = null;

    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
        super.init(ctx, config);
        // Subclasses read system.properties from env, so they must call super.init before using
        // it.
        env = (UamsEnvironmentLoader) ctx.lookup("system.properties");
    
        String trans = config.getString(PN_TRANSLATION_TABLE, DEFAULT_TRANSLATION_TABLE);
        // The translation setting may be absent, in which case null is passed to HashSymbolTable.
        m_symTable = new HashSymbolTable(trans);
    }

    public void terminate() throws UamsOperationException
    {
        super.terminate();
        m_parser = null;
        env = null;
    }

    protected UamsService createService() throws UamsOperationException
    {
        return new MyObjectManager();
    }

    protected class MyObjectManager implements UamsObjectManager
    {
        public void addObject(Object cont, UamsObject obj)
        throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            activeCheck();
            // Verification runs outside the lock, so an invalid object fails before the storage is
            // touched.
            obj.verify(); // not nice
            synchronized (m_objects)
            {
                // The existence check and the write share one lock, so two adds of the same name
                // cannot both pass the check.
                if (m_objects.containsObject(obj.getName()))
                    throw new UamsDuplicationException("Object " + obj.getName() + " alredy exists.");
                m_objects.putObject(obj);
            }
        }

        public void removeObject(Object cont, String name)
        throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            activeCheck();
            synchronized (m_objects)
            {
                if (!m_objects.containsObject(name))
                    throw new UamsNotFoundException("Object " + name + " was not found.");
                m_objects.removeObject(name);
            }
        }

        public UamsObject getObject(Object cont, String name)
        throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            activeCheck();
            UamsObject ret;
            synchronized (m_objects) 
            {
                ret = m_objects.getObject(name);
                if (ret == null)
                    throw new UamsNotFoundException("Object " + name + " was not found.");
            }
            return ret;
        }

        public void setObject(Object cont, UamsObject obj)
        throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            activeCheck();
            obj.verify(); // not nice
            synchronized (m_objects)
            {
                String objName = obj.getName();
                // setObject only replaces an existing object; a new name has to go through
                // addObject.
                if (!m_objects.containsObject(objName))
                    throw new UamsNotFoundException("Object "+objName+" was not found.");
                m_objects.putObject(obj);
            }
        }

        public UamsEnumeration getObjects(Object cont, String filter, long maxCount)
        throws UamsNotActiveException, UamsException
        {
            activeCheck();
            // 0 means unlimited, as in the other stores
            if (maxCount == 0)
                maxCount = Long.MAX_VALUE;
            Vector ret = new Vector();
            synchronized (m_objects)
            {
            Vector vec = m_objects.getObjectsNames(filter, maxCount);

            // itemCount counts only accepted objects, so the limit caps the result, not the scan.
            // With maxCount 2 and names a, b, c where a fails the filter, b and c are returned. A
            // negative maxCount fails the loop test at once and gives an empty result.
            for (int itemCount=0; itemCount < maxCount && ! vec.isEmpty(); ){
                // take the object
                String name = (String) vec.firstElement();
                // Each candidate is loaded in full before the filter is applied.
                UamsObject obj = m_objects.getObject(name);
                // check if the object is OK
                if (m_parser.convert(filter, obj)){
                    ret.addElement(obj);
                    itemCount++;
                }
                vec.removeElementAt(0);
            }
            }

            return new UamsVectorEnumeration(ret);
        }

        public UamsEnumeration getNames(Object cont, String filter, long maxCount) throws UamsNotActiveException, UamsException
        {
            activeCheck();
            // the names of the objects that getObjects gives
            Vector vec = new Vector();
            // Names come from the filtered objects, so each listed object is still loaded in full.
            UamsEnumeration objs = getObjects(cont, filter, maxCount);
            while (objs.hasMore())
                vec.addElement(((UamsObject) objs.next()).getName());
            return new UamsVectorEnumeration(vec);
        }
    }
}
