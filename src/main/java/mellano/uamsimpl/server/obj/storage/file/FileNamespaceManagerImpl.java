/*
 * Keeps namespaces in one flat key/value table, which the nested storage loads from and saves to a
 * single file under the system home directory. Each namespace N is spread over keys: N.nsid holds
 * the name, N.properties.class holds its properties class, and N.properties.data.<key> holds each
 * property value, Java-serialized and Base16-encoded. init must run before use, because it builds
 * the filter parser and opens the storage. putObject, getObject and removeObject then write or
 * rebuild a namespace from those keys, and each change is written back to the file at once.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsNamespace;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.UamsNamespaceAccessAdapter;
import mellano.uamsimpl.shared.obj.impl.UamsNamespaceImpl;
import mellano.uamsimpl.shared.utils.Base16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileNamespaceManagerImpl extends FileObjectManager
{
  protected static final String NAMESPACES_STORAGE_FILE = "uams.namespaces";

  protected String fullFileName = NAMESPACES_STORAGE_FILE;

  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException
  {
    super.init(ctx, config);

    this.m_parser = new FileFilterParser(m_symTable, new UamsNamespaceAccessAdapter());

    // With home /opt/m the file becomes /opt/m/uams.namespaces; an unset or empty home leaves the
    // bare name, which resolves against the working directory.
    String dir = this.env.getProperty("mellano.system.home", "");
    if (!dir.equals("")) {
        if (!dir.endsWith("/"))
            dir = dir + "/";
    }
    this.fullFileName = dir + this.fullFileName;
    
    m_objects = new FileNamespaceStorage(this.fullFileName);
    if (m_objects == null)
      throw new UamsOperationException("Failed to initialize storage.");
  }

  class FileNamespaceStorage extends FileObjectStorage
  {
    protected String m_fileName;

    FileNamespaceStorage(String fileName)
    {
      m_fileName = fileName;
      // Loading in the constructor means the stored namespaces are present as soon as init
      // returns; a missing file only prints a warning.
      load();
    }

    public void putObject(UamsObject obj) throws UamsVerificationException, UamsException
    {
      String nsName = obj.getName();
      UamsNamespace ns = null;
      try
      {
        ns = (UamsNamespace) obj;
      } catch (ClassCastException e)
      {
        throw new UamsIllegalArgumentException(
            UamsException.getNestedMessage("Object " + nsName
                + " is not a UamsNamespace.", e));
      }
      // For namespace corp and property color, the value is stored under
      // corp.properties.data.color.
      String pdataPrefix = nsName + ".properties.data.";
      UamsProperties props = ns.getProperties();
      // values are serialized before the stored namespace is removed, so one that cannot be
      // serialized leaves it as it was
      Hashtable data = new Hashtable();
      if (props != null)
      {
        Enumeration e = props.keys();
        while (e.hasMoreElements())
        {
          try
          {
            String key = (String) e.nextElement();
            Object value = props.get(key);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            oos.close();

            String sValue = Base16.encode(baos.toByteArray());
            data.put(pdataPrefix + key, sValue);
          } catch (Exception e1)
          {
            String msg = UamsException.getNestedMessage(e1);
            System.out.println(msg);
            throw new UamsOperationException(-1, msg);
          }
        }
      }
      // removeObject saves the file without the old entries, and the save below writes the new
      // ones, so an update writes the file twice.
      if (containsObject(nsName))
        removeObject(nsName);

      put(nsName + ".nsid", nsName);
      if (props != null)
        super.put(nsName + ".properties.class", props.getClass().getName());
      putAll(data);
      save();
    }

    public UamsObject getObject(String objName) throws UamsNotFoundException, UamsException
    {
      if (!containsObject(objName))
        throw new UamsNotFoundException("Object " + objName
            + " was not found.");

      // If the table has no properties.class key for this name, the namespace comes back with no
      // properties set and its data keys are not read.
      UamsNamespace ns = new UamsNamespaceImpl(objName);
      Enumeration e = keys();
      String pdataPrefix = null;
      UamsProperties props = null;

      // check if properties are set
      // in this case process special data storage mechanism
      String pclassName = (String) super.get(objName + ".properties.class");
      if (pclassName != null)
      {
        try
        {
          // The class needs a public no-argument constructor, because newInstance builds it empty
          // before the loop below fills it.
          props = (UamsProperties) Class.forName(pclassName).newInstance();
        } catch (Exception e1)
        {
          e1.printStackTrace();
          throw new UamsOperationException(-1, UamsException.getNestedMessage(e1));
        }
        ns.setProperties(props);
        pdataPrefix = objName + ".properties.data.";
      }
      // Every key in the table is scanned; only keys that start with this namespace's data prefix
      // are decoded, and the prefix is cut off to recover the property key.
      while (e.hasMoreElements())
      {
        String key = (String) e.nextElement();
        try
        {
          if (props != null && key.startsWith(pdataPrefix))
          {
            String sValue = (String) super.get(key);

            byte[] value = Base16.decode(sValue);

            ByteArrayInputStream bais = new ByteArrayInputStream(value);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            ois.close();

            props.put(key.substring(pdataPrefix.length()), obj);
          }
        } catch (Exception e1)
        {
          String msg = UamsException.getNestedMessage(e1);
          System.out.println(msg);
          throw new UamsOperationException(-1, msg);
        }
      }

      return ns;
    }

    void removeObject(String objName)
        throws UamsNotFoundException, UamsException
    {
      if (!containsObject(objName))
        throw new UamsNotFoundException("Object " + objName
            + " was not found.");

      Enumeration eNames = keys();
      while (eNames.hasMoreElements())
      {
        String name = (String) eNames.nextElement();
        // Only the three key forms of this namespace are dropped; entries of other namespaces
        // stay.
        if (name.equals(objName + ".nsid")
            || name.equals(objName + ".properties.class")
            || name.startsWith(objName + ".properties.data."))
        {
          remove(name);
        }
      }
      save();
    }

    Vector getObjectsNames(String filter, long limit)
    {
      Enumeration keys = propertyNames();
      Vector v = new Vector();

      String suffix = ".nsid";
      while (keys.hasMoreElements())
      {
		  String key = (String) keys.nextElement();
        // corp.nsid yields corp by cutting off the five-character suffix; no filter or limit is
        // applied here, because the caller applies them.
        if (key.endsWith(suffix))
          v.add(key.substring(0, key.length() - suffix.length()));
      }
      return v;
    }

    boolean containsObject(String objName)
    {
      // A namespace exists exactly when its .nsid key has a value.
      return (super.get(objName + ".nsid") != null);
    }

    void save() throws UamsOperationException
    {
      FileOutputStream out = null;
      try
      {
        out = new FileOutputStream(m_fileName);
        // The whole table is rewritten on every save, replacing the file's previous contents.
        store(out, "Namespaces Data File");
        out.close();
        // Clearing out after a successful close keeps the finally block from closing it a second
        // time; if a step fails, the finally block closes it.
        out = null;
      } catch (Exception e)
      {
        e.printStackTrace();
        throw new UamsOperationException(-1, UamsException.getNestedMessage(e));
      } finally
      {
        if (out != null)
        {
          try
          {
            out.close();
          } catch (Exception e2)
          {
          }
        }
      }
    }

    void load()
    {
      FileInputStream in = null;
      try
      {
        in = new FileInputStream(m_fileName);
        load(in);
      } catch (Exception e)
      {
        // Any exception here, not only a missing file, ends in this warning and is not rethrown.
        System.out.println("<< UAMS Warning >> File " + m_fileName
            + " was not found.");
      } finally
      {
        if (in != null)
        {
          try
          {
            in.close();
          } catch (Exception e2)
          {
          }
        }
      }
    }
  }
}
