package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;

import java.util.Enumeration;
import java.util.Vector;

/**
	The Role Adapter Class
	supports the following attribute query keys:
	 name the name  of the role.
	 role the roles included in the role, plus the role's own name.
	 property a property value of some given  name. The actual property name follows
	  after a word "property".
*/
public class  UamsRoleAccessAdapter implements	UamsObjectAccessAdapter {

	public static		final String  ROLE_PROPERTY_NAME         = "name";
	public static		final String ROLES_PROPERTY_NAME        = "role";
	public static 	final String PROPERTIES_PROPERTY_NAME  = "property";	
	
 	  															/**
 	  															 * Every branch returns a non-null enumeration. An
 	  															 * unknown key throws instead.
 	  															 */
 	  															public  Enumeration 
				getAttributeByName(UamsObject	obj, String	attrName)
    				throws	UamsException{

 			Enumeration result=null;
			// A non-role object fails here with ClassCastException.
			UamsRole  role	=(UamsRole)obj;
 			if (attrName.equals(ROLES_PROPERTY_NAME)){
					// Return vector of included roles and the role's own name
					Enumeration en = role.getRoles();
					Vector	vec = new Vector();
					while	(en.hasMoreElements()){
							vec.addElement(en.nextElement());
						}
					// The role's own name is always the last element, after the included roles.
					vec.addElement(role.getName());
					result	=	vec.elements();
				 }else if	(attrName.startsWith(PROPERTIES_PROPERTY_NAME)){
						// Return vector of 1 property value (if exists)
	 					Vector	vec = new	Vector(1,1);
	 					// One separator after "property" is dropped: "property.color" looks up "color".
	 					Object  value = role.getProperty(attrName.substring(PROPERTIES_PROPERTY_NAME.length()+1,attrName.length()));
						// A missing property gives an empty enumeration, not null.
						if	(value !=	null) vec.addElement(value);
						result	=	vec.elements();
						
				 }else if (attrName.equals(ROLE_PROPERTY_NAME)){
						// Return role_name
						Vector vec = new Vector(1,1);
						vec.addElement(role.getName());
						result	= vec.elements(); 
				 }else {
 					throw	new	UamsOperationException("Irrelevant query :: "+attrName+":: for adapted class "+role.getClass().getName() );
				}
			return	result;
		}
	}
