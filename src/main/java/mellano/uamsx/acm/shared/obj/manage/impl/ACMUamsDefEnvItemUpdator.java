/*
 * Copies a hashtable spec onto an ACM environment item. Scope and type go to their setters, while
 * "key" and a nested properties map go into the item's properties. Every other spec entry is then
 * copied into those properties under its own name. Any other spec kind returns false and changes
 * nothing.
 */
package mellano.uamsx.acm.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ACMUamsDefEnvItemUpdator implements
    UamsObjectCallbackHandler
{
    /**
     * Spec keys handled one by one in update; the closing loop skips them, so "scope", "type" and
     * the nested map are not stored a second time as raw properties.
     */
    private static final Vector classAttributes = new Vector();
    static
    {
        classAttributes.addElement("scope");
        classAttributes.addElement("type");        
        classAttributes.addElement("key");
        classAttributes.addElement("properties");
        classAttributes.addElement("name");
    }

    public boolean update(UamsObject uamsobject, UamsObjectSpec uamsobjectspec)
        throws UamsOperationException, UamsVerificationException
    {
        if(!(uamsobjectspec instanceof UamsObjectHashtableSpec))
            return false;
        ACMEnvironmentItem acmenvironmentitem = (ACMEnvironmentItem)uamsobject;
        UamsProperties uamsproperties = acmenvironmentitem.getProperties();
        // A properties map is created and attached first so that the puts below always have a
        // target.
        if(uamsproperties == null){
            uamsproperties = new UamsProperties();
            acmenvironmentitem.setProperties(uamsproperties);
        }
        UamsObjectHashtableSpec uamsobjecthashtablespec = (UamsObjectHashtableSpec)uamsobjectspec;
        String scope = (String)uamsobjecthashtablespec.get("scope");
        if(scope != null){
            acmenvironmentitem.setScope(scope);
        }
        String type = (String)uamsobjecthashtablespec.get("type");
        if(type != null){
            acmenvironmentitem.setType(type);
        }
        String key = (String)uamsobjecthashtablespec.get("key");
        if(key != null){
            uamsproperties.put("key", key);
        }
        // putAll runs after the "key" put, so a nested "key" wins: with spec key "k1" and nested
        // {key=k2}, the item ends with key "k2".
        UamsProperties propertiesToAdd = (UamsProperties)uamsobjecthashtablespec.get("properties");
        if(propertiesToAdd != null){
            uamsproperties.putAll(propertiesToAdd);
        }
        // This copy runs last, so a top-level spec entry overrides a nested property of the same
        // name. For example, spec owner "a" with nested {owner=b} leaves owner "a".
        if(uamsobjecthashtablespec.size() > 0)
        {
            Set keys = uamsobjecthashtablespec.keySet();
            for(Iterator iterator = keys.iterator(); iterator.hasNext();){
                String name = (String)iterator.next();
                if(!classAttributes.contains(name)){
                    uamsproperties.put(name, uamsobjecthashtablespec.get(name));
                }
            }
        }
        return true;
    }
}
