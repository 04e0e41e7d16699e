/*
 * Merges a hashtable spec into a namespace's properties, creating the property set if the
 * namespace has none. An explicit properties map is merged first, then every other spec key is
 * copied as a property in its own right.
 */
package mellano.uamsimpl.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;

import java.util.Iterator;
import java.util.Vector;

public class UamsDefNamespaceUpdator implements UamsObjectCallbackHandler 
{
    /**
     * Spec keys that are not copied as loose properties; "name" is skipped without being applied
     * anywhere here.
     */
    private static final Vector classAttributes = new Vector();
    
    static
    {
        classAttributes.addElement("properties");
        classAttributes.addElement("name");
    }
    
    public boolean update(UamsObject o,UamsObjectSpec spec) 
        throws UamsOperationException, UamsVerificationException
    {
         // check that the spec is in the right type
         if(!(spec instanceof UamsObjectHashtableSpec)) { return false; }
         
         // get the object and hashtable spec
         UamsNamespace namespace = (UamsNamespace)o;
         
         // sync the properties
         UamsProperties props = namespace.getProperties();
         if(props == null) 
         {
             // Created and attached before any merge so that later puts always have a target.
             props = new UamsProperties(); 
             namespace.setProperties(props);
         }
        
         // update all the properties
         UamsObjectHashtableSpec ohspec = (UamsObjectHashtableSpec)spec;
         
         UamsProperties nrprops = (UamsProperties)ohspec.get("properties");
         
         if(nrprops != null)
         {
             // Existing keys are overwritten by the incoming values.
             props.putAll(nrprops);
         }
         
         // copy every non-class attribute into the properties
         if(ohspec.size() > 0)
         {
            String attName;
            
            for(Iterator e = ohspec.keySet().iterator(); e.hasNext();)
            {
                attName = (String)e.next();
                if (!classAttributes.contains(attName))
                {
                    // A spec key "owner", for example, becomes property "owner" with the same
                    // value; this runs after the merge, so it wins on a clash.
                    props.put(attName, ohspec.get(attName));
                }
            }
         }
            
         return true;
    }
}
