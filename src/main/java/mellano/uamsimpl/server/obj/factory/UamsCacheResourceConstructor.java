/*
 * Caches resource objects built from EJB resource specs in an LRU table keyed by the spec's id,
 * and hands every actual build to a delegate constructor whose class name comes from
 * configuration. init must run before newObject: it builds the table from the size and TTL
 * properties, then loads and instantiates the delegate and, if the delegate supports it,
 * initializes it with the same context and properties. Specs of any other type bypass the cache
 * and go straight to the delegate.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsEjbResourceSpec;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.UamsInitializable;

public class UamsCacheResourceConstructor implements UamsObjectConstructor, UamsInitializable {

	public final static String	PN_CACHE_SIZE				= "res.cache.size";	
	public final static String	PN_CACHE_TTL				= "res.cache.ttl";
	public final static String	PN_DELEGATE_CONSTRUCTOR		= "res.delegate.constructor";

	// Default values in case of some missing configuration
	public final static int		DEFAULT_CACHE_SIZE			= 2000;
	public final static int		DEFAULT_CACHE_TTL			= 900;
	
	protected LRUTable		m_cache                    = null;
	protected int             cacheSize;
	protected int             TTL;
	protected UamsObjectConstructor	delegator;

	public void init (UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {

	    TTL                  = props.getInt(PN_CACHE_TTL,  DEFAULT_CACHE_TTL);
		cacheSize            = props.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
	    m_cache              = new LRUTable(cacheSize, TTL);
	    
		String class_name = props.getString(PN_DELEGATE_CONSTRUCTOR, null);
		if (class_name == null) {
			throw new UamsConfigurationException(PN_DELEGATE_CONSTRUCTOR + " was not configured.");
		}
		try {
			// The delegate class needs a public no-argument constructor; a missing class, a failed
			// cast or a failing delegate init all land in the catch below and are rethrown as
			// UamsOperationException carrying the nested message.
			delegator = (UamsObjectConstructor)Class.forName(class_name).newInstance();
			if(delegator instanceof UamsInitializable){
				((UamsInitializable)delegator).init(context, props);
			}
		} catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	public UamsObject newObject (String objectName, UamsObjectSpec nameSpec   ) 
	                                      throws UamsIllegalArgumentException, UamsException 
    {
	   	if (nameSpec instanceof UamsEjbResourceSpec) {
	   	   // On a hit the stored instance is returned instead of a new one, so requests with the
	   	   // same id share one object until the table evicts or expires it.
	   	   Long id = new Long(((UamsEjbResourceSpec)nameSpec).getId());
	   	   CacheResult cr = m_cache.get(id);
	   	   if(cr == null) {
               UamsObject obj = delegator.newObject(objectName, nameSpec);
               // An id of -1 is built but never stored, so every such request reaches the
               // delegate.
               if(id.longValue() != -1)
                  m_cache.put(id,obj);
               return obj;
           } else
               return (UamsObject)cr.getObject();
		} else {
		  return delegator.newObject(objectName, nameSpec);
		}
	}
}
