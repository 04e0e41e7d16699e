/*
 * Applies a hashtable spec to an ACM environment. A nested properties map is merged first, then
 * description, multi-session and time-restriction values are stored under fixed property names.
 * Numbered environment items are added next, and every remaining spec entry is copied into the
 * properties. Non-hashtable specs return false and leave the environment untouched.
 */
package mellano.uamsx.acm.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMUamsDefEnvironmentConstructor;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ACMUamsDefEnvironmentUpdator implements
        UamsObjectCallbackHandler
{
    /**
     * Spec keys consumed explicitly; the final loop skips these and any key starting with the item
     * prefix.
     */
    private static final Vector classAttributes = new Vector();
    static
    {
        classAttributes.addElement("properties");
        classAttributes.addElement(ACMUamsDefEnvironmentConstructor.DESCRIPTION_KEY);
        classAttributes.addElement(ACMUamsDefEnvironmentConstructor.MULTI_SESSION_KEY);
        classAttributes.addElement(ACMUamsDefEnvironmentConstructor.TIME_RESTRICTION_KEY);
    }

    public boolean update(UamsObject uamsobject, UamsObjectSpec uamsobjectspec)
            throws UamsOperationException, UamsVerificationException
    {
        if(!(uamsobjectspec instanceof UamsObjectHashtableSpec))
        {
            return false;
        }

        ACMEnvironment env = (ACMEnvironment)uamsobject;
        UamsProperties properties = env.getProperties();

        if(properties == null){

            properties = new UamsProperties();
            env.setProperties(properties);
        }

        UamsObjectHashtableSpec spec = (UamsObjectHashtableSpec)uamsobjectspec;
        UamsProperties propertiesToAdd = (UamsProperties)spec.get("properties");
        if(propertiesToAdd != null)
            properties.putAll(propertiesToAdd);

        // The three values are stored under property names that differ from their spec keys.
        // Because they are written after putAll, they override nested properties of the same
        // names.
        String descr = (String)spec.get(ACMUamsDefEnvironmentConstructor.DESCRIPTION_KEY);
        if (descr != null){
            properties.put("Description",descr);
        }

        descr = (String)spec.get(ACMUamsDefEnvironmentConstructor.MULTI_SESSION_KEY);
        if (descr != null){
            properties.put("MultiSession",descr);
        }

        descr = (String)spec.get(ACMUamsDefEnvironmentConstructor.TIME_RESTRICTION_KEY);
        if (descr != null){
            properties.put("TimeRestricted",descr);
        }

        // environment items are numbered consecutively starting at 1
        int index = 1;
        // The lookup uses index before incrementing it and stops at the first missing number. With
        // items 1 and 3 present but no 2, only item 1 is added.
        while((descr = (String)spec.get(ACMUamsDefEnvironmentConstructor.ENVIRONMENT_ITEM_PREFIX + index++)) != null){
            env.addEnvItem(descr);
        }

        if(spec.size() > 0)
        {
            Set keys = spec.keySet();
            for(Iterator iterator = keys.iterator(); iterator.hasNext();)
            {
                String name = (String)iterator.next();
                if(classAttributes.contains(name)){
                    continue;
                }

                // Every prefixed key is skipped here, including ones after a numbering gap, so
                // those neither become items nor land in the properties.
                if(name.startsWith(ACMUamsDefEnvironmentConstructor.ENVIRONMENT_ITEM_PREFIX)){
                    continue;
                }
                properties.put(name,spec.get(name));
            }

        }

        return true;
    }
}
