/*
 * Maps namespaces to and from a caller-supplied Hashtable, using the same key layout as the file
 * storage: name.nsid, name.properties.class and name.properties.data.<key>. It never touches a
 * file and leaves storing the table to the caller. Values are encoded through the inherited
 * writeProperty and decoded through readProperty, and the namespace object itself comes from the
 * inherited factory.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.obj.UamsNamespace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileNamespaceSchemaLink extends FileObjectSchemaLink {
    public static final String NAMESPACE_CLASS_NAME = "mellano.uams.obj.UamsNamespace";

    public UamsObject getObject(Hashtable props, String objName) throws UamsNotFoundException, UamsException
    {
        if (!containsObject(props, objName))
            throw new UamsNotFoundException("Object " + objName + " was not found.");
      
        // The object is created before the properties entries are looked at, so a namespace with
        // no properties.class key is returned without properties being set here.
        UamsNamespace ns = (UamsNamespace) factory.newObject(session, objName, getType(NAMESPACE_CLASS_NAME));
        Enumeration e = props.keys();
        String pdataPrefix = null;
        UamsProperties newProps = null;
    
        // check if properties are set
        // in this case process special data storage mechanism
        String pclassName = (String) props.get(objName + ".properties.class");
        if (pclassName != null) {
            try
            {
                // Built with the no-argument constructor, then filled from the data keys below.
                newProps = (UamsProperties) Class.forName(pclassName).newInstance();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                throw new UamsOperationException(-1, UamsException.getNestedMessage(e1));
            }
            ns.setProperties(newProps);
            pdataPrefix = objName + ".properties.data.";
        }
        while(e.hasMoreElements()) {
            String key = (String) e.nextElement();
            try
            {
                // Data keys of other namespaces are skipped; with prefix corp.properties.data.,
                // the key corp.properties.data.color is stored as color.
                if (newProps != null && key.startsWith(pdataPrefix)) {
                    String sValue = (String) props.get(key);
                    newProps.put(key.substring(pdataPrefix.length()), readProperty(sValue));
                }
            }
            catch (Exception e1)
            {
                String msg = UamsException.getNestedMessage(e1);
                System.out.println(msg);
                throw new UamsOperationException(-1, msg);
            }
        }
    
        return ns;
    }

    public void setObject(Hashtable props, UamsObject obj) throws UamsException
    {
        String nsName = obj.getName();
        UamsNamespace ns = null;
        try {
            ns = (UamsNamespace) obj;
        } catch (ClassCastException e) {
            throw new UamsIllegalArgumentException(UamsException.getNestedMessage("Object " + nsName + " is not a UamsNamespace.", e));
        }
        // Old entries are cleared first, so property keys removed from the namespace do not stay
        // behind in the table.
        if (containsObject(props, nsName))
            removeObject(props, nsName);
    
        props.put(nsName + ".nsid", nsName);
        String pdataPrefix	 = nsName + ".properties.data.";
        UamsProperties props1 = ns.getProperties();
        String pclassName = null;
        if (props1 != null) {
            pclassName = props1.getClass().getName();
            // The properties class name is stored so getObject can rebuild the same class by
            // reflection.
            props.put(nsName + ".properties.class", pclassName);
            Enumeration e = props1.keys();
            // If writeProperty cannot encode a value, the loop stops after the old entries are
            // gone and the earlier values are written, leaving the namespace partly stored in the
            // table.
            while(e.hasMoreElements()) {
                try
                {
                    String key   = (String) e.nextElement();
                    Object value = props1.get(key);
                    props.put(pdataPrefix + key, writeProperty(value));
                }
                catch (Exception e1)
                {
                    String msg = UamsException.getNestedMessage(e1);
                    System.out.println(msg);
                    throw new UamsOperationException(-1, msg);
                }
            }
        }
    }

    public void removeObject(Hashtable props, String objName)
    throws UamsOperationException, UamsNotFoundException
    {
        if (!containsObject(props, objName))
            throw new UamsNotFoundException("User " + objName + " was not found.");

        Enumeration eNames = props.keys();
        while (eNames.hasMoreElements())
        {
        String name = (String) eNames.nextElement();
        // Removes the same three key forms that setObject writes; nothing else in the table
        // changes.
        if (name.equals(objName + ".nsid")
            || name.equals(objName + ".properties.class")
            || name.startsWith(objName + ".properties.data."))
            props.remove(name);
        }
    }

    public Enumeration getNames(Hashtable props, String filter) throws UamsOperationException
    {
        Enumeration keys = props.keys();
        Vector v = new Vector();
  
        String suffix = ".nsid";
        while(keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            // Each .nsid key gives one name, so the result lists every stored namespace.
            if (key.endsWith(suffix))
                v.add(key.substring(0, key.length() - suffix.length()));
        }
        return v.elements(); 
    }
    
    boolean containsObject(Hashtable props, String objName) {
        // The .nsid key alone decides whether a namespace exists.
        return (props.get(objName + ".nsid") != null);
    }
}
