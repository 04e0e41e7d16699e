/*
 * Stores each UamsObject as a single entry of a caller-supplied Hashtable, keyed by the object's
 * name. The entry's value is the object Java-serialized, gzip-compressed and then text-encoded
 * with NonRFCBase64. setObject and getObject use obj2str and str2obj as exact inverses, so a value
 * can only be read back if obj2str wrote it. removeObject and getNames work on the table's keys
 * directly.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DefaultHashSchemaLink implements HashSchemaLink {
    public void setObject(Hashtable props, UamsObject object) throws UamsOperationException
    {
        try {
            String str = obj2str(object);
            // Hashtable rejects a null key, so an object without a name fails here and is rethrown
            // below as UamsOperationException.
            props.put(object.getName() , str);
        }
        catch (Exception e) {
            String msg;
            msg = UamsException.getNestedMessage(e);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }
    }

    public UamsObject getObject(Hashtable props, String name) throws UamsNotFoundException, UamsOperationException
    {
        String str = (String) props.get(name);
        if (str == null)
            throw new UamsNotFoundException("name="+name);
        try {
            // Any decoding, gzip or class-loading failure in str2obj comes out as
            // UamsOperationException, not UamsNotFoundException.
            return (UamsObject) str2obj(str);
        }
        catch (Exception e) {
            String msg;
            msg = UamsException.getNestedMessage(e);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }
    }

    public void removeObject(Hashtable props, String name) throws UamsNotFoundException
    {
        if (props.remove(name) == null)
            throw new UamsNotFoundException("name="+name);
    }

    public Enumeration getNames(Hashtable props, String filter)
    {
        return props.keys(); 
    }

    protected String obj2str(Object obj) throws Exception
    {
        // gzip
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipout = new GZIPOutputStream(baos);
        ObjectOutputStream oos = new ObjectOutputStream(gzipout);
        oos.writeObject(obj);
        // flush pushes the object stream's buffered bytes into gzip before finish writes the gzip
        // trailer; without both steps the bytes would be a truncated stream. Unlike close, finish
        // leaves baos open so its bytes can still be read.
        oos.flush();
        gzipout.finish();

        return NonRFCBase64.encode(baos.toByteArray());
    }

    protected Object str2obj(String str) throws Exception
    {
        byte[] buf = NonRFCBase64.decode(str);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        GZIPInputStream gzipin = new GZIPInputStream(bais);
        ObjectInputStream ois = new ObjectInputStream(gzipin);

        return ois.readObject();
    }
}
