/*
 * Applies a hashtable spec to an ACM role. Roles are added from a "roles" array and a single
 * "role", and scope and a numeric type are set. Nested properties are merged, then the
 * SECURITY_ITEMS property is set, and every other spec entry is copied into the role's properties.
 * SECURITY_ITEMS comes from the spec's own entry when present. Otherwise it comes from the nested
 * map, where it may already be a properties object or text parsed by parseSecItems. Non-hashtable
 * specs return false.
 */
package mellano.uamsx.acm.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsx.acm.shared.obj.ACMRole;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ACMUamsDefRoleUpdator implements  UamsObjectCallbackHandler
  {

/**
 * Keys handled explicitly in update; the closing loop skips them so they are not copied as raw
 * properties.
 */
private static final Vector classAttributes = new Vector();
static
{
    classAttributes.addElement("roles");
    classAttributes.addElement("role");
    classAttributes.addElement("type");
    classAttributes.addElement("scope");
    classAttributes.addElement("SECURITY_ITEMS");
    classAttributes.addElement("properties");
    classAttributes.addElement("name");
}

  public boolean update(UamsObject uamsobject, UamsObjectSpec uamsobjectspec)
        throws UamsOperationException, UamsVerificationException
    {
  		
  		if(!(uamsobjectspec instanceof UamsObjectHashtableSpec))
  			return false;
  		ACMRole so = (ACMRole)uamsobject;
        UamsProperties uamsproperties = so.getProperties();
        if(uamsproperties == null){
            uamsproperties = new UamsProperties();
            so.setProperties(uamsproperties);
        }

  		UamsObjectHashtableSpec spec = (UamsObjectHashtableSpec)uamsobjectspec;
  		String[] value = (String[])spec.get("roles");
  		
  		   if(value != null)
           {
               for(int i = 0; i < value.length; i++)
                   so.addRole(value[i]);

          }
  		   
   		String value2 = (String)spec.get("role");
   		   if(value2 != null){
               so.addRole(value2);
              }
  		   value2 = (String)spec.get("scope");
		   if(value2 != null){
               so.setScope(value2);
              }
		   value2 = (String)spec.get("type");
		   if(value2 != null){
             // The type arrives as text; non-numeric text throws NumberFormatException out of
             // update, after the roles and scope have already been applied.
             so.setType(Integer.parseInt(value2));
          }

	   UamsProperties propertiesToAdd = so.getProperties();
	   if(propertiesToAdd == null){
           propertiesToAdd = new UamsProperties();
		   so.setProperties(propertiesToAdd);
	   }


       // From here propertiesToAdd holds the spec's nested map, which also serves as the fallback
       // source of SECURITY_ITEMS below.
       propertiesToAdd = (UamsProperties)spec.get("properties");
  		   if(propertiesToAdd != null)
  			   uamsproperties.putAll(propertiesToAdd);
		   // A top-level SECURITY_ITEMS entry takes precedence over one inside the nested map.
		   UamsProperties value4 = (UamsProperties)spec.get("SECURITY_ITEMS");
         if(value4 != null){
			   so.setProperty("SECURITY_ITEMS", value4);
		   }
		   else if(propertiesToAdd != null)
		   {
		       Object secItems = propertiesToAdd.get("SECURITY_ITEMS");
		       if(secItems != null){
               if(secItems instanceof UamsProperties){
                   so.setProperty("SECURITY_ITEMS", secItems);
               } else{  // text form: one key=value pair per line
                   so.setProperty("SECURITY_ITEMS", parseSecItems(secItems));

                }
		       }
		   }
  		   
  		   // Runs after everything above, so top-level entries override same-named nested
  		   // properties.
  		   if(spec.size() > 0)
           {
               Set keys = spec.keySet();
               for(Iterator iterator = keys.iterator(); iterator.hasNext();)
               {
                   String name = (String)iterator.next();
                   if(!classAttributes.contains(name)){
                       uamsproperties.put(name,spec.get(name));
                   }
                }
          }         	    
        return true;
    }

    private UamsProperties parseSecItems(Object  secItems)
    {
        UamsProperties secProps = new UamsProperties();
       // The input is split into lines, and each line is split on "=". Only lines with exactly two
       // parts are kept, with both sides trimmed. For example, "a = 1\nb=2=3\nc" yields {a=1}:
       // "b=2=3" has three parts and "c" has one, so both are dropped.
       String [] items = (secItems + "").split("\n");
       for (int i = 0; i < items.length; i++){
           String[] temp = items[i].split("=");
           if (temp.length == 2){
               secProps.put(temp[0].trim(),temp[1].trim());
           }
       }
        return secProps;
    }
  }
