/*
 * Resolves a textual attribute name against a session so filter code can query sessions uniformly.
 * Single values are wrapped in one-element enumerations, and role values come straight from the
 * session. Some names are matched exactly ("name", "sid", "uid", "clientHost", "accessHost", the
 * "property" prefix) and others ignoring case ("username", "role", "expiration", "idle",
 * "log_sid"). Any other name throws UamsOperationException.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Enumeration;
import java.util.Vector;

public class UamsSessionAccessAdapter implements UamsObjectAccessAdapter {
	public static final String OBJECT_NAME                = "name";
    public static final String ROLES_PROPERTY_NAME        = "role";
    public static final String PROPERTIES_PROPERTY_NAME   = "property";
    public static final String USER_PROPERTY_NAME         = "username";
 
    public UamsSessionAccessAdapter(){
	}
	public Enumeration
    getAttributeByName(UamsObject   obj, String attrName)
    throws UamsException{
		Enumeration   result=null;
        // Throws ClassCastException if the object is not a UamsSession.
        UamsSession session = (UamsSession)obj;
        // "name" and "sid" are aliases that both yield the session name.
        if ( attrName.equals(OBJECT_NAME)||attrName.equals("sid")){
            Vector vec = new Vector(1,1);
            vec.addElement(session.getName());
            result = vec.elements();
        }else if (attrName.equals("uid")||attrName.equalsIgnoreCase(USER_PROPERTY_NAME)){
            Vector vec = new Vector(1,1);
            vec.addElement(session.getUserName());		
            result =vec.elements();	
        }else if (attrName.equalsIgnoreCase(ROLES_PROPERTY_NAME)){
            result =session.getRoles();
		}else if (attrName.equalsIgnoreCase("expiration")){
			// Return session expiration	
			Long val = new Long(session.getExpiration());
            Vector vec = new Vector(1,1);
            vec.addElement(val);
            result = vec.elements();
        }else if (attrName.equalsIgnoreCase("idle")){
            // Return session idle time      
			Long val = new Long(session.getIdleTime());
            Vector vec = new Vector(1,1);
            vec.addElement(val);
            result = vec.elements();
        }else if (attrName.startsWith(PROPERTIES_PROPERTY_NAME)){
            // Return vector of 1 property value (if exists)
            Vector vec = new Vector(1,1);
            // One separator after "property" is dropped, so "property.color" looks up "color".
            // Bare "property" makes the start index exceed the length and throws
            // StringIndexOutOfBoundsException. An absent property yields an empty enumeration.
            Object value = session.getProperty(attrName.substring(PROPERTIES_PROPERTY_NAME.length()+1,attrName.length()));
            if (value!=null)vec.addElement(value);
            result = vec.elements();
        }else if (attrName.equals("clientHost")){
			// Unlike the generic property branch, a missing host becomes "" so the result always
			// has exactly one element. A non-String value fails the cast.
			String value = (String)session.getProperty("clientHost");
            if(value==null) value="";
            Vector vec = new Vector(1,1);
            vec.addElement(value);
            result = vec.elements();
        }else if (attrName.equals("accessHost")){
			String value = (String)session.getProperty("accessHost");
            if(value==null) value="";
            Vector vec = new Vector(1,1);
            vec.addElement(value);
            result = vec.elements();
        }else if (attrName.equalsIgnoreCase("log_sid")){
			Vector vec = new Vector(1,1);            
			// Session flag 4 set means logging is disabled
			if (session.getFlags(4L)){
				vec.addElement("DISABLED");
	        }else	vec.addElement("ENABLED");	
			// Always exactly one element, either "DISABLED" or "ENABLED".
			result = vec.elements();
         }else{
            throw   new UamsOperationException("Irrelevant query :: "+attrName+":: for adapted class "+session.getClass().getName() );
        }
        return  result;
    }
}
