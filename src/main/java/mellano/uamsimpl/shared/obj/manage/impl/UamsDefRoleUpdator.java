/*
 * Merges a hashtable spec into a role. A single role name and an array of role names are added to
 * the role, then explicit properties are merged and all remaining spec keys are copied as
 * properties, creating the property set if needed.
 */
package mellano.uamsimpl.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;

import java.util.Iterator;
import java.util.Vector;

public class UamsDefRoleUpdator implements UamsObjectCallbackHandler 
{
    /**
     * Keys handled by update directly and so kept out of the loose property copy.
     */
    private static final Vector classAttributes = new Vector();
    
    static
    {
        classAttributes.addElement("role");
        classAttributes.addElement("roles");
        classAttributes.addElement("name");
        classAttributes.addElement("properties");
    }
    
    public boolean update(UamsObject o,UamsObjectSpec spec) 
        throws UamsOperationException, UamsVerificationException
    {
         // check that the spec is in the right type
         if(!(spec instanceof UamsObjectHashtableSpec)) { return false; }
         
         // get the object and hashtable spec
         UamsRole role = (UamsRole)o;
         
         // sync the properties
         UamsProperties props = role.getProperties();
         if(props == null) 
         {
             props = new UamsProperties(); 
             role.setProperties(props);
         }

         // update all the properties
         UamsObjectHashtableSpec ohspec = (UamsObjectHashtableSpec)spec;
         
         // update all roles that are specified in the role list
         String nrrole = (String)ohspec.get("role");
         if(nrrole != null)
         {
             // The single role is added as given, without trimming.
             role.addRole(nrrole);
         }

         // Must be a String array; other types fail with ClassCastException.
         String[] nrroles = (String[])ohspec.get("roles");
         if(nrroles != null)
         {
            for(int p=0; p<nrroles.length; p++)
            {
                // Each array entry is trimmed, so " admin " is added as "admin"; a null entry
                // throws NullPointerException.
                role.addRole(nrroles[p].trim());
            }
         }        

         // update all the properties
         UamsProperties nrprops = (UamsProperties)ohspec.get("properties");
         if(nrprops != null)
         {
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
                    // Copied after the merge, so a loose key overwrites the same key from the
                    // properties map.
                    props.put(attName, ohspec.get(attName));
                }
            }
         }
            
         return true;
    }
}
