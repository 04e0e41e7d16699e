/*
 * Turns a configured list of "type: class" entries into a table of object constructors indexed by
 * type id, then serves a factory that picks the constructor for a requested type. init must run
 * first: it looks up the type service, sizes the table from its type count, fills the table, and
 * only then creates the factory that getService returns. The factory forwards type queries to the
 * type service and builds objects through the table, trimming names and optionally passing the
 * result through a view. terminate clears the table, the type service and the factory.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectType;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * Default object factory module.
 * 
 * Module Parameters:
 * 
 * <br>
 * "object.type.service" (mandatory) - service name of UamsObjectType service
 * 	implementation;<br><br>
 * 
 * "object.constructor.services" (mandatory) - array of object constructor
 * 	declaration strings: "[object_type_name]: [fully_qualified_object_constructor_class_name]"
 *  
 */
public final class UamsObjectFactoryModule extends UamsAbstractModule {

	// ************************ Module Parameter Keys ***********************
	
	public static final String PN_OBJECT_CONSTRUCTORS = "object.constructor.services";
	
	// ************************ Internal Instance Control ********************
	
	private UamsObjectConstructor[] m_CtorMap = null;
	private static boolean isInstance = false;

	protected UamsObjectFactory myfactory = null;
	

    //***************************** UamsModule Implementation *********************************

	public static final String PN_OBJECT_TYPE_SERVICE = "object.type.service";

	/**
	 * Source of type names, ids and the type count; both the size of the constructor table and the
	 * factory's type queries depend on it.
	 */
	protected UamsObjectType m_objectType = null;
   
    public UamsObjectFactoryModule() throws UamsSecurityException{
    	}

    public UamsModuleDescriptor introduce (){
        return null;
    }

    public String getName(){
        return "object.factory";
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException{

        // A missing property passes a null name to the lookup; the check below fires only when the
        // lookup itself returns null.
        m_objectType = (UamsObjectType)context.lookup(properties.getString(PN_OBJECT_TYPE_SERVICE, null));
		if (m_objectType == null)
			throw new UamsConfigurationException("Failed to obtain object type service.");

        
        try {
        	// One slot per declared type, indexed by type id; a slot the configuration leaves
        	// unfilled stays null and makes newObject fail for that type.
        	m_CtorMap = new UamsObjectConstructor[m_objectType.getTypeCount()];
        } catch (UamsException x) {
        	throw new UamsOperationException(UamsException.getNestedMessage(x));
        }

		String[] ctors = properties.getStringArray(PN_OBJECT_CONSTRUCTORS, null);
		if (ctors == null)
			throw new UamsConfigurationException("Missing mandatory parameter: " + PN_OBJECT_CONSTRUCTORS);
		// Each entry splits at its first colon: "user : a.b.UserCtor" gives type "user" and class
		// "a.b.UserCtor" after trimming; a later entry for the same type replaces the earlier one.
		for (int i = 0; i < ctors.length; i++) {

			// reading the object constructor
			int p = ctors[i].indexOf(":");
			if (p == -1 || p >= ctors[i].length()) throw new UamsConfigurationException("Invalid object constructor configuration: " + ctors[i]);

			String type = ctors[i].substring(0, p).trim();
			String ctorClass = ctors[i].substring(p + 1, ctors[i].length()).trim();

			UamsObjectConstructor ctor;

			try {
				// The class needs an accessible no-argument constructor; any failure here,
				// including a class that does not implement UamsObjectConstructor, is rethrown as
				// UamsOperationException.
				ctor = (UamsObjectConstructor)Class.forName(ctorClass).newInstance();
				// Initializable constructors receive the whole module context and properties, not
				// a subset for their entry.
				if (ctor instanceof UamsInitializable) ((UamsInitializable)ctor).init(context, properties);
			} catch (Exception x) {
				throw new UamsOperationException(UamsException.getNestedMessage(x));
			}

			try {
				// A type name the type service does not know makes getTypeId throw, and that is
				// reported as a configuration error naming the type.
				m_CtorMap[m_objectType.getTypeId(type)] = ctor;
			} catch (UamsException x) {
				throw new UamsConfigurationException(UamsException.getNestedMessage("Object type " + type + " is not declared.", x));
			}
		}

		// Created last, so getService returns null until every entry has loaded without error.
		myfactory = new MyObjectFactory();

    }

    public void terminate()  throws UamsOperationException{
    	m_CtorMap = null;
    	m_objectType = null;
		myfactory = null;
    }

    public UamsService getService(){
        return myfactory;
    }


	//	***************************** My object factory

	/**
	 * Object Factory implementation
	 */
	protected class MyObjectFactory implements UamsObjectFactory {

		public int getTypeCount() throws UamsException {
			return m_objectType.getTypeCount();
		}

		public int getTypeId(String typeName) throws UamsNotFoundException, UamsException {
			return m_objectType.getTypeId(typeName);
		}


		public String[] getTypes() throws UamsException {
			return m_objectType.getTypes();
		}

		public UamsObject newObject(Object session, String name, int typeId) throws UamsIllegalArgumentException, UamsException {
			return newObject(session, name, (UamsObjectSpec)null, typeId, (UamsObjectView)null);
		}

		public UamsObject newObject(Object session, String name, int typeId, UamsObjectView view) throws UamsIllegalArgumentException, UamsException {
			return newObject(session, name, (UamsObjectSpec)null, typeId, view);
		}

		public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId) throws UamsIllegalArgumentException, UamsException {
			return newObject(session, name, spec, typeId, (UamsObjectView)null);
		}


		public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId, UamsObjectView view)
			throws UamsIllegalArgumentException, UamsException {

			try {
				// A typeId outside the table throws ArrayIndexOutOfBoundsException here, which is
				// reported below as an illegal type; an in-range type with no configured
				// constructor is an operation error.
				if (m_CtorMap[typeId] == null) {
					String[] types = getTypes();
					throw new UamsOperationException("Constructor class for object type " + types[typeId] + " is not defined.");
				}

				// When a view is given, the caller gets view.get of the built object rather than
				// the object itself.
				UamsObject rc = m_CtorMap[typeId].newObject(trimName(name), spec);
				return view == null ? rc : view.get(rc);
			} catch (ArrayIndexOutOfBoundsException x) {
				throw new UamsIllegalArgumentException(UamsException.getNestedMessage("Illegal object type.", x));
			}
		}

		private String trimName(String name) {
			// Null and empty names pass through unchanged, so the constructor decides how to
			// reject them; "  bob " becomes "bob".
			return (name == null || name.length() <= 0) ? name : name.trim();
		}

	}

}
