package mellano.uamsx.acm.server.obj.startup;

import mellano.acmarch.boh.api.BusinessEntity;
import mellano.acmarch.boh.api.BusinessOrgHierarchy;
import mellano.acmarch.exceptions.ACMException;
import mellano.acmarch.exceptions.ArchException;
import mellano.acmarch.exceptions.ArchValidateException;
import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.rmi.RemoteException;
import java.sql.Connection;

/**
 * This class is used as a startup call back for the UamsModule that uses
 * BOH in order to add/update UAMS namespaces that match the BOH tree nodes.
 */
public class UamsBohStartup implements UamsStartupCallback
{
    /**
     * name of the JDBC Pool property.
     */
    public static final String PN_JDBC_POOL = "jdbc.pool.service";

    /**
     * name of the BOH table name property.
     */
    public static final String PN_BOH_TABLE_NAME = "boh.table.name";
    
    /**
     * name of the BOH root namespace name.
     */
    public static final String PN_ROOT_NS_NAME = "boh.root.ns.name";
    
    /**
     * name of the External Namespaces array property.
     */
    public static final String PN_EXTERNAL_NAMESPACES = "external.namespaces";
    
    /**
     * the default delimiter for concatenating namespace names to an Uams name.
     */
    public static final String UAMS_NS_DESCRIPTION_DELIMITER = "/";
    
    /**
     * uams namespace class name.
     */
    public static final String UAMS_NS_NAME = "mellano.uams.obj.UamsNamespace";
    
    /**
     * reference to the UamsDataManager service.
     */
    protected UamsDataManager dataManager;
    
    /**
     * reference to the UamsObjectFactory service.
     */
    protected UamsObjectFactory factory;
    
     /**
     * reference to the JDBCObjectPool service.
     */
    protected JDBCObjectPool pool;
    
    /**
     * reference to the UamsObjectNameHelper serice.
     */
    protected UamsObjectNameHelper nameHelper;
    
    /**
     * The reference to the table name.
     */
    protected String dbTableName; 
    
    /**
     * The reference to the root namespace name.
     */
    protected String rootNsName; 
    
    /**
     * reference to namespace implementation name.
     */
    protected String namespaceClassName;
    
    /**
     * object designtaor.
     */
    protected int nsType;
    
    /**
     * an implementation of UamsObjectHashtableSpec.
     */
    protected UamsObjectHashtableSpec hashspec = null;
    
    /**
     * the caller for this callback.
     */
    protected String caller = null;
    
    /**
     * The external namespaces (namespaces that are not to be validated according to BOH)
     */
    protected String[] external_namespaces = null;
    
    /**
     * Constructor.
     */
    public UamsBohStartup()
    {
        super();
    }
    
    /**
     * callback from the UAMS startup procedure.
     * @param moduleProps module properties repository.
     * @param configProps configuration properties repository.
     * @exception UamsOperationException -  
     * @exception UamsSecurityException -  
     */
    @Override
    public void onStartup(UamsProperties moduleProps, UamsConfigProperties configProps) 
        throws UamsOperationException, UamsSecurityException 
    {
        //check UamsDataManager
        dataManager = (UamsDataManager)moduleProps.get("UamsDataManager");
        // Every service below is required. A missing one stops startup with 1400004 naming its
        // key, before the BOH is read.
        if (dataManager == null)
        {
            UamsOperationException ex = new UamsOperationException(1400004, new String[] {"UamsDataManager"});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
            throw ex;
        }
        
        //check UamsObjectFactory
        factory = (UamsObjectFactory)moduleProps.get("UamsObjectFactory");
        if (factory == null)
        {
            UamsOperationException ex = new UamsOperationException(1400004, new String[] {"UamsObjectFactory"});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
            throw ex;
        }
       
        //check jdbc pool
        pool = (JDBCObjectPool)moduleProps.get(PN_JDBC_POOL);
        if (pool == null)
        {
            UamsOperationException ex = new UamsOperationException(1400004, new String[] {PN_JDBC_POOL});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
            throw ex;
        }
        
        //check UamsObjectNameHelper
        nameHelper = (UamsObjectNameHelper)moduleProps.get("UamsObjectNameHelper");
        if (nameHelper == null)
        {
            UamsOperationException ex = new UamsOperationException(1400004, new String[] {"UamsObjectNameHelper"});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
            throw ex;
        }
        
        //check table name
        dbTableName = configProps.getString(PN_BOH_TABLE_NAME, null);
        // Neither the table name nor the root name has a default. If either is absent, startup
        // fails with 1400003.
        if (dbTableName == null)
        {
            UamsConfigurationException ex = new UamsConfigurationException(1400003, new String[] {PN_BOH_TABLE_NAME});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
            throw ex;
        }  
        
        //check root name
        rootNsName = configProps.getString(PN_ROOT_NS_NAME, null);
        if (rootNsName == null)
        {
            UamsConfigurationException ex = new UamsConfigurationException(1400003, new String[] {PN_ROOT_NS_NAME});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
            throw ex;
        }
        
        //get external namespaces
        external_namespaces = configProps.getStringArray(PN_EXTERNAL_NAMESPACES, null);

        
        // The namespace type id must be resolved before validate(), because both the store query
        // and namespace creation use nsType.
        namespaceClassName = UAMS_NS_NAME;
        nsType = -1;
        try
        {
            nsType = factory.getTypeId(namespaceClassName);
        }
        catch (UamsException ex)
        {
            throw new UamsOperationException(1400002, new String[] {this.getClass().getName()} , ex);
        }
        
        
        validate();
    }
    
    /**
     * validate the namespace tree according to the boh.
     * <ul>
     * <li> verify that the boh root matches the root namespace name.
     * <li> verify that all namespaces match the boh.
     * <li> verify that the namespace tree completely matches the boh.
     * </ul>
     * @exception UamsOperationException a nested UamsException or an inconcistancy in the BOH.
     */
    protected void validate() throws UamsOperationException
    {
        int i = 0;
        
        //check root name
        BusinessOrgHierarchy boh = getBoh();
        BusinessEntity root = boh.getRoot();
        // The root id, written in decimal, must equal the configured root name. For example, root
        // id 1 requires boh.root.ns.name "1". That matches the name bohToNsName gives a root-only
        // path.
        String id = new Integer(root.getId()).toString();
        
        //extensive check on root-namespace conceptual integrity 
        if (!rootNsName.equals(id))
        {
            UamsOperationException ex = new UamsOperationException(1400005, new String[] {id , rootNsName});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
            throw ex;
        }
        
        //get all namespaces from store
        UamsEnumeration nses = null;
        try
        {
            nses = dataManager.getNames(null, null, 0L, nsType);
        }
        catch(UamsException ex)
        {
            throw new UamsOperationException(1400006, ex);
        }
            
        // Every stored namespace is checked before updateNsTree writes anything, so an
        // inconsistent namespace aborts startup with nothing added or changed.
        try
        {
            //check that all namespaces match boh
            while (nses.hasMore())
            {
                String ons = (String)nses.next();
                // External namespaces skip both checks. They are also never touched later, since
                // updateNsTree only writes names built from the BOH.
                if ( checkExternalNamespace(ons) ){
                    continue;
                }
                String objectName = nameHelper.getObjectName(ons);
                // The id check runs first and rejects non-numeric object names with 1400012, so
                // the Integer conversion two checks below cannot fail on format.
                if (!isNameInBOH(boh, objectName))
                {
                    UamsOperationException ex = new UamsOperationException(1400007, new String[] {objectName});
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
                    throw ex;
                }
                // A known leaf id is not enough. The whole stored name must equal the name rebuilt
                // from the BOH path, so a node that now sits under another parent fails here.
                if (!isFullnameInBoh(boh, ons, new Integer(objectName)))
                {
                    UamsOperationException ex = new UamsOperationException(1400007, new String[] {ons});
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex);
                    throw ex;
                }
            }
        }
        catch (UamsOperationException ex)
        {
            // Operation exceptions thrown in the loop pass through unchanged, ahead of the generic
            // 1400008 wrapping below.
            throw ex;
        }
        catch (UamsException ex)
        {
            throw new UamsOperationException(1400008, ex);
        }
        
        //check BOH covers the entire namespace tree
        updateNsTree(boh);
    }
    
    /**
     * return true is the argumenetd namespace is to be excluded from BOH consistency check.
     * @param ns the namespace name.
     * @return true is the argumenetd namespace is to be excluded from BOH consistency check.
     */
    protected boolean checkExternalNamespace(String ns){
        // A null list means nothing is excluded. Matching is exact and case-sensitive against the
        // full namespace name.
        if (external_namespaces == null){
            return false;
        }
        for(int i=0 ; i<external_namespaces.length ; i++){
            if(ns.equals(external_namespaces[i])){
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * return a new BOH instance.
     * @return a new BOH instance.
     * @exception UamsOperationException boh is not configured.
     */
    protected BusinessOrgHierarchy getBoh() throws UamsOperationException
    {
        Connection con = null;
        try
        {
            con = pool.getConnection();
        }
        catch (RemoteException ex)
        {
            UamsOperationException ex2 = new UamsOperationException(1400009, ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex2);
            throw ex2;
        }
        try
        {
            // init must run before getInstance so that the returned hierarchy reflects dbTableName
            // read through this connection.
            BusinessOrgHierarchy.init(con, dbTableName);
            return BusinessOrgHierarchy.getInstance();
        }
        catch (ArchException ex1)
        {
            UamsOperationException ex2 =  new UamsOperationException(1400010, ex1);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex2);
            throw ex2;
        }
    }
    
    /**
     * return true if the argument name is the full representation of an existing namespace.
     * @param boh the business organization hierarchy.
     * @param fullname the full namespace name.
     * @param id the object name part (i.e. id) of the namespace name.
     * @return flag indication whether the namespace belongs to the namespace tree.
     * @exception UamsOperationException - An internal Error has occurred.
     */
    protected boolean isFullnameInBoh(BusinessOrgHierarchy boh, String fullname, int id) throws UamsOperationException
    {
        BusinessEntity[] path = null;
        try
        {
            // The path starts at id and ends at the root. bohToNsName depends on that order.
            path = boh.getPathToRoot(id);
        }
        catch (ACMException ex1)
        {
            UamsOperationException ex2 =  new UamsOperationException(1400011, new String[] {Integer.toString(id)}, ex1);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex2);
            throw ex2;
        }
        
        //compose namespace name
        String nsName = bohToNsName(path);
        return fullname.equals(nsName);
    }
    
    /**
     * return true if the argument name is an existing namespace.
     * @param boh the business organization hierarchy.
     * @param objectName the object name part (i.e. id) of the namespace name.
     * @return flag indication whether the namespace belongs to the namespace tree.
     * @exception UamsOperationException - id isnt number or id isnt matched in boh.
     */
    protected boolean isNameInBOH(BusinessOrgHierarchy boh, String objectName) throws UamsOperationException
    {
        int id = -1;
        try
        {
            // Object names must be decimal integers, since BOH ids are ints. Anything else fails
            // with 1400012.
            id = new Integer(objectName).intValue();
        }
        catch (NumberFormatException ex)
        {
            UamsOperationException ex2 =  new UamsOperationException(1400012, new String[] {objectName});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex2);
            throw ex2;
        }
        BusinessEntity[] sub = null;
        try
        {
            sub = boh.getSubTree(id);
        }
        catch (ArchValidateException ex1)
        {
            UamsOperationException ex2 =  new UamsOperationException(1400013, new String[] {Integer.toString(id)}, ex1);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex2);
            throw ex2;
        }
       
        // An id the hierarchy returns no subtree for counts as absent, and the caller turns that
        // into 1400007.
        return (sub != null);
    }
    
    /**
     * update namspace store tree to match boh.
     * The store may be initially empty or may contain a sub-tree or the entire.
     * @param boh the business organization hierarchy.
     * @exception UamsOperationException - a nested exception.
     */
    protected void updateNsTree(BusinessOrgHierarchy boh) throws UamsOperationException
    {
        BusinessEntity root = boh.getRoot();
        BusinessEntity[] path = null;
        BusinessEntity[] sub = null;
        try
        {
            // Each entity in the root's subtree gets a namespace. Missing ones are created and
            // existing ones have their description rewritten. Nothing is removed here.
            sub = boh.getSubTree(root.getId());
            path = null;
        }
        catch (ArchValidateException ex)
        {
            UamsOperationException ex2 = new UamsOperationException(1400014, ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex2);
            throw ex2;
        }
        
        for (int i=0 ; i<sub.length ; i++)
        {
            BusinessEntity is = sub[i];
            
            try
            {
                path = boh.getPathToRoot(is.getId());
            }
            catch (ACMException ex1)
            {
                UamsOperationException ex2 =  new UamsOperationException(1400011, new String[] {Integer.toString(is.getId())}, ex1);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex2);
                throw ex2;
            }
            //compose namespace name
            String nsName = bohToNsName(path);
            String nsDescription = getNamespaceDescription(path);
            
            //check if existing namesapce
            UamsNamespace ns = null;
            try
            {
                ns =  (UamsNamespace)dataManager.getObject(caller, nsName, nsType);
            }
            catch (UamsNotFoundException ex)
            {
                ns = null;
            }
            catch (UamsException ex)
            {
                throw new UamsOperationException(1400015, new String[] {nsName} , ex);
            }
            
            //create new
            if (ns == null)
            {
                try
                {
                    ns = (UamsNamespace)factory.newObject(caller, nsName, hashspec, nsType);
                    // The description is set before addObject so that it is stored together with
                    // the new namespace.
                    ns.setProperty("description", nsDescription);
                    dataManager.addObject(caller, ns, nsType);
                }
                catch (UamsException ex)
                {
                    throw new UamsOperationException(1400016, new String[] {nsName} , ex);
                }
            }
            //update description
            else
            {
                try
                {
                    // The description is rewritten on every startup, so a renamed BOH entity
                    // updates its namespace.
                    ns.setProperty("description", nsDescription);
                    dataManager.setObject(caller , ns, nsType);
                }
                catch (UamsException ex)
                {
                    throw new UamsOperationException(1400016, new String[] {nsName} , ex);
                }    
            }
        }
    }
    
    /**
     * compose a namespace name for the argunated boh path.
     * @param path a list of BusinessEntity from, starting with a leaf-node and ending with the root node.
     * @return the namespace name relevant to the boh path.
     */
    protected String bohToNsName(BusinessEntity[] path)
    {
        int leafId = -1;
        // A single-entry path is the root itself, so its name is just the id.
        if (path.length == 1)
        {
            int id = path[0].getId();
            return (new Integer(id)).toString();
        }
        
        // Ancestor ids run from the root down to path[1], joined by '.', then the helper's
        // delimiter, then the leaf id. For ids leaf 7, parent 3, root 1 this gives "1.3", the
        // delimiter, then "7". For ids [3, 1] it gives "1", the delimiter, "3".
        StringBuffer buff = new StringBuffer();
        int i = path.length-1;
        while (i > 1)
        {
            int id= path[i].getId();
            buff.append((new Integer(id)).toString());
            buff.append('.');
            i--;
        }
        int id = path[i].getId();
        buff.append((new Integer(id)).toString());
        buff.append(nameHelper.getNamespaceNameDelimiter(null));
        int id0 = path[0].getId();
        buff.append((new Integer(id0)).toString());
        
        return buff.toString();
    }
    
    /**
     * compose a namespace description for the argunated boh path.
     * @param path a list of BusinessEntity from, starting with a leaf-node and ending with the root node.
     * @return the namespace description relevant to the boh path.
     */
    protected String getNamespaceDescription(BusinessEntity[] path)
    {
        // The root's description is its own name.
        if (path.length == 1)
        {
            return path[0].getName();
        }
        
        // Names run from the root down to the leaf, joined by "/". For example, path names East,
        // Sales, Corp (leaf first) give "Corp/Sales/East".
        StringBuffer buff = new StringBuffer();
        int i = path.length-1;
        while (i > 0)
        {
            String name = path[i].getName();
            buff.append(name);
            buff.append(UAMS_NS_DESCRIPTION_DELIMITER);
            i--;
        }
        buff.append(path[0].getName());
        
        return buff.toString();
    }
}
