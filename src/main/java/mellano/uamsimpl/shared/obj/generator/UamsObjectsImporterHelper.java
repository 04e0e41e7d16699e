/*
 * Imports UAMS objects described in XML files into the data manager obtained from the services
 * table. init reads the configuration, opens the import log and builds three tables keyed by
 * object class name: XML handlers, updators and update-callback arrays. importUamsObjects runs
 * init, collects the XML files, finds and parses each one, and passes each DOM to generateObjects.
 * generateObjects handles type elements named in IMPORT_ORDER first, then the remaining ones. Each
 * uamsObject element goes through handleOneNode, which builds a spec, and then handleObject, which
 * adds, replaces or updates the stored object. All steps share the log writer, the haveProblems
 * flag and the stop.on.fail setting, so init must run before anything else.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsimpl.shared.obj.xml.Object2XmlHandler;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;
import mellano.uamsx.acm.shared.obj.ACMRole;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UamsObjectsImporterHelper {

  public final static String PN_DATA_MANAGER = "data.manager";

  public final static String PN_TO_DELETE_FIRST = "delete.first";

  /**
   * When true, an existing object, unless it is a namespace, is removed and re-added instead of
   * being updated.
   */
  public final static boolean DEFAULT_TO_DELETE_FIRST = true;

  public final static String PN_APPEND_LOG_FILE = "append.log.file";

  public final static boolean DEFAULT_APPEND_LOG_FILE = false;

  public final static String PN_UPDATE = "update.existing";

  public final static boolean DEFAULT_UPDATE = true;

  public final static String PN_WARNING = "give.warning";

  public final static boolean DEFAULT_WARNING = false;

  public final static String PN_XML_FILE_DEFINITION_LOCATION =
    "xml.file.location";

  public final static String PN_LOG_FILE_DEFINITION_LOCATION =
    "log.file.location";

  public final static String DEFAULT_LOG_FILE_DEFINITION_LOCATION =
    "uamsObjectsImporter.log";

  public final static String PN_DTD_FILE_DEFINITION_LOCATION = "dtd.file.location";

  /**
   * Each entry has the form "objectClassName:handlerClassName" and must split on ':' into exactly
   * two parts.
   */
  public final static String PN_OBJECT_CTORS_HANDLERS = "spec.handlers";

  public final static String PN_OBJECT_CTORS_UPDATORS = "spec.updators";

  /**
   * Each entry is an object class name followed by one or more callback class names, all separated
   * by ':'.
   */
  public final static String PN_OBJECT_CTORS_UPDATE_CALLBACKS =
    "spec.update.callbacks";

  public final static String PN_TO_VALIDATE = "validate.xml";

  public final static boolean DEFAULT_TO_VALIDATE_XML = false;

  public final static String PN_STOP_ON_FAILURE = "stop.on.fail";

  public final static boolean DEFAULT_STOP_ON_FAILURE = false;

  /**
   * The fields below only hold their initial values until init overwrites them from the
   * configuration; for example, m_deleteFirst and m_update start false but default to true there.
   */
  protected boolean m_appendLogFile = DEFAULT_APPEND_LOG_FILE;

  protected String m_logFileLocation = null;

  protected String m_xmlFileLocation[] = null;

  protected String m_dtdFileLocation = null;

  protected boolean m_validateXml = DEFAULT_TO_VALIDATE_XML;

  /**
   * Filled by importerFileNames with the XML paths to import, in discovery order.
   */
  protected Vector m_importerFiles = null;

  protected UamsDataManager m_dataManager = null;

  protected PrintWriter m_importLogger = null;

  protected UamsConfigProperties m_props = null;

  /**
   * Passed as the caller argument to every data manager call; no code in this class assigns it.
   */
  protected Object m_caller = null;

  protected boolean m_deleteFirst = false;

  protected boolean m_update = false;

  protected boolean m_giveWarning = DEFAULT_WARNING;

  protected boolean m_stopOnFail = DEFAULT_STOP_ON_FAILURE;

  protected Hashtable m_handlers = null;

  protected Hashtable m_updators = null;

  protected Hashtable m_updateCallbacks = null;

  protected UamsObjectSpecGeneratorHandler specHandler = null;

  /**
   * Set by any reported problem and never cleared in this class; it decides which summary line
   * generateObjects writes.
   */
  protected boolean haveProblems = false;

  protected String uamsHomeDirectory = null;

  protected String uamsRootDirectory = null;

  public final static String NAMESPACE_CLASS_NAME =
    UamsNamespace.class.getName();

  /**
   * Type elements whose name attribute matches one of these class names, ignoring case, are
   * imported first and in this order, so namespaces and roles exist before the objects that come
   * later in the list.
   */
  protected static final String IMPORT_ORDER[] = { UamsNamespace.class.getName(),
      UamsRole.class.getName(), ACMRole.class.getName(),
      UamsPolicy.class.getName(), UamsResource.class.getName(),
      ACMEnvironmentItem.class.getName(), ACMEnvironment.class.getName(),
      ACMLogicEnvironment.class.getName(), UamsCryptoKey.class.getName(),
      UamsUser.class.getName(), };

  public void init(UamsProperties services, UamsConfigProperties props)
      throws UamsOperationException {
    // The data manager is the only service required here; a missing one is a configuration error.
    m_dataManager = (UamsDataManager) services.get("UamsDataManager");
    if (m_dataManager == null) {
      throw new UamsConfigurationException(
          "User manager UamsDataManager not found.");
    }
    m_deleteFirst = props.getBoolean(PN_TO_DELETE_FIRST, DEFAULT_TO_DELETE_FIRST);
    m_update = props.getBoolean(PN_UPDATE, DEFAULT_UPDATE);
    m_appendLogFile = props.getBoolean(PN_APPEND_LOG_FILE, DEFAULT_APPEND_LOG_FILE);
    m_giveWarning = props.getBoolean(PN_WARNING, DEFAULT_WARNING);
    m_validateXml = props.getBoolean(PN_TO_VALIDATE, DEFAULT_TO_VALIDATE_XML);
    m_stopOnFail = props.getBoolean(PN_STOP_ON_FAILURE, DEFAULT_STOP_ON_FAILURE);
    m_logFileLocation = props.getString(PN_LOG_FILE_DEFINITION_LOCATION,
        DEFAULT_LOG_FILE_DEFINITION_LOCATION);
    m_xmlFileLocation = props.getStringArray(PN_XML_FILE_DEFINITION_LOCATION,
        null);
    // At least one XML location must be configured, because importUamsObjects treats finding no
    // file as a failure.
    if ((m_xmlFileLocation == null) || (m_xmlFileLocation.length == 0)) {
      throw new UamsConfigurationException("XML files' location is missing.");
    }
    m_dtdFileLocation = props.getString(PN_DTD_FILE_DEFINITION_LOCATION, null);
    uamsHomeDirectory = System.getProperty("mellano.system.home");
    uamsRootDirectory = System.getProperty("mellano.security.root");
    // A trailing slash is added so that plain concatenation forms a path, for example "/opt/home"
    // plus "x.xml" gives "/opt/home/x.xml".
    if (uamsHomeDirectory.endsWith("/") == false) {
      uamsHomeDirectory = uamsHomeDirectory + "/";
    }
    if ((uamsRootDirectory != null) && (uamsRootDirectory.endsWith("/") == false)) {
      uamsRootDirectory = uamsRootDirectory + "/";
    }
    try {
      // The log path is used as given if that file already exists; otherwise it is resolved
      // against the home directory, so a relative name such as the default is created under home.
      File f = new File(m_logFileLocation);
      if (f.exists() == false) {
        f = new File(uamsHomeDirectory + m_logFileLocation);
      }
      // With append.log.file false, each run truncates the log.
      m_importLogger = new PrintWriter(new FileWriter(f, m_appendLogFile));

    } catch (IOException ioe) {
      throw new UamsOperationException(
          "Failed to create UAMS Object generator log file: " + ioe.getMessage());
    }

    String str[] = props.getStringArray(PN_OBJECT_CTORS_HANDLERS, null);
    m_handlers = new Hashtable();
    // A null array from getStringArray leaves the table empty; objects of any class then fail in
    // handleOneNode for lack of a handler.
    for (int i = 0; (str != null) && (i < str.length); ++i) {
      String ss[] = str[i].split(":");
      if (ss.length != 2) {
        throw new UamsConfigurationException(
            "Invalid object constructor configuration: " + str[i]);
      }
      String name = ss[0].trim();
      Object instance = null;
      try {
        // One handler instance is created per class name and reused for every object of that
        // class, so it gets the logger and services once here.
        instance = Class.forName(ss[1].trim()).newInstance();
        ((Object2XmlHandler) instance).setLogger(m_importLogger);
        ((Object2XmlHandler) instance).setServicesTable(services);
      } catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e) + ss[1]);
      }
      m_handlers.put(name, instance);
    }

    str = props.getStringArray(PN_OBJECT_CTORS_UPDATORS, null);
    m_updators = new Hashtable();
    for (int i = 0; (str != null) && (i < str.length); ++i) {
      String ss[] = str[i].split(":");
      if (ss.length != 2) {
        throw new UamsConfigurationException(
            "Invalid object constructor configuration: " + str[i]);
      }
      String name = ss[0].trim();
      Object instance = null;
      try {
        // The cast makes a class that is not a UamsObjectCallbackHandler fail here at init, not
        // during the import.
        instance = (UamsObjectCallbackHandler) Class.forName(ss[1].trim()).newInstance();
      } catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
      m_updators.put(name, instance);
    }

    str = props.getStringArray(PN_OBJECT_CTORS_UPDATE_CALLBACKS, null);
    m_updateCallbacks = new Hashtable();
    for (int i = 0; (str != null) && (i < str.length); ++i) {
      String ss[] = str[i].split(":");
      // For example, "a.B:c.X:c.Y" yields name "a.B" and an array of two callbacks, run in that
      // order by updateCallbacks.
      if (ss.length < 2) {
        throw new UamsConfigurationException(
            "Invalid object constructor configuration: " + str[i]);
      }
      String name = ss[0].trim();
      UamsObjectCallbackHandler callbacks[] = new UamsObjectCallbackHandler[ss.length - 1];
      for (int j = 1, index = 0; j < ss.length; ++j, ++index) {
        try {
          Object instance = Class.forName(ss[j]).newInstance();
          callbacks[index] = (UamsObjectCallbackHandler) instance;
        } catch (Exception e) {
          throw new UamsOperationException(UamsException.getNestedMessage(e));
        }
      }
      m_updateCallbacks.put(name, callbacks);
    }
  }

  /**
   * Walks the tree depth first and adds the path of each regular file whose name ends in ".xml";
   * the order follows File.listFiles.
   */
  protected void innerFiles2Vector(File dirArray[]) {
    int len = dirArray.length;
    for (int i = 0; i < len; i++) {
      if (dirArray[i].isDirectory()) {
        innerFiles2Vector(dirArray[i].listFiles());
      }
      else {
        if (dirArray[i].isFile() && dirArray[i].getName().endsWith(".xml")) {
          m_importerFiles.add(dirArray[i].getPath());
        }
      }
    }
  }

  /**
   * Rebuilds the list on each call. A directory location is scanned recursively. Any other
   * location is kept only if its name ends in ".xml", even if no such file exists, because
   * importUamsObjects later tries other bases and the classpath.
   */
  protected Enumeration importerFileNames() {
    m_importerFiles = new Vector();

    for (int i = 0; i < m_xmlFileLocation.length; i++) {
      String location = m_xmlFileLocation[i];
      File dir = new File(location);
      if (dir.isDirectory()) {
        innerFiles2Vector(dir.listFiles());
      }
      else {
        if (dir.getName().endsWith(".xml")) {
          m_importerFiles.add(location);
        }
      }
    }
    return m_importerFiles.elements();

  }

  public void importUamsObjects(UamsProperties services,
      UamsConfigProperties props) throws UamsOperationException,
      UamsSecurityException {
    // If init fails after opening the log, the finally block closes it; the exception still
    // propagates.
    boolean initialized = false;
    try {
      init(services, props);
      initialized = true;
    }
    finally {
      if (!initialized && (m_importLogger != null)) {
        m_importLogger.close();
      }
    }
    // Becomes true once at least one file or resource is found; if none is, the whole import fails
    // after the loop.
    boolean exist = false;
    Enumeration e = importerFileNames();
    m_importLogger.println(new Date() + " " + "UamsObjectsImporter");
    m_importLogger.println("deleteFirst=" + m_deleteFirst);
    m_importLogger.println("update=" + m_update);
    m_importLogger.println("giveWarning=" + m_giveWarning);
    m_importLogger.println("stopOnFail=" + m_stopOnFail);
    try {
      while (e.hasMoreElements()) {
        String xmlFile = (String) e.nextElement();
        File file = new File(xmlFile);
        // Lookup order: the path as given, then under the home directory, then under the root
        // directory if set, and finally as a classpath resource.
        if (file.exists() == false) {
          file = new File(uamsHomeDirectory + xmlFile);
        }
        if ((file.exists() == false) && (uamsRootDirectory != null)) {
          file = new File(uamsRootDirectory + xmlFile);
        }
        InputStream stream = null;
        if (file.exists() == false) {
          stream = getClass().getClassLoader().getResourceAsStream(xmlFile);
          if (stream == null) {
            logImportInfo("\n");
            logImportInfo(">>>>>>> UAMS objects import XML file " + xmlFile
                + " was not found.");
            // A missing file is logged and skipped; only the absence of all files is an error.
            continue;
          }
        }
        exist = true;

        StringBuffer sb = new StringBuffer();

        // get dtd
        if (m_dtdFileLocation != null) {
          File dtdFile = new File(m_dtdFileLocation);
          if (dtdFile.exists() == false) {
            dtdFile = new File(uamsHomeDirectory + m_dtdFileLocation);
          }
          if (dtdFile.exists() == false) {
            throw new UamsOperationException(
                "UAMS objects generation dtd file " + m_dtdFileLocation
                    + " was not found.");
          }
          String str;
          BufferedReader in = new BufferedReader(new FileReader(dtdFile));
          try {
            boolean lookMoreDeclarations = true;
            while (lookMoreDeclarations) {
              str = in.readLine();
              if (str == null) {
                lookMoreDeclarations = false;
              }
              else {
                sb.append(str);
              }
            }
          }
          finally {
            in.close();
          }
        }

        // parse the document
        Document document;

        if (stream == null) {
          m_importLogger.println("\n");
          m_importLogger.println("Importing objects from file "
              + file.getAbsolutePath());
          document = XmlToDomParser.parse(file, sb.toString(), m_validateXml);
        }
        else {
          m_importLogger.println("\n");
          m_importLogger.println("Importing objects from resource " + xmlFile);
          document = XmlToDomParser.parse(stream, m_validateXml);
        }
        // generateObjects logs per-object problems itself and throws only for illegal arguments
        // or, with stop.on.fail, for object failures.
        generateObjects(document);
      }
      if (exist == false) {
        throw new UamsOperationException(
            "Could not locate any of the UAMS objects import XML files.");
      }
    }
    catch (UamsIllegalArgumentException ua) {
      throw new UamsOperationException(ua.getMessage());
    }
    catch (UamsException ee) {
      ee.printStackTrace();
      throw new UamsOperationException(UamsException.getNestedMessage(ee));
    }
    catch (Exception ee) {
      throw new UamsOperationException(UamsException.getNestedMessage(ee));
    }
    finally {
      // The log is flushed and closed after each run; a later run reopens it through init.
      try {
        m_importLogger.flush();
        m_importLogger.close();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  }

  /**
   * Runs two passes over the root's child elements, logs each failure and keeps going, then writes
   * a summary line based on haveProblems.
   */
  public void generateObjects(Document document) throws UamsException {

    if (document == null) {
      throw new UamsIllegalArgumentException(
          "DOM of objects definitions cannot be null.");
    }

    Element root = document.getDocumentElement();
    if (root == null) {
      throw new UamsIllegalArgumentException("Root element cannot be null.");
    }
    NodeList nodes = root.getChildNodes();
    Vector handledTypes = new Vector();
    if (nodes != null) {
      // handle the types listed in IMPORT_ORDER first, in that order
      for (int i = 0; i < IMPORT_ORDER.length; i++) {
        try {
          String className = IMPORT_ORDER[i];
          for (int n = 0; n < nodes.getLength(); n++) {
            Node node = nodes.item(n);
            if (!(node instanceof Element)) {
              continue;
            }
            Element el = (Element) node;
            String elementName = el.getAttribute("name");
            if (elementName != null) {
              elementName = elementName.trim();
              if (elementName.equalsIgnoreCase(className)) {
                handledTypes.addElement(new Integer(n));
                handleType(el);
                break;
              }
            }
          }
        }
        catch (UamsIllegalArgumentException e) {
          // Illegal argument errors end the import; exceptions other than the two caught types
          // also propagate, such as a plain UamsException rethrown with stop.on.fail set.
          throw e;
        }
        catch (UamsOperationException e) {
          // Report and continue to next node
          logImportInfo(">>>>>>> Problem :");
          logImportInfo(e);
          haveProblems = true;
        }
      }

      // Each remaining element is treated as a type container, and each of its children goes to
      // handleOneNode, which ignores text nodes such as whitespace.
      for (int nodeIndex = 0; nodeIndex < nodes.getLength(); nodeIndex++) {
        try {
          // handle all other nodes
          if (!handledTypes.contains(new Integer(nodeIndex)) && (nodes.item(nodeIndex) instanceof Element)) {
            // now iterate through all children of the type node
            Element el = (Element) nodes.item(nodeIndex);
            NodeList nl = el.getChildNodes();
            for (int n = 0; n < nl.getLength(); n++) {
              handleOneNode(nl.item(n));
            }
          }
        }
        catch (UamsIllegalArgumentException e) {
          throw e;
        }
        catch (UamsOperationException e) {
          // Report and continue to next node
          logImportInfo(">>>>>>> Problem :");
          logImportInfo(e);
          haveProblems = true;
        }
      }
    }

    if (haveProblems) {
      logImportInfo("-----------------------------------------------");
      logImportInfo(">>>>>>> Import has problems. Check messages in this file.");
    }
    else {
      logImportInfo("-----------------------------------------------");
      logImportInfo(">>>>>>> Import completed successfully.");
    }
  }

  /**
   * In namespace names, "@" is replaced by "." before sorting.
   */
  private static final String NS_OBJECT_AT = "@";

  private void handleType(Element uamstypeElement) throws UamsException {
    String name = uamstypeElement.getAttribute("name");
    NodeList uamsObjects = uamstypeElement.getChildNodes();
    // Sorting the dotted names puts a parent before its children, because a parent name is a
    // prefix: "corp" sorts before "corp.hr", which sorts before "corp.hr.team". A name written as
    // "corp@hr" sorts as "corp.hr".
    if (name.equalsIgnoreCase(NAMESPACE_CLASS_NAME)) {
      // namespaces are imported sorted by name, so parents come before children
      Hashtable namespaceObjects = new Hashtable();
      for (int j = 0; j < uamsObjects.getLength(); j++) {
        Node objectNode = uamsObjects.item(j);
        if (!(objectNode instanceof Element)) {
          continue;
        }
        String objName = getChildTagValue(objectNode, "objName");
        // Entries without an objName are skipped; getChildTagValue has already logged them.
        if (objName == null) {
          continue;
        }
        objName = objName.trim();
        objName = objName.replaceAll(NS_OBJECT_AT, ".");
        // If two entries share a name, the later node replaces the earlier one, so only one of
        // them is imported.
        namespaceObjects.put(objName, objectNode);
      }
      Object sortedNamespaceList[] = namespaceObjects.keySet().toArray();
      Arrays.sort(sortedNamespaceList);
      for (int k = 0; k < sortedNamespaceList.length; k++) {
        handleOneNode((Node) namespaceObjects.get(sortedNamespaceList[k]));
      }
    }
    else {
      for (int j = 0; j < uamsObjects.getLength(); j++) {
        handleOneNode(uamsObjects.item(j));
      }
    }
  }

  /**
   * Only elements named "uamsObject" are imported; other elements are logged as invalid and other
   * node types are ignored.
   */
  protected void handleOneNode(Node uamsObj) throws UamsException {
    String className = null;
    String objName = null;
    try {
      if (uamsObj.getNodeName().equals("uamsObject")) {
        className = getChildTagValue(uamsObj, "className");
        objName = getChildTagValue(uamsObj, "objName");
        Object oHandler = m_handlers.get(className);
        if (oHandler == null) {
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,
              ">>>>>>> UamsObjectImporter: Object2XmlHandler for " + className
                  + " was not defined");
          logImportInfo("Object " + className + "/" + objName
              + " was not handled due to errors:");
          logImportInfo("\t\tObject2XmlHandler for " + className
              + " was not defined");
          haveProblems = true;
          // This exception is raised inside the try, so the catch below logs it again and rethrows
          // it.
          if (m_stopOnFail) {
            throw new UamsException(
                "UamsObjectImporter: Object2XmlHandler for " + className
                    + " was not defined");
          }
          return;
        }
        Object2XmlHandler handler = (Object2XmlHandler) oHandler;
        // The logger is set again on each call because the shared handler may have been created
        // before the current log writer was opened.
        handler.setLogger(m_importLogger);
        UamsObjectSpec spec = handler.importObject((Element) uamsObj);
        handleObject(objName, className, spec);
      }
      else if (uamsObj instanceof Element) { // invalid tag
        logImportInfo(">>>>>>> Invalid node in UamsObjectsImporter : "
            + uamsObj.getNodeName());
        haveProblems = true;
        return;
      }
    }
    catch (UamsException ee) {
      logImportInfo(">>>>>>> Problem with " + className + "/" + objName + " :");
      logImportInfo(ee);
      haveProblems = true;
      if (m_stopOnFail) {
        throw ee;
      }
    }
  }

  /**
   * Returns the trimmed text of the first descendant element with this tag, not only a direct
   * child. Any missing element or text causes a NullPointerException, which is logged and turns
   * into a null result.
   */
  protected String getChildTagValue(Node parent, String tagName) {
    String tagValue = null;

    try {
      tagValue = ((Element) parent).getElementsByTagName(tagName).item(0)
          .getFirstChild().getNodeValue().trim();
    }
    catch (NullPointerException e) {
      // The node named here is the parent's first child, often a whitespace text node.
      logImportInfo(">>>>>>> Missing value " + tagName + " in node "
          + parent.getFirstChild().getNodeName());
      haveProblems = true;
    }
    return tagValue;
  }

  protected void handleObject(String objectName, String className,
      UamsObjectSpec spec) throws UamsException {

    // The type id and the new object are built before the lookup, so a spec that cannot be stored
    // fails before any existing data is touched.
    int typeId = -1;
    typeId = m_dataManager.getTypeId(className);

    UamsObject object = m_dataManager.newObject(m_caller, objectName, spec,
        typeId);
    UamsObject readObject = null;

    try {
      // A missing object throws UamsNotFoundException, which leaves readObject null so the new
      // object is added below.
      readObject = m_dataManager.getObject(m_caller, object.getName(), typeId);
      // Namespaces are never removed, since removing a parent could affect its children; an
      // existing namespace instead follows the update rules. The name check here is
      // case-sensitive.
      if (m_deleteFirst && !className.equals(NAMESPACE_CLASS_NAME)) {
        m_dataManager.removeObject(m_caller, object.getName(), typeId);
        logImportInfo("Object " + className + "/" + objectName + " removed");
        // Clearing readObject sends the flow to the add branch, so the object is recreated from
        // the spec.
        readObject = null;
      }
      else {
        // With update disabled, an existing object is left as it is; a warning is logged only when
        // give.warning is set.
        if (!m_update) {
          if (m_giveWarning) {
            DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_TOOLS,
                "UamsObjectImporter: object " + className + "/" + object.getName()
                    + " already exists");
            logImportInfo(">>>>>>> Object " + className + "/" + objectName
                + " already exists");
            haveProblems = true;
          }
          return;
        }
        else { // Find an Updator and call it

          Object oUpdator = m_updators.get(className);
          if (oUpdator == null) {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS,
                "UamsObjectImporter: Updator for " + className
                    + " was not defined");
            logImportInfo(">>>>>>> Object " + className + "/" + objectName
                + " was not handled due to errors:");
            logImportInfo("\t\tUpdator for " + className + " was not defined");
            haveProblems = true;
            if (m_stopOnFail) {
              throw new UamsException("Updator for " + className
                  + " was not defined");
            }
            return;
          }
          UamsObjectCallbackHandler updator = (UamsObjectCallbackHandler) oUpdator;
          // The updator merges the spec into the stored object. The callbacks then run on the
          // stored object, which setObject writes back below.
          updator.update(readObject, spec);
          // update callbacks
          updateCallbacks(readObject, className, spec);
        }
      }
    }
    catch (UamsNotFoundException e) {
      // object does not exist yet; it is added below
    }
    if (readObject == null) {
      // For new objects the callbacks run before addObject, so they can change the object before
      // it is stored.
      updateCallbacks(object, className, spec);
      m_dataManager.addObject(m_caller, object, typeId);
      logImportInfo("Object " + className + "/" + objectName + " added");
    }
    else {
      m_dataManager.setObject(m_caller, readObject, typeId);
      logImportInfo("Object " + className + "/" + objectName + " updated");
    }
  }

  /**
   * Runs every callback configured for the class, in configuration order; classes without an entry
   * are skipped, and the first exception stops the rest.
   */
  protected void updateCallbacks(UamsObject object, String className,
      UamsObjectSpec spec) throws UamsException {
    Object cbs = m_updateCallbacks.get(className);
    if (cbs == null) {
      return;
    }
    UamsObjectCallbackHandler callbacks[] = (UamsObjectCallbackHandler[]) cbs;
    for (int i = 0; i < callbacks.length; ++i) {
      callbacks[i].update(object, spec);
    }
  }

  /**
   * Throwables are written with their full stack trace; a failure while writing goes to standard
   * error so that logging never stops the import.
   */
  private void logImportInfo(Object info) {
    try {
      if (info instanceof Throwable) {
        StringWriter sw = new StringWriter();
        ((Throwable) info).printStackTrace(new PrintWriter(sw));
        m_importLogger.println(sw.getBuffer().toString());
      }
      else {
        m_importLogger.println(info.toString());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructs a UamsSystem and exits with status 0 if that succeeds; on failure it prints the
   * stack trace and returns. It does not run an import.
   */
  public static void main(String[] args) {

    try {
      new UamsSystem();
      System.exit(0);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

}
