/*
 * Exposes attributes of users and roles as Enumerations for filter evaluation. The public method
 * checks the object's runtime type and casts it so that the overload for UamsUser or UamsRole
 * handles the lookup; any other UamsObject type raises UamsOperationException. Users answer
 * "user", "role", "expiration" and "property.<key>"; roles answer "role" and "property.<key>", and
 * unrecognised names raise UamsOperationException.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;

import java.util.Enumeration;
import java.util.Vector;

public class UamsObjectAccessAdapterImpl implements Cloneable, UamsObjectAccessAdapter
  	 {
    public static final String ROLES_PROPERTY_NAME = "role";
    public static final String PROPERTIES_PROPERTY_NAME = "property";
    public static final String USER_PROPERTY_NAME = "user";
    public static final String EXPIRATION_PROPERTY_NAME = "expiration";
  	    
    /**
     *  Returns a new object that is a copy of this object 
     *  @return  a clone of this instance.
     *  @see  java.lang.Cloneable
     */
    public Object clone() throws CloneNotSupportedException
    {
        // There are no instance fields, so the shallow copy from Object.clone is a complete copy.
        return super.clone();
    }
        
    /**
     *  Returns the values of exported attribute by attribute name.
     * 
     *  @param  object  object, which attribute to be accesses
     *  @param  attrName  attribute name
  	 *  @exception UamsException
  	 */
    public Enumeration getAttributeByName(UamsObject object, String attrName)
    throws UamsException
    {
        // The UamsUser check comes first, so an object that is both a user and a role is handled
        // as a user.
        if(object instanceof UamsUser)
            return getAttributeByName((UamsUser)object, attrName);
        else if(object instanceof UamsRole)
            return getAttributeByName((UamsRole)object, attrName);
        else
            throw new UamsOperationException("UamsObject class " + object.getClass().getName() + " is not supported by adaptor " + this.getClass().getName());
    }

    
    protected Enumeration getAttributeByName(UamsUser user, String attrName)
    throws UamsException
    {
        Enumeration retVal = null;
        
        if(attrName.equals(USER_PROPERTY_NAME) == true)
        {
            Vector v = new Vector(1,1);
            v.addElement(user.getName());
            retVal = v.elements();
        }
        else if(attrName.equals(ROLES_PROPERTY_NAME) == true)
        {
            // The role enumeration comes straight from the user rather than being gathered into a
            // Vector like the other attributes.
            retVal = user.getRoles();
        }
        else if(attrName.equals(EXPIRATION_PROPERTY_NAME) == true)
        {
            // user.getExpiration() return type is long. 
            Long expLong = new Long(user.getExpiration());
            // The long expiration is boxed and returned as the single element of the enumeration.
            Vector v = new Vector(1,1);
            v.addElement(expLong);
            retVal = v.elements();
        }
        else if(attrName.startsWith(PROPERTIES_PROPERTY_NAME))
        {
            Vector v = new Vector(1,1);
            // The key starts one character after "property", so "property.dept" looks up "dept";
            // an absent property yields an empty enumeration.
            Object prop = user.getProperty(attrName.substring(PROPERTIES_PROPERTY_NAME.length() + 1));
            if(prop != null)
                v.addElement(prop);
            retVal = v.elements();
        }
        else
        {
            throw new UamsOperationException("Irrelevant query :: " + attrName + ":: for adapted class " + user.getClass().getName());
        }
        
        return retVal;
    }
    
    protected Enumeration getAttributeByName(UamsRole role, String attrName)
    throws UamsException
    {
        Enumeration retVal = null;
    	
        if(attrName.equals(ROLES_PROPERTY_NAME) == true)
        {
            // For "role" a role reports the roles returned by getRoles followed by its own name as
            // the last element, so a filter on role matches the role itself as well as those
            // roles.
            Enumeration e = role.getRoles();
            Vector v = new Vector();
            
            while(e.hasMoreElements())
                v.addElement(e.nextElement());

            v.addElement(role.getName());
            retVal = v.elements();
        }
        else if(attrName.startsWith(PROPERTIES_PROPERTY_NAME))
        {
            Vector v = new Vector(1,1);
            // Same key rule as for users: the name after "property" and one separator character
            // selects the property.
            Object prop = role.getProperty(attrName.substring(PROPERTIES_PROPERTY_NAME.length() + 1,attrName.length()));
            if(prop != null)
                v.addElement(prop);
            retVal = v.elements();
        }
        else
        {
            throw new UamsOperationException("Irrelevant query :: " + attrName + ":: for adapted class " + role.getClass().getName());
        }

        return retVal;
     }
  	  }
