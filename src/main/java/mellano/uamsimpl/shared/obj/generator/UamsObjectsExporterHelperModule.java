/*
 * Exports stored objects of the configured classes into XML files, split into numbered files and,
 * optionally, numbered directories. init reads the module configuration, looks up either a data
 * manager (file mode) or a JDBC pool, plus an object factory, and builds one export descriptor per
 * "export.objects" entry; activate opens the export log. Each exportObjects call resolves the
 * properties and output locations and parses the optional XML properties file, which selects
 * classes, filters and included or excluded attributes and properties. It then walks the
 * descriptors, pulling objects from a helper and turning each into a DOM node that is written out
 * when its file is closed. The per-export state (counters, current document, selection arrays)
 * lives in module fields shared by all calls.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.tools.UamsExportService;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.obj.xml.Object2XmlHandler;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Its configuration fields are filled by init and read by the inner service, which also overwrites
 * several of them on every export.
 */
public class UamsObjectsExporterHelperModule extends UamsAbstractModule
{
    //start index and max block size - for sql query parametrization only
    public static final int DEFAULT_EXPORT_START_INDEX = 0;
    /**
     * A positive start number in the export input replaces this configured value, and the new
     * value then stays in the field for later exports.
     */
    public static final String PN_EXPORT_START_INDEX = "export.start.index";
    /**
     * Passed unchanged to the database helper as its block size; file mode never uses it.
     */
    public static final int DEFAULT_MAX_BLOCK_SIZE = 500000;
    public static final String PN_MAX_BLOCK_SIZE = "max.block.size";

    //property names
    public static final String PN_NUMBER_OBJECTS_IN_FILE = "export.number.objects.file";
    /**
     * Objects counted per file before a new file is started; failed objects count too, because the
     * counter rises for every object read.
     */
    public static final int DEFAULT_NUMBER_OBJECTS_IN_FILE = 2500;
    /**
     * A value of zero or less stops directories from being created, so every file goes straight
     * into the export location.
     */
    public static final String PN_NUMBER_FILES_IN_ONE_DIRECTORY = "export.number.files.directory";
    public static final int DEFAULT_NUMBER_FILES_IN_ONE_DIRECTORY = 10;
    public static final String DEFAULT_TABLE_PREFIX = "SEC_";
    /**
     * Entries of the form "class:rest", parsed by populateObjsSymbolTables into one symbol table
     * per class.
     */
    protected static final String PN_TRANSLATION_TABLE = "objects.name.map";
    /**
     * A null default means no symbol tables are built unless the property is set, and the database
     * helper then gets null for each class.
     */
    protected static final String[] DEFAULT_TRANSLATION_TABLE = null;
    protected static final String PN_TABLE_PREFIX = "table.prefix";
    /**
     * Fallback properties file, used when the export input gives an empty properties location.
     */
    public static final String PN_PROPS_FILE_LOCATION = "props.file.location";

    public static final String TYPE="type";
    public static final String ATTRIBUTE="attribute";
    public static final String PROPERTY="property";
    public static final String INCLUDED_ATTR = "includedAttributes";
    public static final String EXCLUDED_ATTR = "excludedAttributes";
    public static final String INCLUDED_PROP = "includedProperties";
    public static final String EXCLUDED_PROP = "excludedProperties";
    public static final String FILTER = "filter";
    public static final String OBJECT = "uamsObject";
    public static final String NAME="name";
    /**
     * Each entry holds six colon-separated fields, parsed by populateExportObjectsStructure.
     */
    private static final String PN_EXPORT_OBJECTS = "export.objects";
    private static final String[] DEFAULT_EXPORT_OBJECTS = new String[0];

    public static final String PN_LOG_FILE_DEFINITION_LOCATION = "log.file.location";
    public static final String DEFAULT_LOG_FILE_DEFINITION_LOCATION = "uamsObjectsExporter.log";
    public static final String PN_OBJECT_FACTORY = "object.factory";
    /**
     * True selects the data manager service as the object source; false selects the JDBC pool.
     */
    public static final String PN_FILE_MODE = "file.mode";
    
    protected boolean m_fileMode = false;

    protected static final long PN_START_OBJECT_NUMBER = 1;

    //system and log file locations
    protected String m_uamsHomeDirectory = null;
    protected String m_logFileLocation = null;
    protected String m_dtdFileLocation = null;

    protected boolean m_validateXml  = false;

    //objects per file and files per directory
    protected int m_numberObjectsInFile = DEFAULT_NUMBER_OBJECTS_IN_FILE;
    protected int m_numberFilesInOneDirectory = DEFAULT_NUMBER_FILES_IN_ONE_DIRECTORY;

    //properties file and export file
    protected Hashtable properties = null;
    protected File propertiesFile = null;
    protected File exportFile = null;
    protected PrintWriter m_exportLogger = null;

    /**
     * Class names from the uamsObject elements of the last properties file read; null means every
     * configured class is exported. Being static, it keeps its value across exports and module
     * instances.
     */
    private static String[] objects;
    /**
     * These five arrays run parallel to objects: index i refers to the i-th uamsObject element of
     * the properties file. init sizes them to the descriptor count with null entries, and
     * readProperties replaces them.
     */
    private String[] filters;
    private Vector[] includedFields;
    private Vector[] excludedFields;
    private Vector[] excludedProperties;
    private Vector[] includedProperties;

    //max block size
    private int m_maxBlockSize=0;

    //symbol tables of uams table names, by object class
    protected Hashtable<String,HashSymbolTable> m_symbolTable = new Hashtable<String,HashSymbolTable>();

    /**
     * One descriptor per "export.objects" entry, in configuration order, which is also the export
     * order.
     */
    protected ExportUtils.ExportObject[] m_exportObjects = null;

    //jdbc pool
    protected JDBCObjectPool m_pool = null;
    protected String PN_JDBC_POOL_CLASS = "jdbc.pool.service";

    //table prefix
    protected String m_tablePrefix = "";

    //object manager
    protected UamsDataManager m_objectManager = null;
    protected String PN_OBJECT_MANAGER_SERVICE = "object.manager.service";

    public static final String ORACLE = "Oracle";
    public static final String DB2 = "DB2";
    public static final String MYSQL = "MySql";
    public static final String SQLSERVER = "SqlServer";
    public static final String PN_DB_TYPE = "db.type";
    public static final String DEFAULT_DB_TYPE = ORACLE;
    /**
     * Database code handed to the database helper, as chosen by getPropertyDBType.
     */
    protected int m_dbType = 0;
    //start index - for sql query parametrization only
    protected long m_startIndex = DEFAULT_EXPORT_START_INDEX;

    /**
     * DOM document of the file currently open; created by openNewFile and cleared by closeFile, so
     * it exists only between those two calls.
     */
    Document m_document=null;
    /**
     * Gathers every object node of the current file; it is never attached to m_document but is
     * serialized on its own when the file is closed.
     */
    private Element typeNode=null;

    protected UamsObjectFactory m_factory = null;

    public enum ReturnStatus {noHandlerDefined,nodeCreationError,success}

    /**
     * Once m_failedObjects reaches this count within one export, addObjectToFile throws and the
     * export stops.
     */
    private int m_maxFailedObjects = 1000;
    private int m_failedObjects = 0;

    private String m_exportPropertiesLocation = "";
    private String m_exportFilesLocation = "";

    /**
     * Last object number to export across all classes; zero means no upper bound, since
     * readObjects only checks it when positive.
     */
    private long m_endObjectNumber = 0;

	private String m_propsFileLocation;
	private String m_fileLocationProp;
    
    /**
     * Reads configuration in a fixed order: the table prefix has to be set before
     * populateExportObjectsStructure runs, because that method prepends it to each table name.
     * Missing services throw UamsConfigurationException, so an incompletely configured module
     * fails here rather than during an export.
     */
    @Override
    public void init (UamsModuleManagmentContext context,
		      UamsConfigProperties properties)
	throws UamsOperationException {
	super.init(context, properties);

	//log file location
	m_logFileLocation = 
	    properties.getString(PN_LOG_FILE_DEFINITION_LOCATION,
				 DEFAULT_LOG_FILE_DEFINITION_LOCATION);

	String[] stringArray = properties.getStringArray(PN_TRANSLATION_TABLE,
							 DEFAULT_TRANSLATION_TABLE);
        if(stringArray!=null)
            populateObjsSymbolTables(stringArray);

	//export file names
	m_numberFilesInOneDirectory = 
	    properties.getInt(PN_NUMBER_FILES_IN_ONE_DIRECTORY, 
			      DEFAULT_NUMBER_FILES_IN_ONE_DIRECTORY);
	m_numberObjectsInFile = properties.getInt(PN_NUMBER_OBJECTS_IN_FILE,
                                                  DEFAULT_NUMBER_OBJECTS_IN_FILE);

	//export indexes
	m_startIndex = properties.getLong(PN_EXPORT_START_INDEX,
                                          DEFAULT_EXPORT_START_INDEX);
	m_maxBlockSize = properties.getInt(PN_MAX_BLOCK_SIZE,
					   DEFAULT_MAX_BLOCK_SIZE);

	//uamsHomeDirectory
	m_uamsHomeDirectory = System.getProperty("mellano.system.home");
	// Appends a separator so later string concatenation with a relative path yields a child path,
	// for example "/opt/uams" plus "exports" becomes "/opt/uams/exports". The system property has
	// to be set, since endsWith is called on it directly.
	if(!m_uamsHomeDirectory.endsWith("/")) 
	    m_uamsHomeDirectory+=File.separatorChar;

	//table prefix
	m_tablePrefix = properties.getString(PN_TABLE_PREFIX,
					     "");

	m_fileMode = properties.getBoolean(PN_FILE_MODE,false);

    // File mode needs only the data manager; the JDBC pool stays null and is never looked up.
    if (m_fileMode)
	{
	    String poolName = properties.getString(PN_OBJECT_MANAGER_SERVICE,
	    								     null);
	    if (poolName == null)
	    {
	    	throw new UamsConfigurationException("Service "+
	    			PN_OBJECT_MANAGER_SERVICE+" was not configured.");
	    }
	    
	    m_objectManager = (UamsDataManager)context.lookup(poolName);
	    if (m_objectManager == null)
	    {
	    	throw new UamsConfigurationException("Service "+
	    			poolName+" was not found.");
	    }
	}
    else
	{
	    // Any failure, including a lookup result of the wrong type, is rethrown as
	    // UamsOperationException carrying only the original message.
	    try {
		//jdbc pool
		String poolClass = properties.getString(PN_JDBC_POOL_CLASS ,
							null);

		m_pool = (JDBCObjectPool)context.lookup(poolClass);
	    } catch (Exception e) {
		throw new UamsOperationException("Failed to intialialize JDBC pool object." + 
						 e.getMessage());
	    }
	}

	//create export objects structure
	stringArray = properties.getStringArray(PN_EXPORT_OBJECTS,
						DEFAULT_EXPORT_OBJECTS);

	// Relies on m_tablePrefix having been read above.
	m_exportObjects = populateExportObjectsStructure(stringArray);

	//initializing filters field arrays
	includedFields = new Vector[m_exportObjects.length];
	excludedFields = new Vector[m_exportObjects.length];
	includedProperties = new Vector[m_exportObjects.length];
	excludedProperties = new Vector[m_exportObjects.length];
	filters = new String[m_exportObjects.length];

	//db type
	m_dbType = getPropertyDBType(properties);
	
	// The factory is required in both modes, although only the database helper receives it.
	String factoryName = properties.getString(PN_OBJECT_FACTORY,  null);
	if (factoryName == null)
	{
		throw new UamsConfigurationException("Service "+PN_OBJECT_FACTORY+" was not configured.");
	}
	
	m_factory = (UamsObjectFactory)context.lookup(factoryName);
	if (m_factory == null)
	{
		throw new UamsConfigurationException("Service "+factoryName+" was not found.");
	}
	
    	//properties file default location configuration
		m_propsFileLocation =  properties.getString(PN_PROPS_FILE_LOCATION, null);
		m_fileLocationProp = 
		properties.getString("export.file.location", null);
	
    }

    /**
     * Splits each entry at its first colon: the trimmed text before it is the class name key, and
     * everything after it goes unchanged to a HashSymbolTable. An entry without a colon makes
     * indexOf return -1 and substring throw; a repeated class name replaces the earlier table.
     */
    private void populateObjsSymbolTables(String[] stringArr){
        for (int i=0;i < stringArr.length; i++){
            int index = stringArr[i].indexOf(':');
            m_symbolTable.put(stringArr[i].substring(0,index).trim(),new HashSymbolTable(stringArr[i].substring(index+1)));
        }
    }

    /**
     * Splits each entry on every colon: field 0 is the class name, field 1 becomes the prefixed,
     * upper-cased table name, field 2 is upper-cased, and the rest are only trimmed. With prefix
     * "SEC_" an entry whose second field is " users " yields table "SEC_USERS". Fewer than six
     * fields throws ArrayIndexOutOfBoundsException, which is not caught here; fields beyond the
     * sixth are ignored.
     */
    private ExportUtils.ExportObject[] populateExportObjectsStructure(String[] stringArr) throws UamsOperationException{

        ExportUtils.ExportObject[] exportObjects = new ExportUtils.ExportObject[stringArr.length];

        for (int i=0;i < stringArr.length; i++){
            String []values = stringArr[i].split(":");
            try {
                exportObjects[i] =
                    new ExportUtils.ExportObject(values[0].trim(),
                                                 m_tablePrefix + values[1].trim().toUpperCase(),
                                                 values[2].trim().toUpperCase(),
                                                 values[3].trim(),values[4].trim(),values[5].trim());
            } catch (UamsOperationException e) {
                throw e;
            }
        }

        return exportObjects;
    }

    //0 - Oracle, 1 - MySql, 2 - DB2, 3 - SqlServer
    private int getPropertyDBType(UamsConfigProperties properties)
	throws UamsOperationException  {

        // Matches ignoring case, so "mysql" gives 1; any unrecognised name falls through to 0, the
        // same code as Oracle.
        String dbTypeStr =  properties.getString(PN_DB_TYPE, DEFAULT_DB_TYPE);
        int dbType=0;
        if(dbTypeStr.equalsIgnoreCase(ORACLE))
            dbType = 0;
        else if(dbTypeStr.equalsIgnoreCase(MYSQL))
            dbType = 1;
        else if(dbTypeStr.equalsIgnoreCase(DB2))
            dbType = 2;
        else if(dbTypeStr.equalsIgnoreCase(SQLSERVER))
            dbType = 3;

        return dbType;
    }

    /**
     * The log writer is opened before the module becomes active because logExportInfo and
     * closeLogFile write to it.
     */
    @Override
    public void activate() throws UamsOperationException{
	setLogFile(m_logFileLocation,m_uamsHomeDirectory);
	super.activate();
    }

    @Override
    public void terminate() throws UamsOperationException {
	    // Closes the export log and drops the references set up in init and by exports.
	    super.terminate();
	    if (m_exportLogger != null)
	        m_exportLogger.close();
	    m_exportObjects = null;
	    m_pool = null;
	    m_exportObjects = null;
	    m_factory = null;
	    includedFields = null;
	    excludedFields = null;
	    includedProperties = null;
	    excludedProperties = null;
	    filters = null;
	    m_symbolTable = null;
	    m_objectManager = null;
    }

    @Override
    protected UamsService createService()
	throws UamsOperationException {
	// The inner service instance reads and writes this module's fields directly.
	return new UamsObjectsExporterService();
    }

    /**
     * Performs exports and also acts as the SAX error handler while the properties file is parsed.
     */
    protected class UamsObjectsExporterService
	implements UamsExportService, UamsService, ErrorHandler {

	/**
	 * Input settings override the stored ones only when given. A non-empty properties location
	 * wins; an empty one falls back to the configured file if there is one, else keeps the
	 * previous location, as null does. Numeric values count only when positive and stay in the
	 * fields for later calls. Returns 0 on full success and 8 when the export threw or any object
	 * failed to convert.
	 */
	@Override
	public int exportObjects (String exportName, ExportUtils.ExportInput input)
	    throws UamsOperationException {
	    if(input.getExportProperties()!=null){
	    	if(!"".equals(input.getExportProperties()))
	    	{
	    	    m_exportPropertiesLocation=input.getExportProperties();
	    	}
	    	else if(m_propsFileLocation!=null && !"".equals(m_propsFileLocation)) 
	    	{
	    		m_exportPropertiesLocation=m_propsFileLocation;
	    	}
	    }
	    // Resolved before the export location, so a missing properties file fails the call before
	    // any output location is checked.
	    setPropertiesFile(m_exportPropertiesLocation,m_uamsHomeDirectory);
	    
	    // A null input location is not equal to "", so it sets the location to null and
	    // setExportFile falls back to the home directory; an empty input with no configured
	    // fallback keeps the previous call's location.
	    if(!"".equals(input.getExportFilesLocation()))
	    	m_exportFilesLocation = input.getExportFilesLocation();
	    else 
	    	if(m_fileLocationProp!=null && !"".equals(m_fileLocationProp))
	    		m_exportFilesLocation = m_fileLocationProp;
	    	
	    setExportFile(m_exportFilesLocation,m_uamsHomeDirectory);
	
	    if(input.getNumberObjectsInFile()>0)
	    	m_numberObjectsInFile = input.getNumberObjectsInFile();
	    if(input.getNumberFilesInOneDirectory()>0)
	    	m_numberFilesInOneDirectory = input.getNumberFilesInOneDirectory();
	    if(input.getStartObjectNumber()>0) 
	    	m_startIndex = input.getStartObjectNumber();
	    if(input.getEndObjectNumber()>0)
	    	m_endObjectNumber = input.getEndObjectNumber();
	    // Failures are counted per call, so the failure limit applies to each export separately.
	    m_failedObjects = 0;

	    try 
	    {
		export(m_exportFilesLocation, m_numberObjectsInFile,
		   m_numberFilesInOneDirectory, m_startIndex, m_endObjectNumber);
	    } 
	    catch (UamsOperationException e) 
	    {
		// The log is flushed on both the failing and the normal path before returning.
		DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,
			  "Export Finished With Errors: " + e);
		closeLogFile();
		return 8;
	    }
	    closeLogFile();

	    // Objects that failed to convert were skipped rather than aborting the run, so the call
	    // still reports 8 here.
	    if(m_failedObjects!=0) return 8;
	    return 0;

	}


	/**
	 * The log is flushed after every export and stays open until terminate. A failure while
	 * flushing is only written to the debug log.
	 */
	private void closeLogFile()
	{
		try
		{
			m_exportLogger.flush();
		}
		catch(Exception e)
		{
			DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,
					  "Closing export log file error.");
		}
	}

	/**
	 * Resolves the output root: null or empty means the home directory, and a relative path is
	 * appended to the home directory string, for example "exports" under "/opt/uams/" gives
	 * "/opt/uams/exports". The directory is not created here; when per-type directories are
	 * disabled it has to exist already for files to open.
	 */
	private void setExportFile(String exportFileLocation,
				   String uamsHomeDirectory)
	    throws UamsOperationException {

	    if (exportFileLocation == null || exportFileLocation.equals("")) {
		if (uamsHomeDirectory == null || uamsHomeDirectory.equals("")) {
		    // Neither a location nor a home directory leaves nothing to write to.
		    throw new UamsConfigurationException(1700216);
		} else {
		    exportFileLocation = uamsHomeDirectory;
		}
	    }

	    try {
		exportFile = new File(exportFileLocation);
		if (!exportFile.isAbsolute()) {
		    exportFile = new File(uamsHomeDirectory + exportFileLocation);
		}
		logExportInfo ("Export file: " + exportFile.getPath());
	    } catch (Exception e) {
		String[] args = {exportFileLocation};
		throw new UamsConfigurationException(1700217,args);
	    }
	}

	/**
	 * Tries the path as given, relative to the working directory, then appended to the home
	 * directory; if neither exists the call fails. Null or empty leaves propertiesFile null, which
	 * makes readProperties skip parsing.
	 */
	private void setPropertiesFile(String propertiesFileLocation,
				       String uamsHomeDirectory)
	    throws UamsOperationException {

	    if (propertiesFileLocation == null || propertiesFileLocation.equals("")) {
		propertiesFile = null;
		return;
	    }

	    try {
		propertiesFile = new File(propertiesFileLocation);
		if (!propertiesFile.exists()) {
		    propertiesFile = new File(uamsHomeDirectory+propertiesFileLocation);
		    if (!propertiesFile.exists()) {
			String[] args = {propertiesFileLocation};
			// This throw is caught by the catch below and replaced by an equal exception.
			throw new UamsConfigurationException(1700217,args);
		    }
		}
		logExportInfo ("Properties file: " +
			   propertiesFile.getAbsolutePath());
	    } catch (Exception e) {
		String[] args = {propertiesFileLocation};
		throw new UamsConfigurationException(1700217,args);
	    }
	}

	/**
	 * readProperties has to run first because readObjects selects classes, filters and field lists
	 * from the arrays it fills.
	 */
	private void export(String exporFileLocation,
			    int numberObjectsInFile,
			    int numberFilesInOneDirectory,
			    long startObjectNumber,
			    long endObjectNumber)
	    throws UamsOperationException {
	    readProperties();

	    readObjects(numberObjectsInFile,
		    numberFilesInOneDirectory, 
		    startObjectNumber, endObjectNumber);
	}

	/**
	 * Writes every selected class in descriptor order. The start and end numbers count objects
	 * across all classes together: whole classes below the start are skipped, and the loop stops
	 * after the class that contains the end. File numbers restart at 0 for each class, while
	 * objectNumber keeps running and only feeds log and error messages.
	 */
	private void readObjects(int numberObjectsInFile,
				 int numberFilesInOneDirectory,
				 long startObjectNumber,
				 long endObjectNumber)
	    throws UamsOperationException {
	    
		
		long objectsInCurrentFile = 0;
	    long currentFileNumber = 0;
	    long objectNumber= 0;
		int i = 0;
	    UamsObject uamsObject = null;
	    String filter=null;
	    // Taken once so every directory and file of this run shares the same time suffix.
	    String startProcessTime = getStartProcessTime(); //get the starting time of this process start
	    
	    File currentExportDirectory = exportFile;
	    OutputStreamWriter cuurentFile=null;
	    // With a start of 0 or 1 the running number begins at 0.
	    if(startObjectNumber>1) objectNumber = startObjectNumber;

	    // XML factories look up implementations through the context class loader, so it points at
	    // this module's loader for the run and is restored in finally.
	    ClassLoader cl = Thread.currentThread().getContextClassLoader();
	    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
	    try 
	    {
	    	for (int j=0;j<m_exportObjects.length;j++){
	    		boolean found=true;
	    		int indexOfArr=0;
	    		// When a properties file listed classes, a descriptor whose class is not listed is
	    		// skipped, and the list index of a listed one selects its filter and field
	    		// vectors. For objects {"a.B","c.D"} and class "c.D" the search ends at i=1, so
	    		// indexOfArr is 1. With no list every class passes and indexOfArr stays 0.
	    		if (objects!=null)
	    		{
	    			for (i=0;i<objects.length;i++) 
	    			{
	    				found=false;
	    				indexOfArr=i;
	    				if (!m_exportObjects[j].getObjClass().equals(objects[i]))
	    					continue;
	    				else 
	    				{
	    					found = true;
	    					break;
	    				}
	    			}
	    			if (!found)
	    				continue;
	    			else
	    				if (filters.length>0 && filters[indexOfArr]!=null )
	    					filter = filters[indexOfArr];

	    		}

	    		// Compared by exact class name; the flag goes only to the database helper.
	    		boolean isCryptoKey = m_exportObjects[j].getObjClass().equals(UamsCryptoKey.class.getName());
	    		
	    		//reset objects extraction parametrs
		    ObjectHelper objHelper;

	    	String className = m_exportObjects[j].getObjClass();
	    	// File mode reads through the data manager with just the class and filter; otherwise
	    	// the database helper gets the class's symbol table (null when none is configured) and
	    	// the remaining start and end numbers.
	    	if (m_fileMode)
	    		objHelper = new UamsExportFileHelper(m_objectManager,className,filter);
	    	
	    	else
		    objHelper = new UamsExportDBHelper(m_symbolTable.get(className),
	    					       m_factory, m_pool,
	    					       m_exportObjects[j].getObjTable(),
	    					       startObjectNumber,
	    					       endObjectNumber,
	    					       m_maxBlockSize,
	    					       filter,
	    					       m_exportObjects[j].getObjOrderField(),
	    					       m_dbType,
	    					       isCryptoKey,
	    					       m_exportObjects[j].getObjBlobField());
	
	    		// Counting first lets a start number beyond this class skip it without reading
	    		// objects.
	    		long objCount = objHelper.getObjectsCount();

	    		// Example: a start of 120 with 100 objects here skips this class and leaves 20 for
	    		// the next one. With a start of 1 an empty class is skipped with the start
	    		// unchanged, but with a start of 0 it still produces a file.
	    		if(startObjectNumber>objCount) {//start index is bigger than number of objects, start index relates to next object type
	    			startObjectNumber-=objCount;
	    			continue;
	    		}
	    		else {
	    			// Later classes are passed a start number of 1.
	    			startObjectNumber=1;
	    			long numberFiles=0;

	    			//create first direcory
	    			if(numberFilesInOneDirectory>0){
	    					// Directory 0 of this class; later ones are created as files roll
	    					// over.
	    					currentExportDirectory = 
	    					createExportDir(m_exportObjects[j].getObjShortName(),
	    							numberFiles,startProcessTime);
	    				}

	    			cuurentFile = openNewFile(generateFileName(currentExportDirectory,
	    							currentFileNumber,
	    							m_exportObjects[j].getObjShortName(),
	    							startProcessTime),
	    						  m_exportObjects[j].getObjClass());
	    			currentFileNumber++;

	    			// The helper signals the end with null.
	    			while((uamsObject = objHelper.getNext())!=null){

	    				// The return status is ignored, so a failed object still advances both
	    				// counters.
	    				addObjectToFile(cuurentFile,uamsObject,j,objectNumber,indexOfArr);
	    				objectNumber++;objectsInCurrentFile++;

	    				// Example with 2500 per file and 10 per directory: after file 9 closes,
	    				// currentFileNumber is 10 and 10%10 is 0, so directory 1 is created and
	    				// file 10 opens in it; directory n holds files 10n to 10n+9. A file filled
	    				// by the class's last object is still followed by a new file, which the
	    				// code after the loop closes with no objects.
	    				if(objectsInCurrentFile>=numberObjectsInFile)
	    				{
	    					closeFile(cuurentFile,objectNumber);

	    					if(numberFilesInOneDirectory>0 && 
	    							(currentFileNumber%numberFilesInOneDirectory==0)) 
	    					{
	    						numberFiles = currentFileNumber/numberFilesInOneDirectory;
	    						currentExportDirectory = createExportDir(m_exportObjects[j].getObjShortName(),
	    								numberFiles,startProcessTime);
	    					}

	    					String fileName = generateFileName(currentExportDirectory,
	    							currentFileNumber,
	    							m_exportObjects[j].getObjShortName(),
	    							startProcessTime);

	    					objectsInCurrentFile=0;

	    					cuurentFile = 
	    						openNewFile(fileName,m_exportObjects[j].getObjClass());

	    					currentFileNumber++;
	    				}
	    			}

	    			//close the last file of the current type
	    			closeFile(cuurentFile,objectNumber);
	    			// The counters reset so the next class starts at file 0 with an empty file.
	    			objectsInCurrentFile=0;
	    			currentFileNumber=0;

	    			// Example: an end of 150 with 100 objects here continues with 50 left; if the
	    			// next class has 80 objects, 50 falls within it and the loop stops after that
	    			// class. An end of 0 never stops the loop, since it only decreases.
	    			if(endObjectNumber >0 && endObjectNumber <= objCount) //end index falls within current type
	    				break; 
	    			endObjectNumber-=objCount;
	    		}
	    	}
	    } 
	    catch (UamsOperationException e) 
	    {
	    	// Logged to the export log before exportObjects logs it again to the debug log.
	    	logExportInfo(e);
	    	throw e;
	    }
	    finally
	    {
	    	// Closing a writer that closeFile already closed has no effect under the Closeable
	    	// contract; after an exception this closes the partly written file without its closing
	    	// tags.
	    	if (cuurentFile != null)
	    	{
	    		try { cuurentFile.close(); } catch (IOException ioe) { }
	    	}
	    	Thread.currentThread().setContextClassLoader(cl);
	    }
	}
	
	/**
	 * Opens the next file in UTF-8, matching the declaration, and writes the prolog, an internal
	 * DTD and the root start tag; only closeFile writes the root end tag. Also starts a new DOM
	 * document and a type element named after the class, which hold the file's objects in memory
	 * until it is closed. Each failure is logged to the debug log and rethrown with its own code.
	 */
	private OutputStreamWriter openNewFile(String fileName, String objectType)
	    throws UamsOperationException{

	    OutputStreamWriter oswr=null;

	    //create new writer
	    try {
		oswr = new OutputStreamWriter(new FileOutputStream(fileName),"UTF-8");
	    } catch (UnsupportedEncodingException e) {
		String[] args ={fileName};
		UamsOperationException uamsEx =
		    new UamsOperationException (1, 1700225,args,e);
		DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,uamsEx);
		throw uamsEx;
	    } catch (FileNotFoundException e) {
		String[] args ={fileName};
		UamsOperationException uamsEx =
		    new UamsOperationException (1, 1700226,args,e);
		DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,uamsEx);
		throw uamsEx;
	    }

	    //start new file
	    try {
		oswr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		oswr.write("<!DOCTYPE uamsObjects[\n"+
		       "<!ELEMENT uamsObjects (type+)>\n"+
		       "<!ELEMENT type (uamsObject+)>\n"+
		       "<!ELEMENT uamsObject (objName, className, attributeList?, propertyList?)>\n"+
		       "<!ELEMENT propertyList (property*)>\n"+
		       "<!ELEMENT attributeList (attribute*)>\n"+
		       "<!ELEMENT attribute (key, datatype, value)>\n"+
		       "<!ELEMENT property (key, datatype, value)>\n"+
		       "<!ELEMENT value (#PCDATA | array | uamsObject)*>\n"+
		       "<!ELEMENT key (#PCDATA)>\n"+
		       "<!ELEMENT className (#PCDATA)>\n"+
		       "<!ELEMENT objName (#PCDATA)>\n"+
		       "<!ELEMENT datatype (#PCDATA)>\n"+
		       "<!ELEMENT array (array-entry*)>\n"+
		       "<!ELEMENT array-entry (value*)>\n"+
		       "<!ATTLIST type name CDATA #REQUIRED>\n"+
		       "<!ATTLIST property mandatory (true | false) \"true\">\n"+
		       "<!ATTLIST attribute mandatory (true | false) \"true\">\n"+
		       "<!ATTLIST property trim (true | false) \"true\">\n"+
		       "]>\n");
		oswr.write("<uamsObjects>\n");
	    } catch (IOException e) {
		String[] args = {fileName};
		UamsOperationException uamsEx =
		    new UamsOperationException (1, 1700227,args, e);
		DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, uamsEx);
		throw uamsEx;
	    }
	    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder parser = null;

	    try {
		parser = docBuilderFactory.newDocumentBuilder();
	    } catch (ParserConfigurationException e) {
		String[] args ={fileName};
		UamsOperationException uamsEx =
		    new UamsOperationException (1, 1700228,args,e);
		DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,uamsEx);
		throw uamsEx;
	    }

	    // newDocumentBuilder either returns a builder or throws, so this branch runs whenever the
	    // try above succeeded.
	    if(parser != null){
		//create doc object and build root node
		m_document = parser.newDocument();
		typeNode = m_document.createElement(TYPE);
		typeNode.setAttribute(NAME,objectType);
	    }

	    logExportInfo("New file " + fileName + " has been created.");

	    return oswr;
	}

	/**
	 * Picks the include and exclude vectors at arrIndex when the arrays reach that far, otherwise
	 * empty vectors, and lets the class's handler build a node in m_document. A conversion failure
	 * is logged with the object name, type and running number, counted, and reported as
	 * nodeCreationError so the export goes on; only the failure that brings the count to
	 * m_maxFailedObjects throws and aborts.
	 */
	protected ReturnStatus addObjectToFile(OutputStreamWriter out,
					       UamsObject object,
					       int obj,
					       long objectNumber,
					       int arrIndex)
	    throws UamsOperationException {

	    Node n = null;
	    Vector includedFields = new Vector();
	    Vector excludedFields = new Vector();
	    Vector includedProperties = new Vector();
	    Vector excludedProperties = new Vector();


	    // The outer module's arrays are named explicitly because these locals shadow them.
	    if(UamsObjectsExporterHelperModule.this.includedFields.length>arrIndex) 
		includedFields= UamsObjectsExporterHelperModule.this.includedFields[arrIndex];
	    if(UamsObjectsExporterHelperModule.this.excludedFields.length>arrIndex)
		excludedFields= UamsObjectsExporterHelperModule.this.excludedFields[arrIndex];
	    if(UamsObjectsExporterHelperModule.this.includedProperties.length>arrIndex)
		includedProperties= UamsObjectsExporterHelperModule.this.includedProperties[arrIndex];
	    if(UamsObjectsExporterHelperModule.this.excludedProperties.length>arrIndex)
		excludedProperties= UamsObjectsExporterHelperModule.this.excludedProperties[arrIndex];


		Object2XmlContext context = new Object2XmlContext(includedFields,excludedFields,includedProperties,excludedProperties);

		// add uams object
		Object2XmlHandler handler = m_exportObjects[obj].getObjXmlHandler();

		try 
		{
		    n = handler.exportObject (object, m_document, context);
		}
		catch(UamsException e) 
		{
		    String[] args = {object.getName(), m_exportObjects[obj].getObjShortName().toUpperCase(),
			     (new Long(objectNumber)).toString()};
		    logExportInfo(new UamsOperationException(1700234,args,e));
		    m_failedObjects++;
		    //if number of failed objects reaches max allowed then stop the process
		    if(m_failedObjects == m_maxFailedObjects) 
		    {
		    	String[] args1 =  {(new Long(m_failedObjects)).toString()};
		    	throw new UamsOperationException(1700235,args1);
		    }

		    return ReturnStatus.nodeCreationError;
		}
		// The node joins the current file's type element and is written only when closeFile runs.
		typeNode.appendChild(n);
		return ReturnStatus.success;
	}

	/**
	 * Serializes the type element with an identity transformer, without declaration or
	 * indentation, writes it after the prolog from openNewFile, adds the root end tag and closes
	 * the stream. The file then reads as the prolog, "<uamsObjects>", the single type element and
	 * "</uamsObjects>". objectNumber only goes into the log line.
	 */
	protected void closeFile(OutputStreamWriter out, long objectNumber)
	    throws UamsOperationException {

	    //create Transformer
	    TransformerFactory factory = TransformerFactory.newInstance();
	    Transformer aTransformer = null;
	    try {
		aTransformer = factory.newTransformer();
	    } catch (TransformerConfigurationException e) {
		UamsOperationException uamsEx =
		    new UamsOperationException (1700229,e);
		logExportInfo(uamsEx);
		throw uamsEx;
	    }
	    aTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
	    aTransformer.setOutputProperty(OutputKeys.INDENT,"no");
	    StringWriter strWriter = new StringWriter();
	    Source source = new DOMSource(typeNode);
	    Result result = new StreamResult(strWriter);
	    try {
		aTransformer.transform(source, result);
	    } catch (TransformerException e) {
		UamsOperationException uamsEx =
		    new UamsOperationException (1700230,e);
		logExportInfo (uamsEx);
		throw uamsEx;
	    }

	    try {
		out.write(strWriter.getBuffer().toString());
		out.write("</uamsObjects>\n");
		out.flush();
		out.close();
	    } catch (IOException e) {
		UamsOperationException uamsEx =
		    new UamsOperationException (1700231,e);
		logExportInfo(uamsEx);
		throw uamsEx;
	    }

	    logExportInfo ("File closed, last object number in file: "+objectNumber);

	    //clean up after close
	    m_document = null;
	    // Clearing the document and type element means no node can be added until openNewFile
	    // builds the next ones.
	    typeNode = null;
	}

	/**
	 * Parses the properties file into the parallel selection arrays, one entry per uamsObject
	 * element found anywhere in the document. With no file it returns before touching them, so
	 * arrays from an earlier export or from init stay in force.
	 */
	private void readProperties()
	    throws UamsOperationException {
	    properties = new Hashtable();

	    if (propertiesFile == null)  return;

	    //replace the current class loader while parsing
	    ClassLoader cl = Thread.currentThread().getContextClassLoader();
	    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
	    try {
		FileInputStream fis = new FileInputStream (propertiesFile);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The parser validates against the document's DTD and reports problems to this service;
		// external entities, XInclude and entity expansion are turned off.
		factory.setIgnoringElementContentWhitespace (true);
		factory.setValidating(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder parser = factory.newDocumentBuilder();
		parser.setErrorHandler(this);

		Document document = parser.parse (fis);
		NodeList dbobjects = document.getElementsByTagName (OBJECT);
		objects = new String[dbobjects.getLength()];
		filters = new String[dbobjects.getLength()];
		includedFields = new Vector[dbobjects.getLength()];
		excludedFields = new Vector[dbobjects.getLength()];
		includedProperties = new Vector[dbobjects.getLength()];
		excludedProperties = new Vector[dbobjects.getLength()];

		for (int i=0; i<dbobjects.getLength(); i++) {
		    // Example: a uamsObject named "a.B" holding a filter " x=1 " and an included attribute
		    // "cn" yields objects[i] "a.B", filters[i] "x=1" and includedFields[i] ["CN"]. A
		    // missing filter gives "", and every attribute and property name is upper-cased.
		    String objectName = dbobjects.item (i).getAttributes().getNamedItem(NAME).getNodeValue();
		    objects[i] = objectName;
		    // getElementsByTagName searches all descendants, and only the first filter or list
		    // element is used; a missing name attribute or an empty element makes the lookup
		    // throw, which the catch below turns into a configuration error.
		    NodeList filterElement = ((Element)dbobjects.item(i)).
			getElementsByTagName(FILTER);
		    if (filterElement.getLength()==0)
			filters[i] = "";
		    else
			filters[i] = ((Element)filterElement.
				  item(0)).getChildNodes().item(0).getNodeValue().trim();

		    NodeList includedFieldsElement = ((Element)dbobjects.item(i)).
			getElementsByTagName(INCLUDED_ATTR);
		    includedFields[i] = new Vector();
		    if (includedFieldsElement.getLength()!=0)
		    {
			NodeList fields = ((Element)includedFieldsElement.item(0)).
			getElementsByTagName(ATTRIBUTE);
			for (int j=0;j<fields.getLength();j++)
			    {
				String value = fields.item(j).getChildNodes().item(0).
					getNodeValue().trim();

				includedFields[i].addElement(value.toUpperCase());
			    }
		    }

		    NodeList excludedFieldsElement = ((Element)dbobjects.item(i)).
			getElementsByTagName(EXCLUDED_ATTR);
		    excludedFields[i] = new Vector();
		    if (excludedFieldsElement.getLength()!=0)
		    {
			NodeList fields = ((Element)excludedFieldsElement.item(0)).
			getElementsByTagName(ATTRIBUTE);
			for (int j=0;j<fields.getLength();j++)
			    {
				String value = fields.item(j).getChildNodes().item(0).
					getNodeValue().trim();

				excludedFields[i].addElement(value.toUpperCase());
			    }
		    }

		    NodeList includedPropertiessElement = ((Element)dbobjects.item(i)).
			getElementsByTagName(INCLUDED_PROP);
		    includedProperties[i] = new Vector();
		    if (includedPropertiessElement.getLength()!=0)
		    {
			NodeList properties = ((Element)includedPropertiessElement.item(0)).
			getElementsByTagName(PROPERTY);
			for (int j=0;j<properties.getLength();j++)
			    {
				String value = properties.item(j).getChildNodes().item(0).
					getNodeValue().trim();

				includedProperties[i].addElement(value.toUpperCase());
			    }
		    }

		    NodeList excludedPropertiesElement = ((Element)dbobjects.item(i)).
			getElementsByTagName(EXCLUDED_PROP);
		    excludedProperties[i] = new Vector();
		    if (excludedPropertiesElement.getLength()!=0)
		    {
			NodeList properties = ((Element)excludedPropertiesElement.item(0)).
			getElementsByTagName(PROPERTY);
			for (int j=0;j<properties.getLength();j++)
			    {
				String value = properties.item(j).getChildNodes().item(0).
					getNodeValue().trim();

				excludedProperties[i].addElement(value.toUpperCase());
			    }
		    }

		}
		    
	    } catch (Exception e) {
		// Every failure, including a validation error rethrown by the handlers, becomes a
		// configuration error that names only the file path.
		String[] args = {propertiesFile.getAbsolutePath()};
		throw new UamsConfigurationException(1700218,args);
	    } finally {
		Thread.currentThread().setContextClassLoader(cl);
	    }
	}

	//Error Handlers

	//Error handler to report errors
	@Override
	public void error(SAXParseException e) throws SAXException {
	    // Rethrowing makes a validity error stop the parse, so an invalid properties file fails
	    // the export.
	    logExportInfo(e+" LineNumber:"+e.getLineNumber()+", ColumnNumber:"+e.getColumnNumber());
	    throw e;
	}

	//Error handler to report fatal errors
	@Override
	public void fatalError(SAXParseException e) throws SAXException {
	    // Fatal errors are logged the same way and also stop the parse.
	    logExportInfo(e+" LineNumber:"+e.getLineNumber()+", ColumnNumber:"+e.getColumnNumber());
	    throw e;
	}

	//Error handler to report warnings
	@Override
	public void warning(SAXParseException e) throws SAXException {
	    // Warnings are only logged, and parsing continues.
	    logExportInfo(e+" LineNumber:"+e.getLineNumber()+", ColumnNumber:"+e.getColumnNumber());
	}

	/**
	 * Throwables are written with their full stack trace, anything else through toString. Any
	 * failure while writing, including a log writer that was never opened, goes to the debug log
	 * instead of propagating.
	 */
	private void logExportInfo(Object obj)
	{
		try
		{
			if(obj instanceof Throwable)
			{
				StringWriter sw = new StringWriter();
				Throwable th = (Throwable)obj;
				th.printStackTrace(new PrintWriter(sw));
				m_exportLogger.println(sw.getBuffer().toString());
			}
			else
				m_exportLogger.println(obj.toString());
		}
		catch(Exception ex)
		{
			DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,
					  "Error writing exporter log file.");
		}
	}

	/**
	 * Example: directory "/exp/users_export_dir_0_T", file 3, short name "users" and time T give
	 * "/exp/users_export_dir_0_T/export_3_users_T.xml" on a system using "/".
	 */
	private String generateFileName(File exportDirectory,long fileNumber, String typeShortName, String startTime) 
	{
	
	    StringBuffer sb = new StringBuffer();
	    sb.append("export_");
	    sb.append(fileNumber+"_");
	    sb.append(typeShortName+"_");
		sb.append(startTime);
		
	    return exportDirectory.getPath() + File.separatorChar + sb.toString() + ".xml";
	}

	/**
	 * Builds the path from the export root, so the directories of a class sit side by side, named
	 * like "users_export_dir_1_T". mkdirs also creates a missing export root; when it returns
	 * false, for instance because the directory exists, the result is only logged and the path is
	 * still returned, so a real failure shows up when a file cannot be opened there.
	 */
	private File createExportDir(String typeShortName,long dirNumber,String startTime)
	{
		String pathToCreate = exportFile.getPath() + File.separatorChar +typeShortName+
			"_export_dir_"+dirNumber+"_"+startTime;
		String msg = "";
		File dirPath = new File(pathToCreate);
		if(dirPath.mkdirs())
			msg = "Directory created: "+pathToCreate;
		else
			msg = "Directory "+pathToCreate+" creation failure.";

		logExportInfo(msg);

		return dirPath;
	}

	/**
	 * kk gives the hour as 1 to 24 and the single m leaves minutes unpadded, so seven minutes past
	 * shows as "7"; the result is used only in file and directory names.
	 */
	private String getStartProcessTime(){
		long currTime = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_kk-m-ss");
		return df.format(new Date(currTime));
	}
    }

    //logger
    private void setLogFile(String logFileLocation, String uamsHomeDirectory)
	throws UamsOperationException {

	// Tries the path as given, which resolves a relative path against the working directory, and
	// otherwise the home directory; the default "uamsObjectsExporter.log" therefore lands in the
	// home directory unless it already exists in the working directory. FileWriter replaces any
	// existing content, and the PrintWriter flushes on every println.
	File logFile = new File(logFileLocation);
	if (!logFile.exists()) {
	    logFile = new File(uamsHomeDirectory+logFileLocation);
	}

	try {
	    m_exportLogger = new PrintWriter(new FileWriter(logFile),true);
	} catch (IOException e) {
	    String[] args = {logFileLocation};
	    throw new UamsConfigurationException(1700215,args);
	}
    }

}
