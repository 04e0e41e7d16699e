/*
 * Assigns each object class a numeric type id, counting up from 0, with the six built-in classes
 * first and then the entries from object.types in configured order. init reads the list and builds
 * the MyObjectType service, whose constructor fills the map at once, so getService returns null
 * before init or after terminate. getTypeId looks up one name, getTypes turns the map into an
 * array indexed by id, and getTypeCount reports the next free id.
 */
package mellano.uamsimpl.server.obj;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectType;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Unified Access Manager Object/Type classes.<br>
 * Maps the default and the configured object classes to numeric type ids.<br>
 **/

public class UamsObjectTypeModule extends UamsAbstractModule
	{
	public static final String PN_OBJECT_TYPES = "object.types";
	
	public static final String defaultClasses[] = 	{
												UamsUser.class.getName(),
												UamsRole.class.getName(),
												UamsNamespace.class.getName(),
												UamsResource.class.getName(),
												UamsPolicy.class.getName(),
												UamsCryptoKey.class.getName()
											};
											
	protected String[]  	 declaredClasses 	= null;
	
	private static boolean 		isInstance			= false;

	protected UamsService m_objectType = null;
	
public UamsObjectTypeModule() throws UamsSecurityException 
	{
	}

public UamsModuleDescriptor introduce()
	{
		return null;
	}
	
/**
 * Module Instance Name.
 */
public String getName()
	{
		return "object.type";
	}
	
public void init(UamsModuleManagmentContext mMgr, UamsConfigProperties cfg) throws UamsOperationException
	{
		// Stays null when object.types is absent, and the loop condition in MyObjectType.init then
		// skips the declared entries.
		declaredClasses = cfg.getStringArray(PN_OBJECT_TYPES, null);
		m_objectType = createService();
	}
	
protected UamsService createService() throws UamsOperationException
	{
		return new MyObjectType();
	}
	
	/**
	 * Terminate this module.
	 */
	public void terminate() throws UamsOperationException
		{
			m_objectType = null;
		}

public UamsService getService()
	{
		return m_objectType;
	}

protected class MyObjectType implements UamsObjectType
	{
	protected Hashtable map = null;
	/**
	 * Next id to hand out. Ids are taken only when a new key is stored, so this always equals the
	 * map size.
	 */
	protected int count		= 0;
	
	public MyObjectType() throws UamsOperationException
		{
		init();
		}
		
	protected void init() throws UamsOperationException
		{
			int i;
			String className = null;
			String pkg 		 = null; 
			int 	   ndx   = -1;
			
			map = new Hashtable();
					
			try 
				{
				for(i=0; i< defaultClasses.length; i++ ) 
					{
					className = defaultClasses[i];
					// Loads the class only to confirm that it exists. Any missing class aborts the
					// whole setup with a configuration exception naming the entry.
					Class.forName(className);
					Integer value = new Integer(count++);
					map.put(className, value);
					}
					
				for (i = 0; declaredClasses != null && i< declaredClasses.length; i++ ) 
					{					 
					className = declaredClasses[i].trim();
					 
					//
					// Remove the namespace before checking for the current class.
					//
					ndx = className.indexOf(':');
					// For "a.b.Doc:x" only "a.b.Doc" is loaded, but the full entry is used as the
					// map key. With a colon first or last, the whole entry is loaded as written.
					if(ndx > 0 && ndx < className.length()-1) pkg = className.substring(0, ndx);
					else pkg = className;
					
					//
					// Check if object is available.
					//
					Class.forName(pkg);
					
					// A repeated entry, including one that names a default class, keeps its first
					// id and does not advance count, so ids stay contiguous for getTypes.
					if(!map.containsKey(className)) {
						Integer value = new Integer(count++);
						map.put(className, value);
					}
					}
				} 
				catch(ClassNotFoundException cnfe) 
				{
					throw new UamsConfigurationException(UamsException.getNestedMessage("Class "+className+" was not found.", cnfe));
				}
		}

public int getTypeCount()
	{
		return count;
	}
	
public int getTypeId(String typeName) throws UamsNotFoundException
	{
		Integer id = (Integer)map.get(typeName);
		// Lookup is by exact key, so a namespaced entry must be requested with its suffix, as
		// trimmed from configuration.
		if(id == null) throw new UamsNotFoundException("Class "+typeName+" is not declared at UAMS configuration.");
		
		return id.intValue();
	}
	
public String[] getTypes() throws UamsException
	{
		// Lists each type name at the index of its id: default classes first, then the declared entries.
		String[] all = new String[count];
		for(Enumeration e = map.keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			all[((Integer)map.get(key)).intValue()] = key;
		}
		return all;
	}
	}
	
};
