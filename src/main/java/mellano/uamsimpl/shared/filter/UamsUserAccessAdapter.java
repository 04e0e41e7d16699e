/*
 * Resolves filter attribute names against a user. "name" gives the user name, "role" gives the
 * user's own role enumeration, "expiration" gives the expiration as a Long, and "property.x" gives
 * property x. All comparisons are case-sensitive, and scalars come wrapped in one-element
 * enumerations. Any other name throws UamsOperationException.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;

import java.util.Enumeration;
import java.util.Vector;

public class UamsUserAccessAdapter  implements	UamsObjectAccessAdapter {

	public static		final String ROLES_PROPERTY_NAME       = "role";
	public static 	final String PROPERTIES_PROPERTY_NAME =	"property";	
	public static		final	String USER_PROPERTY_NAME							= "name";		
	public static		final	String EXPIRATION_PROPERTY_NAME		= "expiration";		
									/**	Returns the named part of the user.
						*
						*	@throws UamsOperationException there is no	such object part or UAMS error.
			*/

	public	Enumeration
				getAttributeByName(UamsObject obj,	String attrName)
			throws	UamsException{

			Enumeration	result=null;
	 		UamsUser user	=	(UamsUser)obj;
			if	(attrName.equals(USER_PROPERTY_NAME)){
					// Return user_name
	 				Vector vec = new Vector(1,1);
					vec.addElement(user.getName());
					result = vec.elements();
			}else if	(attrName.equals(ROLES_PROPERTY_NAME)){
					// Return the user's roles
					result	= user.getRoles();
			}else if	(attrName.equals(EXPIRATION_PROPERTY_NAME)){
					// Return user expiration
					Long	val = new	Long(user.getExpiration());
					Vector vec = new Vector(1,1);
					vec.addElement(val);
					result = vec.elements();
			}else if	(attrName.startsWith(PROPERTIES_PROPERTY_NAME)){
					// Return vector of 1 property value (if exists)
	 				Vector vec = new Vector(1,1);
					// "property.dept" looks up "dept". A missing value gives an empty enumeration.
					Object	value	= user.getProperty(attrName.substring(PROPERTIES_PROPERTY_NAME.length()+1,attrName.length()));
					if	(value !=	null)	vec.addElement(value);
	 				result = vec.elements();
			}else{
					throw	new	UamsOperationException("Irrelevant query :: "+attrName+":: for adapted class "+user.getClass().getName() );
			}
					return result;
	 	}
	}
