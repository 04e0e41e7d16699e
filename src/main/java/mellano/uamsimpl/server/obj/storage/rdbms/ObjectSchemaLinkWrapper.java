/*
 * Adapts an ObjectSchemaLink, whose class name comes from configuration, to the
 * ExtObjectSchemaLink interface by dropping the context argument on each call. init must run
 * first: it loads and instantiates the delegate by reflection. The object operations and
 * enumObjects then forward the same connection and arguments to it. getObjectsNames does not reach
 * the delegate.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.rdbms.ObjectSchemaLink;

import java.sql.Connection;
import java.util.Vector;

public class ObjectSchemaLinkWrapper implements ExtObjectSchemaLink {

	/** String name of schema in the configuration */
	public static final String PN_DELEGATE_SCHEMA	= "delegate.schema";

	/** Delegate instance */
	protected ObjectSchemaLink delegateSchema = null;
	
	/**
	 * Instantiates the configured delegate schema class
	 */
	public void init(UamsModuleManagmentContext mgmt, UamsConfigProperties props) throws UamsOperationException {
		// A missing key fails here with a configuration error instead of later at first use.
		String schemaClassName = props.getString(PN_DELEGATE_SCHEMA, null);
		if (schemaClassName == null)
			throw new UamsConfigurationException("Not configured: " + PN_DELEGATE_SCHEMA);
		
		try {
			// The named class needs a public no-argument constructor; a missing class, a failing
			// constructor or a class that is not an ObjectSchemaLink all end in the catch below.
			delegateSchema = (ObjectSchemaLink) Class.forName(schemaClassName).newInstance();
		}
		catch (Exception ex) {
			// Every reflection failure is rethrown as an operation error carrying the nested
			// message, and delegateSchema stays null.
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
	}

	
	//-----------------------------------------------------------------------------//
	// Object operations
	//-----------------------------------------------------------------------------//
	
    public void addObject(Object context, Connection connection, UamsObject obj, int opt) throws UamsException { 
    	// The context is ignored here and in each forwarding method below; calling any of them
    	// before a successful init dereferences a null delegate.
    	delegateSchema.addObject(connection, obj, opt);
        //No caching
    }

    public Object getObject(Object context, Connection connection, String path)	throws UamsException {
    	return delegateSchema.getObject(connection, path);
        //No caching
    }

    public void setObject(Object context, Connection connection, UamsObject obj) throws UamsException {
		delegateSchema.setObject(connection, obj);
	}
	
    public void deleteObject(Object context, Connection connection, String path) throws UamsException {
    	delegateSchema.deleteObject(connection, path);
    }

    //-----------------------------------------------------------------------------//
    // Object enumerations
    //-----------------------------------------------------------------------------//
    
    public UamsEnumeration enumObjects(Object context, Connection connection, String path, long limit) throws UamsException {
    	return delegateSchema.enumObjects(connection, path, limit);
    }
    
    public Vector getObjectsNames(Object context, Connection connection, String path, long limit) throws UamsException {
        // Throws on every call, whatever the path or limit.
        throw new UamsNotImplementedException("Get Objects Names does not supported.");
    }
}
