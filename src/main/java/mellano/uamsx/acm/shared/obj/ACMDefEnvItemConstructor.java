/*
 * Builds an ACMEnvironmentItemImpl from a name and, when the spec is a UamsObjectHashtableSpec,
 * from that spec's entries. Description, connection name, host and port go into the item's
 * properties, application becomes the scope and type becomes the type. Any other spec, null
 * included, gives an item that carries only its name.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

public class ACMDefEnvItemConstructor implements UamsObjectConstructor {

	public static final String DESCRIPTION_KEY = "Description";
	public static final String APPLICATION_KEY = "Application";
	public static final String TYPE_KEY = "Type";
	public static final String CONNECTION_NAME_KEY = "ConnectionName";
	public static final String HOST_KEY = "Host";
	public static final String PORT_KEY = "Port";

    public ACMDefEnvItemConstructor() {
    }

    ///////////////////////////// INTERFACE UamsObjectConstructor ///////////////////////////////

    /**
     * Creates an ACMEnvironmentItemImpl object and records included 
     * attributes (name, description, type, scope, properties).
     */
    public UamsObject newObject(String objectName, UamsObjectSpec spec)
    	throws UamsIllegalArgumentException, UamsException {
    	
    	//verify params : objectName is mandatory
        if (objectName == null || objectName.trim().equals("")) {
            // Names that are empty after trimming, such as three spaces, are rejected as well as
            // null.
            throw new UamsIllegalArgumentException("Illegal environment item name.");
        }
        if (objectName == null || objectName.trim().equals("")) {
            throw new UamsIllegalArgumentException("Illegal user name.");
        }

        //construct
    	ACMEnvironmentItem obj = new ACMEnvironmentItemImpl(objectName);
    	 
        //init the object from spec
        if (spec instanceof UamsObjectHashtableSpec) {
            
            UamsObjectHashtableSpec hts = (UamsObjectHashtableSpec)spec;
            
            // init the properties
            UamsProperties props = obj.getProperties();
            // Creates the property map when the item has none, so the puts below have a target.
            if (props == null) {
            	props = new UamsProperties();
                obj.setProperties(props);
            }
            
			// Spec values are cast to String, so a non-String value under one of these keys throws
			// ClassCastException; absent keys are skipped.
			String envItemDescription = (String)hts.get(DESCRIPTION_KEY);
			if(envItemDescription!= null){
				props.put(DESCRIPTION_KEY,envItemDescription);
			}
			String envItemConnectionName = (String)hts.get(CONNECTION_NAME_KEY);
			if(envItemConnectionName != null){
				// Stored under different keys than in the spec: ConnectionName becomes key, Host
				// becomes host and Port becomes port, while Description keeps its name.
				props.put("key",envItemConnectionName);
			}
			String envItemHost = (String)hts.get(HOST_KEY);
			if(envItemHost != null){
				props.put("host",envItemHost);
			}
			String envItemPort = (String)hts.get(PORT_KEY);
			if(envItemPort != null){
				// The port stays text and is not checked as a number.
				props.put("port",envItemPort);
			}
			String application = (String)hts.get(APPLICATION_KEY);
			if(application != null){
				// Application is not stored as a property; it sets the scope, which stays null
				// when the key is absent, and the same holds for type.
				obj.setScope(application);
			}
			String envItemType = (String)hts.get(TYPE_KEY);
			if(envItemType != null){
				obj.setType(envItemType);
			}
        }

        return obj;
    }

}
