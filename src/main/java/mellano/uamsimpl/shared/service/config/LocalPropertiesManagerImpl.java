/*
 * Keeps a key/value configuration in memory, loaded from a properties file when constructed, and
 * mirrors each change back to that same file. set and remove update the in-memory Properties
 * first, then edit the file through AccessFileHelper, finding the line by its literal
 * "key=oldValue" text. removeAll instead rewrites the whole file from the emptied Properties.
 * putAll sends each entry through set, so it follows the same file rules. The caller argument is
 * never examined here.
 */
package mellano.uamsimpl.shared.service.config;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class LocalPropertiesManagerImpl implements UamsLocalPropertiesManager
{
  private Properties config = null;

  private java.io.File storage = null;

  private String title = null;

  /**
   * Throws IOException if the file cannot be opened or parsed; the finally block closes the stream
   * even when load fails.
   */
  public LocalPropertiesManagerImpl(java.io.File inStorage, String inTitle)
                             throws java.io.IOException
  {
	  config = new Properties();
    storage = inStorage;
    title = inTitle;
    java.io.InputStream input = new java.io.FileInputStream(storage);
    try
    {
      config.load(input);
    }
    finally
    {
      input.close();
    }
  }

  /**
   * Reads memory only and never touches the file; returns defValue when the key is absent.
   */
  public String get(Object caller, String key, String defValue)
             throws UamsSecurityException, UamsOperationException
  {
    return config.getProperty(key,defValue);
  }

  public void set(Object caller, String key, String value)
           throws UamsSecurityException, UamsIllegalArgumentException,
                  UamsOperationException
  {
    if (key == null || value == null)
      throw new UamsIllegalArgumentException("Key or value is null.");
    // setProperty returns the previous value, or null if there was none, and that result decides
    // between replacing and appending. The in-memory value is already changed before the file is
    // written, so it stays changed if the write fails.
    Object origVal = config.setProperty(key,value);
    String newEntry;
    String origEntry;
    try
    {
      newEntry = key + "=" + value;
      // For example, if "a" held "1", set("a","2") looks for the line "a=1" and replaces it with
      // "a=2"; if "a" was new, "a=2" is appended instead.
      origEntry = key + "=" + origVal;
      // Replace the entry in the uams_properties file
      if (origVal != null)
        mellano.uamsimpl.shared.utils.io.AccessFileHelper.replaceLine(storage,
                                                                     origEntry,
                                                                     newEntry);
      // Add the entry to the uams_properties file
      else
        mellano.uamsimpl.shared.utils.io.AccessFileHelper.appendLine(storage,
                                                                    newEntry);
    }
    catch (java.io.IOException e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }
  }

  /**
   * Returns a new Hashtable filled from config, so callers who change the result do not change the
   * stored configuration.
   */
  public Hashtable getEntries(Object caller)
                       throws UamsSecurityException, UamsOperationException
  {
    Hashtable ht = new Hashtable();
    ht.putAll(config);
    return ht;
  }

  /**
   * Entries are written one by one through set using their toString forms. A
   * UamsIllegalArgumentException skips only that entry, while an operation exception stops the
   * loop and leaves earlier entries already saved.
   */
  public void putAll(Object caller, Hashtable entries)
              throws UamsSecurityException, UamsOperationException
  {
    java.util.Iterator eSet = entries.entrySet().iterator();
    Map.Entry entry;
    Object key;
    Object value;
    while (eSet.hasNext())
    {
      entry = (Map.Entry)eSet.next();
      key = entry.getKey();
      value = entry.getValue();
      try
      {
        set(caller, key.toString(), value.toString());
      }
      catch (UamsIllegalArgumentException e)
      {
        //ignore
      }
    }
  }

  public void remove(Object caller, String key)
              throws UamsSecurityException, UamsIllegalArgumentException,
                     UamsOperationException
  {
    if (key == null)
      throw new UamsIllegalArgumentException("Key is null.");
    // The file is edited only when the key existed; its "key=oldValue" line is replaced with empty
    // text.
    Object origVal = config.remove(key);
    String newEntry;
    String origEntry;
    try
    {
      newEntry = "";
      origEntry = key + "=" + origVal;
      // Replace the entry in the uams_properties file
      if (origVal != null)
        mellano.uamsimpl.shared.utils.io.AccessFileHelper.replaceLine(storage,
                                                                     origEntry,
                                                                     newEntry);
    }
    catch (java.io.IOException e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }
  }

  /**
   * Properties.store writes the title as a header comment, so the rewritten file holds only
   * comment lines.
   */
  public void removeAll(Object caller)
              throws UamsSecurityException, UamsOperationException
  {
    config.clear();
    try
    {
      java.io.OutputStream output = new java.io.FileOutputStream(storage);
      try
      {
        config.store(output,title);
      }
      finally
      {
        output.close();
      }
    }
    catch (java.io.IOException e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }
  }
}
