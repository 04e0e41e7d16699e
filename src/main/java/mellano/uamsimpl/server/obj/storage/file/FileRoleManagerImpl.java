package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.UamsRoleAccessAdapter;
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

//********************************************************************************
/**
    FileRoleManagerImpl is a class whithin UAMS implementation which handle persistent storage
    and retrival of role objects using java.util.Properties.
    The role objects are maintained in the file "uams.roles" under mellano.system.home.
    The persistency is implemented by the spartan capability of the Properties class,
    in the enclosed class FileRoleStorage.
*/
public class FileRoleManagerImpl extends FileObjectManager
{
  protected static final String ROLES_STORAGE_FILE = "uams.roles";
  protected String fullFileName = ROLES_STORAGE_FILE;

  //M: UamsAbstractModule methods overloaded methods
  public void init( UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
    super.init(context, props);

    //** Setting a FilterParrser
    m_parser = new FileFilterParser(m_symTable, new UamsRoleAccessAdapter() );

    // The system home gets a trailing "/" if it lacks one. For example, "/opt/home" gives
    // "/opt/home/uams.roles". An empty home leaves the relative name "uams.roles".
    String fileNamePath = env.getProperty("mellano.system.home", "");

    if(!fileNamePath.equals("") && !fileNamePath.endsWith("/")) {
      fileNamePath += "/";
    }

    fullFileName = fileNamePath + fullFileName;
    m_objects = new FileRoleStorage( fullFileName );

    if (m_objects == null)
      throw new UamsOperationException("Failed to initialize storage.");
  }


  //********************************************************************************
  /**
    Enclosed class that maintains storage using the <code>Properties</code> data structure
    with persistency achieved by <code>save()</code> and <code>load()</code> mehtods.
  */
  class FileRoleStorage extends FileObjectStorage {
    protected String m_fileName = null;

    //********************************************************************************
    /**
      Constructor of a roles storage. Loads the storage from the given file.
    */
    FileRoleStorage( String filename ) {
      // Loading happens at construction. A missing or unreadable file only prints a warning and
      // leaves the store empty.
      m_fileName = filename;
      load();
    }

    //********************************************************************************
    /**
        putObject puts a role object under its name into the
        properties, replacing any existing role with the same name.

        @param obj the object to put in the store.
        @exception UamsVerificationException if failed to verify the object.
        @exception UamsException if the object is not a role or its properties cannot be stored.
    */
    public void putObject( UamsObject obj ) throws UamsVerificationException, UamsException {
      String name = obj.getName();
      UamsRole role = null;
      try {
        // A non-role object is reported as UamsIllegalArgumentException rather than a
        // ClassCastException.
        role = (UamsRole)obj;
      } catch ( ClassCastException ex ) {
        throw new UamsIllegalArgumentException( UamsException.getNestedMessage("Object "+name+" is not a UamsRole.", ex));
      }

      String roleProps = name+".properties.role.";
      UamsProperties props = role.getProperties();
      Hashtable encoded = new Hashtable();
      if (props != null) {
        // serializing properties if available
        Enumeration enmKeys = props.keys();
        while ( enmKeys.hasMoreElements() ) {
          try {
            String key = (String)enmKeys.nextElement();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream    oos  = new ObjectOutputStream( baos );
            // Each property value must be Serializable. The first failure aborts before the
            // store is changed, and nothing is saved.
            oos.writeObject( props.get(key) );
            oos.close();

            String val = Base16.encode( baos.toByteArray() );
            encoded.put( roleProps+key, val );

          } catch ( Exception e ) {
            String msg = UamsException.getNestedMessage(e);
            System.out.println(msg);
            throw new UamsOperationException(-1, msg);
          }
        } //Properties iteration
      }

      // check for possible dupication
      if( containsObject( name ) )
        removeObject( name );

      // adding regular attributes

      put( name+".rid"  , name );
      Enumeration enuRoles = role.getRoles();
      int count=0;
      while (enuRoles.hasMoreElements()) {
        super.put( name+".roles."+count, enuRoles.nextElement() );
        count++;
      }

      if (props != null) {
        // adding properties if available
        super.put( name+".properties.class", props.getClass().getName() );
        Enumeration enmEnc = encoded.keys();
        while ( enmEnc.hasMoreElements() ) {
          Object encKey = enmEnc.nextElement();
          super.put( encKey, encoded.get( encKey ) );
        }
      }

      save();
    }

    //********************************************************************************
    /**
        Construct the role object from the properties store.

        @param name the name of the role object to retrive.
        @return a copy of the role object.
        @exception UamsNotFoundException if failed to find the required object.
        @exception UamsException if its properties class or a stored property cannot be read.
    */
    public UamsObject getObject( String name ) throws UamsNotFoundException, UamsException  {
      if( !containsObject( name ) )
        throw new UamsNotFoundException( "Object "+name+" was not found." );

      UamsRole role = new UamsRoleImpl(name);
      Enumeration enumProps = keys();

      String key;
      String val;
      String roleProps = null;
      UamsProperties props = null;
      String propCls = null;

      if ( ( propCls = (String) super.get( name+".properties.class" ) ) != null ) {
        try {
          // The stored properties class needs a no-argument constructor.
          props = (UamsProperties)Class.forName( propCls ).newInstance();
        } catch (Exception ex) {
          ex.printStackTrace();
          throw new UamsOperationException( -1, UamsException.getNestedMessage( ex ) );
        }
        role.setProperties( props );
        roleProps = name+".properties.role.";
      }

      while( enumProps.hasMoreElements() ) {
        key = (String)enumProps.nextElement();
        // Sub-roles are added in key enumeration order, not in index order N.
        if ( key.startsWith( name+".roles." ) ) {
          role.addRole((String)super.get( key ));
        }

        try {
          if( (props != null) && ( key.startsWith( roleProps ) ) ) {
            val = (String)super.get( key );
            byte b[] = Base16.decode( val );

            ByteArrayInputStream bais = new ByteArrayInputStream( b );
            ObjectInputStream ois = new ObjectInputStream( bais );
            Object add = ois.readObject();
            ois.close();
            // The property key is the part after "name.properties.role.", and the value is the
            // deserialized object.
            props.put( key.substring(roleProps.length()), add );
          }
        } catch ( Exception e ) {
          String msg = UamsException.getNestedMessage(e);
          System.out.println(msg);
          throw new UamsOperationException(-1, msg);
        }
      }
      return role;
    }

    //********************************************************************************
    /**
      Remove an object from the properties array storage using the <code>remove</code> of the <code>Properties</code> class.
      @param name name of object to remove.
      @exception UamsNotFoundException if failed to find the given name.
      @exception UamsException if the operation fails.
    */
    void removeObject( String name ) throws UamsNotFoundException, UamsException {
      if( !containsObject( name ) )
        throw new UamsNotFoundException( "Object "+name+" was not found." );

      String key ;
      Enumeration enmKeys = keys();   // Retrive all properties keys
      while ( enmKeys.hasMoreElements() ) {
        key = (String)enmKeys.nextElement();
        // Only this role's own keys are removed, not those of a role named "<name>.x".
        if( key.equals( name + ".rid" ) || key.startsWith( name + ".roles." )
            || key.equals( name + ".properties.class" ) || key.startsWith( name + ".properties.role." ) ) {
          // if the property key is part of the object, remove the key.
          remove( key );
        }
      }

      save();
    }

    //********************************************************************************
    /**
        Get the names of all stored roles and return them as a <code>Vector</code>.
        The names are taken from the <code>Properties</code> keys that end with " .rid ".
        The filter and maxCount arguments are not used.
        @param filter unused.
        @param maxCount unused.
        @return a Vector of the role names (String type).
    */
    Vector getObjectsNames( String filter, long maxCount )  {
      // propertyNames() also includes keys from any defaults. A role name is its key with the
      // trailing ".rid" removed.
      Enumeration enumkeys = propertyNames();
      Vector names = new Vector();

      String keySuffix = ".rid";
      String name = null;

      while ( enumkeys.hasMoreElements() ) {
        name = (String)enumkeys.nextElement();
        if ( name.endsWith(keySuffix)) {
          name = name.substring(0, name.length() - keySuffix.length() );
          names.add(name);
        }
      }
      return names;
    }

    //********************************************************************************
    /**
        Check if a role object is present in the properties store.
        The test determines the existence of an object by look for the presence of the
        key name+".rid".

        @return true if present otherwise false;
    */
    boolean containsObject( String name ) {
      // A role exists only if its ".rid" key is present; other keys alone do not count.
      return( ( super.get( name+".rid" )  != null ) );
    }

    //********************************************************************************
    /**
      Write properties to a file. This will overwrite any previous file
      with the same name.
    */
    void save() throws UamsOperationException {
      // The file is overwritten in place. Failures are reported to callers, and the in-memory
      // data is kept.
      try ( FileOutputStream out = new FileOutputStream( m_fileName ) ) {
        store( out, "Roles Data File" );
      } catch( Exception e ) {
        e.printStackTrace();
        throw new UamsOperationException( -1, UamsException.getNestedMessage( e ) );
      }
    }

    //********************************************************************************
    /**
      load the storage from the source file using the <code>load</code> of the
      <code>Properties</code> class parent of this storage class.
    */
    void load() {
      try ( FileInputStream in = new FileInputStream( m_fileName ) ) {
        load( in );
      } catch( Exception e ) {
        // Any read failure, not only a missing file, produces this warning.
        System.out.println( "<< UAMS Warning >> File " + m_fileName + " was not found.");
      }
    }
  }
}
