package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.filter.UamsObjectAccessAdapter;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

//********************************************************************************
/**
    FileObjectManagerModule is a class whithin UAMS implementation.
    <p>

*/
public class FileObjectManagerModule extends UamsAbstractModule
{
  /**
    Filename property.
  */
  public static final String PN_FILE_NAME                 = "file.name";
  protected String           DEFAULT_FILE_NAME            = null;

  /**
    Schema link class property.
  */
  public static final String PN_OBJECT_SCHEMALINK_CLASS      = "schema.link.class";
  protected String           DEFAULT_SCHEMALINK_CLASS      = "mellano.uamsimpl.server.obj.storage.file.DefaultHashSchemaLink";

  /**
    Create-if-missing property.
  */
  public static final String PN_FILE_CREATE_IF_MISSING      = "file.create.missing";
  protected boolean          DEFAULT_CREATE_IF_MISSING      = false;

   /**  Properties title  */
  public static final String PN_TITLE                      = "file.title";
  protected String           DEFAULT_TITLE                 = " UamsObjects general storage";

  /**
    Name map property.
  */
  public static final String PN_NAMEMAP                   = "name.map";
  protected String           DEFAULT_NAMEMAP              = null;


  /**
    Property adaptor service name.
  */
  public static final String PN_ADAPTOR_SERVICE  = "object.adaptor";

  /**
    Default value for property of adaptor service name.
  */
  protected String DEFAULT_ADAPTOR = null;



  /**
    Cache size property.
  */
  public static final String PN_CACHE_SIZE  = "cache.size";

  /**
    Default value for cache size.
  */
  protected int DEFAULT_CACHE_SIZE = 100;

  /**
    A reference to symbol table mapping property to object field.
  */
  protected SymbolTable  m_symTable      = null;

  /**
    A reference to the parser. If adaptor service is null the parser is null to.
  */
  protected FileFilterParser parser = null;

  /**
    Data staructure keeping objects for getObjects operation.
  */
  protected LRUTable cache = null;


  /**
    Cache size.
  */
  protected int cacheSize = 0;

  /**
    Filename for storing the objects.
  */
  protected String m_fileName            = null;

  /**
    Title of datafile.
  */
  protected String m_title               = null;

  /**
     if true, create the data file if it is missing
  */
  protected boolean m_createIfMissing;

  /**
    Secret value.
  */
  protected Object m_secret;

  /**
    Session object.
  */
  protected Object m_session;

  /**
     A reference to the scheme data converted.
  */
  protected HashSchemaLink scheme = null;

  /**
    Service instance.
  */
  protected UamsService service = createService();


  /**
    getName return name of module from external interface.
    @return the standart name of the module.
  */
  public String getName()
  {
    return "file.storage.manager";
  }


  /**
     Return a descriptor for the UamsModule.
   */
  public UamsModuleDescriptor introduce()
  {
    // No descriptor is provided; callers always get null.
    UamsModuleDescriptor desc = null;
    return desc;
  }


  /**
    init initialises the filestore module.
    @param context context.
    @param props module configuration properties.
    @exception UamsOperationException if an operation fails, such as:
    - property not found.
    - schema link or adaptor cannot be obtained.
  */
  public void init( UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
  {
    // A null result here means no file name was configured and no default exists, and init stops
    // with a configuration error.
    m_fileName = props.getString( PN_FILE_NAME, DEFAULT_FILE_NAME );
    if( m_fileName == null )
      throw new UamsConfigurationException( "not configured: "+PN_FILE_NAME );

    // if file name does not contain a path, prefix it with mellano.security.home
    if ( ( new File( m_fileName ) ).getParent() == null )
    {
      UamsEnvironmentLoader envLoader = (UamsEnvironmentLoader) context.lookup("system.properties");
      String fileNamePath = envLoader.getProperty("mellano.security.home", "");

      m_fileName = fileNamePath + m_fileName;
    }

   m_title = props.getString(PN_TITLE, DEFAULT_TITLE);
   m_createIfMissing = props.getBoolean(PN_FILE_CREATE_IF_MISSING, DEFAULT_CREATE_IF_MISSING);

   String className = props.getString( PN_OBJECT_SCHEMALINK_CLASS, DEFAULT_SCHEMALINK_CLASS );
   if ( className == null)
      throw new UamsConfigurationException( "not configured: "+PN_OBJECT_SCHEMALINK_CLASS );

   try { //Initializing the schema convertor
     // The schema link is built by reflection, so the class needs a no-argument constructor and
     // must implement HashSchemaLink. init is passed on only if it also implements
     // UamsInitializable. Any failure, including a bad cast, is reported as a
     // UamsOperationException.
     scheme = (HashSchemaLink) Class.forName(className).newInstance();
     if ( scheme instanceof UamsInitializable )
       ((UamsInitializable)scheme).init(context, props);
   } catch(Exception e){
      String msg = UamsException.getNestedMessage("failed: ", e);
      System.out.println(msg);
      throw new UamsOperationException( msg );
   }

    //Initializing symbol map
    String map_str = props.getString(PN_NAMEMAP, DEFAULT_NAMEMAP);
    m_symTable = new HashSymbolTable( map_str );

    //Retriving the adaptor that does the symbol mapping and reference checking

    String adaptor_str = props.getString( PN_ADAPTOR_SERVICE, DEFAULT_ADAPTOR);
    // The parser exists only when an adaptor service is configured. Without one, getObjects does
    // no per-object filtering and relies on whatever scheme.getNames does with the filter.
    if (adaptor_str != null) {
      //obtaining a reference to the accessor
      UamsObjectAccessAdapter m_adapter = (UamsObjectAccessAdapter) context.lookup(adaptor_str);
      if ( m_adapter == null)
        throw new UamsOperationException("not found adaptor: "+adaptor_str);
      parser = new FileFilterParser(m_symTable, m_adapter);
    }

    // This only records the size. The LRU cache is built at activation, so a new size takes effect
    // on the next activate.
    cacheSize = props.getInt( PN_CACHE_SIZE, DEFAULT_CACHE_SIZE );
  }

  public void activate( ) throws UamsOperationException
  {
    // The data is loaded before the cache is created. If loading fails, the cache stays null.
    super.activate();
    ( (FileObjectStorage)service ).loadData();
    cache = new LRUTable( cacheSize );
  }


  public void deactivate() throws UamsOperationException
  {
    // The superclass runs first because reset() skips clearing while isActive() is still true.
    super.deactivate();
    ( (FileObjectStorage)service ).reset();
    m_session = null;
    cache = null;
  }

  /**
    terminate terminates the service.
    @exception UamsOperationException is thrown if an operation fails.
  */
  public void terminate() throws UamsOperationException
  {
    // Termination only deactivates. Nothing is written here because every change is already saved
    // when it is made.
    deactivate();
  }


  /**
    getService return the substance of the module.
    @return an instance of the service.
  */
  public UamsService getService()
  {
    return service;
  }

  protected UamsService createService( )
  {
    return new FileObjectStorage();
  }

  //********************************************************************************
	protected class FileObjectStorage extends Properties implements UamsService, UamsObjectManager
	{
  /**
    Load the store from the data file, creating the file first if configured to.
  */
  protected void loadData( ) throws UamsOperationException  {
    try {
      if ( m_createIfMissing ) {
        File f = new File(m_fileName);
        if ( ! ( f.exists() ) )
         f.createNewFile();
      }

      BufferedInputStream in = new BufferedInputStream( new FileInputStream( m_fileName ) );
      try {
        super.load( in ) ;
      } finally {
        in.close();
      }
    }
    catch ( IOException e ) {
      String msg = UamsException.getNestedMessage("failed: ", e);
      System.out.println( msg );
      throw new UamsOperationException( msg );
    }
  }

  /**
    Reset the store, discarding all data in memory. Does nothing while the
    module is active.
  */
  protected void reset()
  {
    if ( isActive() )
      return;

    clear();
  }



    //********************************************************************************
    /**
    Add an object to the store. Adds a new object to the store and updates its
    datafile.

    @param session the UAMS session.
    @param obj object to add (must be verified).
    @exception UamsDuplicationException if the name already exists.
    @exception UamsVerificationException if the object does not verify.
    @exception UamsNotActiveException if sevice is not active.
    @exception UamsException If the object storage is not accessible.
  */
    public void addObject( Object session, UamsObject obj )
           throws UamsDuplicationException,
                  UamsVerificationException,
                  UamsNotActiveException,
                  UamsException
    {
      /* verify the object, essential in order to verify the name */

      obj.verify();

      // Existence is probed by fetching. Only UamsNotFoundException counts as "absent"; any other
      // failure from the scheme propagates.
      boolean isExist = true;
      // check for duplication of object

      String name = obj.getName();
      try{
         scheme.getObject(this, name);
      }
      catch(UamsNotFoundException nfe){
         isExist = false;
      }

      if( isExist )
        throw new UamsDuplicationException( "name = "+name );

      // put object in the storage hashtable and save the storage

      scheme.setObject(this, obj); //Create a new object

      // The object is already in the in-memory table before the save. If save() throws, it stays
      // there but is not cached.
      save();

      cache.put(name, obj);  //Caching the created object
    }

    //********************************************************************************
    /**
    Remove an object from the store. Removes an object from the store.

    @param session the UAMS session.
    @param name the name of the object to remove.
    @exception UamsNotFoundException if object not found.
    @exception UamsNotActiveException if sevice is not active.
    @exception UamsException If the object storage is not accessible.
  */
    public void removeObject( Object session, String name )
           throws UamsNotFoundException,
                  UamsNotActiveException,
                  UamsException
    {
      scheme.removeObject(this, name);

      save();

      cache.remove( name );
    }

    //********************************************************************************
    /**
    Get an object from the store.<p>
    Retrieves an exact copy of an object stored as an object with the
    name <tt>name</tt>.

    @param session the UAMS session.
    @param name the name of the object.
    @return the copy of the object.
    @exception UamsNotFoundException if object not found.
    @exception UamsNotActiveException if sevice is not active.
    @exception UamsException If the object storage is not accessible.
  */
    public UamsObject getObject( Object session, String name )
           throws UamsNotFoundException,
                  UamsNotActiveException,
                  UamsException
    {
      UamsObject obj = scheme.getObject(this, name);

      // The cache key is the name the object reports, not the requested name.
      cache.put( obj.getName(), obj );

      return obj;
    }

    //********************************************************************************
    /**
    Store an object in the store.
    Replaces the objects with the same name as the stored object.

    @param session the UAMS session.
    @param obj The object for update in the storage.
    @exception UamsNotFoundException if object to replace was not found.
    @exception UamsVerificationException if the object does not verify.
    @exception UamsNotActiveException if sevice is not active.
    @exception UamsException If the object storage is not accessible.
  */
    public void setObject( Object session, UamsObject obj )
           throws UamsNotFoundException,
                  UamsVerificationException,
                  UamsNotActiveException,
                  UamsException
    {
      /* verify the object, essential in order to verify the name */

      obj.verify();

      // The object must already exist. The fetch also caches the old stored copy, which is
      // overwritten below.
      String name = obj.getName();

      /* verify that the object exists */

      getObject( session, name );

      obj.verify(); //verifying the new object that may have been changed

      scheme.setObject(this, obj);

      save();

      cache.put( name, obj );  //Caching the created object


    }

    //********************************************************************************
    /**
    Retrieves a list of names of the objects that match with the given <tt>pattern</tt>.
    The search operation searches for all the objects matching the given <tt>pattern</tt>.
    If the <tt>pattern</tt> is <b>null</b> or the empty string, <b>ALL</b> objects are
    included in the result.<p>
    If <tt>maxCount</tt> is positive result vector size is at most <tt>maxCount</tt>.<br>
    If <tt>maxCount</tt> is <b>0</b> result is unlimited.<br>
    <p>
    The behaviour of the search is likely to depend on the object's scheme being in
    use.

    @param session the UAMS session.
    @param pattern pattern to search for.
    @param maxCount maximum number of names to return.
    @return <tt>UamsEnumeration</tt> of string objects.
    @exception UamsNotActiveException if sevice is not active.
    @exception UamsException If the object storage is not accessible.
  */
    public UamsEnumeration getNames( Object session, String pattern, long maxCount )
           throws UamsNotActiveException,
                  UamsException
    {
      Vector names = new Vector();
      Enumeration keys;
      long intCount = 0;

      // 0 means unlimited. A negative maxCount makes both loops stop at once, so the result is
      // empty.
      if ( maxCount == 0 )
        maxCount = Long.MAX_VALUE;

      // if the filter is null do our best

      if( (pattern == null)||("".equals(pattern)) )
      {
        keys = scheme.getNames(this, null);
        // The count is checked before taking an element, so exactly min(maxCount, available) names
        // are returned.
        while( keys.hasMoreElements() && ( intCount < maxCount ) )
        {
          intCount++;
          names.add( keys.nextElement() );
        }
      }
      else  //In case pattern is  defined
      {
        //Comparing object to passed filter.
        UamsEnumeration objs = getObjects( session, pattern, maxCount );
        UamsObject process_obj;
        String   process_name;

        while ( objs.hasMore() )
        {
          process_obj = (UamsObject)objs.next();
          process_name = process_obj.getName();

          names.add(process_name);
        }
      }

      return new UamsVectorEnumeration( names ) ;
    }

    //********************************************************************************
    /**
    Retrieves a list of objects that match with the given <tt>filter</tt>.
    Objects are looked up in the cache first and loaded from the scheme otherwise.
    If a parser is configured, only objects matching the filter are returned.<p>
    If <tt>maxCount</tt> is positive the result holds at most <tt>maxCount</tt> objects.<br>
    If <tt>maxCount</tt> is <b>0</b> result is unlimited.<br>
    <p>
    The behaviour of the search is likely to depend on the object's scheme being in
    use.

    @param session the UAMS session.
    @param filter pattern to search for.
    @param maxCount maximum number of objects to return.
    @return <tt>UamsEnumeration</tt> of objects.
    @exception UamsNotActiveException if sevice is not active.
    @exception UamsException If the object storage is not accessible.
  */
    public UamsEnumeration getObjects( Object session, String filter, long maxCount )
           throws UamsNotActiveException,
                  UamsException

    {
      UamsObject obj;
      String     name;
      Enumeration     enm;
      int count = 0;

      if ( maxCount == 0 )
        maxCount = Long.MAX_VALUE;

      // The same filter is given both to the scheme's name lookup and to the parser below.
      enm     = scheme.getNames(this, filter);
      Vector  v   = new Vector();

      // Only accepted objects are counted. With a parser, more than maxCount names may be read
      // from the scheme and loaded to fill the result.
      while( enm.hasMoreElements() && (count < maxCount) )
      {
        name = (String)enm.nextElement();
        obj = null;

        CacheResult cr = cache.get(name);
        // A cache entry counts as a hit only if it still holds an object; otherwise the object is
        // reloaded and re-cached.
        if ( (cr != null) && cr.getObject() != null ) {
          obj = (UamsObject) cr.getObject();
        } else {
          obj = scheme.getObject(this, name);
          cache.put(name, obj);
        }

        if (parser == null ) {
          v.add(obj);
          count++;
        } else {
          if ( parser.convert(filter, obj) ) {
             v.add(obj);
             count++;
          }
        }
      }

      return new UamsVectorEnumeration( v );
    }

    protected long turnSeq=0;
    protected long currTurn=0;
    protected Object sequenceMonitor = new Object();
    protected Object writeMonitor = new Object();


    //********************************************************************************
    /**
        Write properties to a file. This will overwrite any previous file
        with the same name.

        @exception UamsOperationException
    */
    protected void save() throws UamsOperationException
    {
      /* create the output stream */

      long turn = -1;
      File newFile = null;
      try {

      /* get turn */
        synchronized (sequenceMonitor ) {
          // Turns are handed out in call order, starting at 0. The file is replaced in that order
          // even though the temporary files are written concurrently.
          turn = turnSeq++;
        }
        /* write temp file */
        newFile = new File( m_fileName+".tmp_"+Thread.currentThread().hashCode()+System.currentTimeMillis() );
        	BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( newFile ) );

          try {
            super.store( out, m_title );
            out.flush();
          } finally {
            out.close();
          }

        /* wait for my turn */
        synchronized (writeMonitor ) {
          // Wait until every earlier turn has finished. For example, turn 2 waits until currTurn
          // reaches 2.
          while ( turn > currTurn ) {
              try {
                 writeMonitor.wait();
              } catch (Exception ex) {}
          }
        }

        /* exclusive write */
        synchronized (writeMonitor ) {
          /* backup */
          int backupVersion=0;
          // Find the first unused ".bakN" name. The current file is moved there, the temporary
          // file takes its name, and the backup is then removed.
          File f = new File( m_fileName );
          File oldFile = new File( m_fileName+".bak"+backupVersion );
          while ( oldFile.exists() ) {
            oldFile = new File( m_fileName+".bak"+(++backupVersion) );
          }
          boolean moved = f.exists();
          if ( moved && !f.renameTo( oldFile ) )
            throw new IOException( "cannot rename "+f+" to "+oldFile );

          /* use temp file */
          if ( !newFile.renameTo( f ) ) {
            if ( moved )
              oldFile.renameTo( f );
            throw new IOException( "cannot rename "+newFile+" to "+f );
          }

          oldFile.delete();

          // Advance the turn and wake all waiters, so the next turn can proceed.
          currTurn++;
          writeMonitor.notifyAll();
        }
      }
      catch ( IOException e ) {
        // The turn is released on I/O failure too; otherwise every later save would wait forever.
        synchronized (writeMonitor ) {
          while ( turn > currTurn ) {
              try {
                 writeMonitor.wait();
              } catch (Exception ex) {}
          }
          currTurn++;
          writeMonitor.notifyAll();
        }
        if ( newFile != null )
          newFile.delete();

        String msg = UamsException.getNestedMessage("failed: ", e);
        System.out.println(msg);
        throw new UamsOperationException( msg );
	    }
    }
  }
}
