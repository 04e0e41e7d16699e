/*
 * Exposes two attributes of a UamsNamespace for filter evaluation, returning each as an
 * Enumeration: "name" yields the namespace name, and attributes starting with "property" yield the
 * named property. The object passed in must be a UamsNamespace, and any other attribute raises
 * UamsOperationException.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.obj.UamsNamespace;

import java.util.Enumeration;
import java.util.Vector;

public class UamsNamespaceAccessAdapter implements UamsObjectAccessAdapter
  	 {
		public static final String NAMESPACE_PROPERTY_NAME = "name";
		public static final String PROPERTIES_PROPERTY_NAME = "property";
  	    /**
  	     *  Returns the values of exported attribute by attribute name.
  	     * 
  	     *  @param object UamsObject object, which attribute to be accessed
  	     *  @param  attribute  attribute name
  	     *  @return           the attribute values
  	     *  @exception UamsException
  	     */
  	    public Enumeration getAttributeByName(UamsObject object, String attribute)
  	    throws UamsException
  	      {
  	    	Enumeration retVal = null;
  	        UamsNamespace namespace = (UamsNamespace)object;
  	    	
  	        if(attribute.startsWith(PROPERTIES_PROPERTY_NAME))
  	        {
  	        	Vector v = new Vector(1,1);
  	        	// The key starts one character after "property", skipping a separator, so
  	        	// "property.color" looks up "color"; a missing property gives an empty enumeration
  	        	// rather than null.
  	        	Object prop = namespace.getProperty(attribute.substring(PROPERTIES_PROPERTY_NAME.length()+1,attribute.length()));
  	        		
  	        	if (prop != null)
  	        		v.addElement(prop);
  	        	
  	        	retVal = v.elements();
  	        }
  	        else if(attribute.equals(NAMESPACE_PROPERTY_NAME) == true)
  	        {
  	        	Vector v = new Vector(1,1);
  	        	v.addElement(namespace.getName());
  	        	retVal = v.elements();
  	        }
  	        else
  	        {
  	        	throw new UamsOperationException("Irrelevant query :: " + attribute + ":: for adapted class " + namespace.getClass().getName());
  	        }
  	              
  	        return retVal;
  	        }
  	  }
