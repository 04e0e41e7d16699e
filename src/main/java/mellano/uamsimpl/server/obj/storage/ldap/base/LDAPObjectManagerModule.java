/*
 * Provides a UamsObjectManager service that hands every object storage call to a pluggable
 * LDAPObjectSchemaLink. init loads the link class by name, initializes it with the module's own
 * context and configuration, and only then creates the inner manager that getService returns. Each
 * manager method traces the call, runs activeCheck, and passes the caller's connection object to
 * the link unchanged. The enumeration methods limit the size of every request to MAX_OBJ_ENUM.
 */
package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionPool;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

/**
 * LDAPObjectManagerModule
 * LDAP storage manager for the UAMS objects. 
 * Allows to use any schema implementation for mapping UAMS objects to LDAP schema
 */

public class LDAPObjectManagerModule extends UamsAbstractModule {

    /* ------------------------------------------------------------------------------
     * Service and Module configuration properties
     */
    
    /**
     * Schema link class implementation
     * must of type <code>LDAPObjectSchemaLink</code>
     */
    protected static final String PN_LDAP_SCHEMA_LINK_CLASS = "schema.link.class";
    /**
     * Used when schema.link.class is not configured. The named class must have a public
     * no-argument constructor and implement LDAPObjectSchemaLink.
     */
    protected static final String DEFAULT_LDAP_SCHEMA_LINK_CLASS =
        "";
    
    /**
     * Any requested limit outside the range 1 to 512 is replaced by 512 in getObjects and
     * getNames.
     */
    protected static final int MAX_OBJ_ENUM = 512; // to limit the number of objects in a single retrieve
    
    /* ------------------------------------------------------------------------------
     * Internal members
     */
    protected UamsService m_manager = null;
    /**
     * All storage work goes through this link; the manager reads the field on every call rather
     * than keeping its own copy.
     */
    protected LDAPObjectSchemaLink m_schemaLink = null;
    protected LDAPConnectionPool m_readPool = null; // Read connections pool
    protected LDAPConnectionPool m_writePool = null; // Writable connections pool

    /* ------------------------------------------------------------------------------
     * Module implementation
     */
    public LDAPObjectManagerModule() {
    }

    /** 
     * Module introduction.
     * @return null, no introduction is provided
     */
    public UamsModuleDescriptor introduce() {
         
         return null;
    }
    
    public void init(  UamsModuleManagmentContext mgmtContext,
                                 UamsConfigProperties cfg )
                                    throws UamsOperationException {
        
        /* initializing schema link */
        String schemaLinkClass =
            cfg.getString( PN_LDAP_SCHEMA_LINK_CLASS, DEFAULT_LDAP_SCHEMA_LINK_CLASS ); 
        if (schemaLinkClass == null)
            throw new UamsConfigurationException( "LDAP Object schema link not configured." );           
               
        // Load the schema link class
        try {
            // A missing class, a failed cast or a failed constructor are all caught here and
            // rethrown as a configuration error that carries the nested message.
            m_schemaLink = (LDAPObjectSchemaLink) Class.forName( schemaLinkClass ).newInstance();
        } catch (Exception e) {
            throw new UamsConfigurationException(UamsException.getNestedMessage("Failed to intialialize LDAP schema link object",e));
        }

        // The link is initialized before the manager exists, so getService never returns a manager
        // backed by an uninitialized link.
        m_schemaLink.init( mgmtContext, cfg );
        
        m_manager = this.new MyObjectManager();

    }
    /**
     * terminate only drops references; it closes no connections itself.
     */
    public void terminate()
                    throws UamsOperationException {

        m_readPool = null;
        m_writePool = null;           
        m_schemaLink = null;
        m_manager = null;
    }
    /** Returns the service this module implements or introduces */
    public UamsService getService() { return m_manager; }

    /** 
     * Schema link based manager implementation.     
     */
    protected class MyObjectManager implements UamsObjectManager {
        
        public void addObject(   Object connection,
                                            UamsObject obj )
                                                throws UamsException {
                                                    
            Tracer.TRACE(this,"addObject",obj);
            // activeCheck runs before anything else; verify is called only by addObject and
            // setObject, before the object reaches the link.
            activeCheck();
            obj.verify();

            m_schemaLink.addObject(connection,obj);
        }
        public void removeObject( Object connection,
                                                String objectName ) 
                                                    throws UamsException {
                                            
            Tracer.TRACE(this,"removeObject",objectName);
            activeCheck();
                      
            m_schemaLink.removeObject( connection,objectName );
        }

        public UamsObject getObject(    Object connection,
                                                    String objectName )
                                                        throws UamsException {
        
            Tracer.TRACE(this,"getObject",objectName); 
            activeCheck();
          
            return (UamsObject)m_schemaLink.getObject( connection,objectName );
        }

        public void setObject(   Object connection,
                                            UamsObject obj )
                                                throws UamsException {
                                                    
            Tracer.TRACE(this,"setObject",obj);
            activeCheck();
            obj.verify();
            
            m_schemaLink.setObject(connection, obj);
        }

        public UamsEnumeration getObjects( Object connection ) 
                                                throws UamsException {

            // The overloads without a filter pass null as the filter, so the link's enumObjects
            // and getObjectsNames must accept a null filter.
            return getObjects( connection, null, MAX_OBJ_ENUM );
        }
        public UamsEnumeration getObjects( Object connection,
                                                long limitedTo ) 
                                                    throws UamsException {

            return getObjects( connection, null, limitedTo );
        }
        public UamsEnumeration getObjects( Object connection,
                                                String filter,
                                                long limitedTo ) 
                                                    throws UamsException
 {
            Tracer.TRACE(this,"getObjects","");
            activeCheck();
            
            // Examples: a limit of 0 becomes 512, a limit of 1000 becomes 512, and a limit of 100
            // stays 100.
            if (limitedTo < 1L || limitedTo > MAX_OBJ_ENUM ) limitedTo = MAX_OBJ_ENUM; 
                       
            // The link's result is wrapped in a UamsSerializableEnumeration, whereas getNames
            // returns the link's enumeration without wrapping it.
            return new mellano.uamsimpl.shared.utils.UamsSerializableEnumeration(
                        m_schemaLink.enumObjects( connection,filter, limitedTo ));
        }

        public UamsEnumeration getNames( Object connection ) 
                                                throws UamsException {

            return getNames( connection, null, MAX_OBJ_ENUM );
        }
        public UamsEnumeration getNames( Object connection,
                                                long limitedTo ) 
                                                    throws UamsException {

            return getNames( connection, null, limitedTo );
        }
        public UamsEnumeration getNames( Object connection,
                                               String filter,
                                                long limitedTo ) 
                                                    throws UamsException {
            Tracer.TRACE(this,"getNames","");
            activeCheck();
                        
            if (limitedTo < 1L || limitedTo > MAX_OBJ_ENUM ) limitedTo = MAX_OBJ_ENUM; 
            return m_schemaLink.getObjectsNames( connection, filter, limitedTo );
        }     
    }
}
