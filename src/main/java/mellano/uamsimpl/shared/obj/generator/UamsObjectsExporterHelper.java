/*
 * Exports stored objects of the data manager service into one XML file, optionally narrowed by an
 * XML properties file. exportUamsObjects drives the run: init builds one Object2XmlHandler per
 * configured object class, and the log, properties and export files are resolved against the
 * mellano.system.home directory. readProperties then fills index-aligned arrays of type names,
 * filters and include/exclude lists, and readObjects queries each selected type and writes it out.
 * Each fetched object becomes a DOM element from its type's handler, and the elements of one type
 * are serialized together under a type element. The steps hand their results on through instance
 * fields, so they must run in this order.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.obj.xml.Object2XmlHandler;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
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
 * Serves as the ErrorHandler of the validating parser in readProperties, so parse problems reach
 * the export log; see error, fatalError and warning for which of them stop the parse.
 */
public class UamsObjectsExporterHelper implements ErrorHandler {

    // Constants for XML properties file
    public static final String TYPE = "type";
    /**
     * ATTRIBUTE through OBJECT are tag names looked up in the properties file. NAME is both the
     * attribute holding a type name on each uamsObject there and the attribute set on each
     * exported type element, whose tag is TYPE.
     */
    public static final String ATTRIBUTE = "attribute";
    public static final String PROPERTY = "property";
    public static final String INCLUDED_ATTR = "includedAttributes";
    public static final String EXCLUDED_ATTR = "excludedAttributes";
    public static final String INCLUDED_PROP = "includedProperties";
    public static final String EXCLUDED_PROP = "excludedProperties";
    public static final String FILTER = "filter";
    public static final String OBJECT = "uamsObject";
    public static final String NAME = "name";

    // make this value maximal
    public static final int NUMBER_OF_OBJECTS = 10000000;

    // default object handlers
    public static final String PN_OBJECT_HANDLERS = "spec.handlers";
    /**
     * Entries have the form "objectClass : handlerClass" and are the default for spec.handlers in
     * init. The left side must equal a type name the data manager reports, because readObjects
     * looks handlers up by that exact string.
     */
    private static final String[] DEFAULT_OBJECT_HANDLERS = new String[]{
            "mellano.uams.UamsUser : mellano.uamsimpl.shared.obj.xml.impl.UamsUser2XmlHandler",
            "mellano.uams.UamsRole : mellano.uamsimpl.shared.obj.xml.impl.UamsRole2XmlHandler",
            "mellano.uams.obj.UamsNamespace : mellano.uamsimpl.shared.obj.xml.impl.UamsNamespace2XmlHandler",
            "mellano.uams.obj.UamsResource : mellano.uamsimpl.shared.obj.xml.impl.UamsResource2XmlHandler",
            "mellano.uams.authz.policy.UamsPolicy : mellano.uamsimpl.shared.obj.xml.impl.UamsPolicy2XmlHandler",
            "mellano.uams.crypto.UamsCryptoKey : mellano.uamsimpl.shared.obj.xml.impl.UamsCryptoKey2XmlHandler",
            "mellano.uamsx.acm.shared.obj.ACMRole : mellano.uamsx.acm.shared.obj.xml.impl.ACMUamsRole2XmlHandler",
            "mellano.uamsx.acm.shared.obj.ACMEnvironmentItem : mellano.uamsx.acm.shared.obj.xml.impl.ACMUamsEnvItem2XmlHandler",
            "mellano.uamsx.acm.shared.obj.ACMEnvironment : mellano.uamsx.acm.shared.obj.xml.impl.ACMUamsEnvironment2XmlHandler",
            "mellano.uamsx.acm.shared.obj.ACMLogicEnvironment : mellano.uamsx.acm.shared.obj.xml.impl.ACMUamsLogicEnv2XmlHandler"
    };

    // file name of per object xml definition file
    public static final String PN_PROPS_FILE_LOCATION = "props.file.location";
    // name of the op file - MANDATORY
    public static final String PN_EXPORT_FILE_LOCATION = "export.file.location";
    /**
     * Relative export names are joined to the system home directory, e.g. "uams_export.xml" with
     * home "/opt/app/" becomes "/opt/app/uams_export.xml".
     */
    public static final String DEFAULT_EXPORT_FILE_LOCATION = "uams_export.xml";
    public static final String PN_LOG_FILE_DEFINITION_LOCATION = "log.file.location";
    /**
     * The log name is tried first as given, relative to the working directory, and is joined to
     * the system home directory only if no such file exists.
     */
    public static final String DEFAULT_LOG_FILE_DEFINITION_LOCATION = "uamsObjectsExporter.log";

    /**
     * Set by init from the module configuration; the properties location has no default, and a
     * null or empty value makes the export take every stored type.
     */
    protected String m_propsFileLocation = null;
    protected String m_logFileLocation = null;
    protected String m_exportFileLocation = null;

    protected String m_dtdFileLocation = null;

    protected boolean m_validateXml = false;
    /**
     * Maps each configured object class name to the handler instance init created for it; a
     * repeated class name keeps the last handler.
     */
    protected Hashtable m_handlers = null;

    /**
     * Reset to an empty table at the start of each readProperties call.
     */
    protected Hashtable properties = null;
    /**
     * Null when no properties location is configured, which readProperties treats as
     * export-everything; exportFile is resolved by setExportFile before export runs.
     */
    protected File propertiesFile = null;
    protected File exportFile = null;

    /**
     * Autoflushing writer opened by setLogFile and closed at the end of exportUamsObjects;
     * logExportInfo is the only method that writes to it.
     */
    protected PrintWriter m_exportLogger = null;

    /*
     * intializes the object specs.
     *
     * @param properties
     *  uams.module.enable=true
     *  uams.module.name="UamsObjectsExporter"
     *  uams.module.class="mellano.uamsimpl.shared.obj.generator.UamsObjectsExporter"
     *  uams.module.classloader="systemLoader"
     *  uams.module.lifecycle="SYSTEM"
     *  uams.module.startup="true"
     *
     *    props.file.location =mellano/uamsimpl/uams/shared/spec/UamsUserAttributeFrameSpec.xml
     *    export.file.location =export.xml
     *    spec.handlers =mellano.uams.UamsUser : mellano.uamsimpl.shared.obj.xml.impl.UamsUser2XmlHandler
     *                   mellano.uams.UamsRole : mellano.uamsimpl.shared.obj.xml.impl.UamsRole2XmlHandler
     *                   mellano.uams.obj.UamsNamespace : mellano.uamsimpl.shared.obj.xml.impl.UamsNamespace2XmlHandler
     *                   mellano.uams.obj.UamsResource : mellano.uamsimpl.shared.obj.xml.impl.UamsResource2XmlHandler
     *
     * @throws mellano.uams.UamsConfigurationException
     *            if an exception is thrown during the parsing
     */
    public void init(UamsConfigProperties props) throws UamsOperationException {
        m_propsFileLocation = props.getString(PN_PROPS_FILE_LOCATION, null);
        m_exportFileLocation = props.getString(PN_EXPORT_FILE_LOCATION, DEFAULT_EXPORT_FILE_LOCATION);
        m_logFileLocation = props.getString(PN_LOG_FILE_DEFINITION_LOCATION, DEFAULT_LOG_FILE_DEFINITION_LOCATION);

        // Each entry yields one handler created through its no-argument constructor; Class.forName
        // with one argument loads through this class's own loader, so the handler class must be
        // visible to it.
        String handlers[] = props.getStringArray(PN_OBJECT_HANDLERS, DEFAULT_OBJECT_HANDLERS);
        m_handlers = new Hashtable();
        for (int i = 0; i < handlers.length; ++i) {
            // For example "mellano.uams.UamsRole : x.Y" splits into two parts that are then
            // trimmed. An entry with no colon or with more than one fails the whole init.
            String params[] = handlers[i].split(":");
            if (params.length != 2) {
                throw new UamsConfigurationException("Invalid object constructor configuration: " + handlers[i]);
            }
            String objectClassName = params[0].trim();
            Object2XmlHandler handler = null;
            try {
                handler = (Object2XmlHandler) Class.forName(params[1].trim()).newInstance();
            } catch (Exception e) {
                // A failure to load, instantiate or cast the handler, including a class that does
                // not implement Object2XmlHandler, ends init with the handler class name appended
                // to the cause's message.
                throw new UamsOperationException(UamsException.getNestedMessage(e) + params[1]);
            }
            m_handlers.put(objectClassName, handler);
        }
    }

    /**
     * exports uams objects from collection
     *
     * @param props
     * @param uamsconfig
     * @throws mellano.uams.UamsOperationException,
     *          mellano.uams.UamsSecurityException
     */
    public void exportUamsObjects(UamsProperties props, UamsConfigProperties uamsconfig) throws UamsOperationException,
            UamsSecurityException {
        // mellano.system.home must be set. A slash is appended so relative names can be joined
        // directly.
        init(uamsconfig);
        String sys_dir = System.getProperty("mellano.system.home");
        if (!sys_dir.endsWith("/")) {
            sys_dir = sys_dir + "/";
        }
        // The log is opened before the try, so the finally below has a writer to close, and before
        // the other files, because setPropertiesFile and setExportFile already log through it.
        setLogFile(m_logFileLocation, sys_dir);
        try {
            setPropertiesFile(m_propsFileLocation, sys_dir);

            setExportFile(m_exportFileLocation, sys_dir);

            export();
        } finally {
            // Closing here keeps the log complete even when file resolution or export throws; an
            // exception while closing is only printed, so it does not replace the one already in
            // flight.
            try {
                m_exportLogger.flush();
                m_exportLogger.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the log file: the name as given if that file already exists, otherwise the same
     * name under the system home directory. A file that does not exist yet is not an error, since
     * FileWriter creates it.
     */
    private void setLogFile(String lof_file_name, String sys_dir) throws UamsOperationException {
        File fl = new File(lof_file_name);
        if (!fl.exists()) {
            fl = new File(sys_dir + lof_file_name);
        }
        try {
            // FileWriter truncates an existing log, so each export starts a fresh one; autoflush
            // makes every println reach the file at once.
            m_exportLogger = new PrintWriter(new FileWriter(fl), true);
        } catch (IOException e) {
            throw new UamsConfigurationException("Problem with log file: " + lof_file_name + " : " + e);
        }
    }

    /**
     * Unlike the log and properties files, the export file is placed by isAbsolute rather than
     * exists, so any relative name, even one present in the working directory, resolves under the
     * system home directory.
     */
    private void setExportFile(String export_file_name, String sys_dir) throws UamsOperationException {
        if (export_file_name == null || export_file_name.equals("")) {
            throw new UamsConfigurationException("Export file location parameter is misiing");
        }
        try {
            exportFile = new File(export_file_name);
            if (!exportFile.isAbsolute()) {
                exportFile = new File(sys_dir + export_file_name);
            }
            logExportInfo("Export file: " + exportFile.getPath());
        } catch (Exception e) {
            throw new UamsConfigurationException("Invalid export properties file: " + export_file_name + " : " + e);
        }
    }

    /**
     * Resolves the optional filter file: null or empty clears propertiesFile; otherwise the name
     * as given, and failing that the name under the system home directory, must be an existing
     * file.
     */
    private void setPropertiesFile(String prop_file_name, String sys_dir) throws UamsOperationException {
        if (prop_file_name == null || prop_file_name.equals("")) {
            propertiesFile = null;
            return;
        }
        try {
            propertiesFile = new File(prop_file_name);
            if (!propertiesFile.exists()) {
                propertiesFile = new File(sys_dir + prop_file_name);
                if (!propertiesFile.exists()) {
                    // This exception is caught by the handler below and wrapped again, so the
                    // final message names the file twice.
                    throw new UamsConfigurationException("Invalid export properties file: " + prop_file_name);
                }
            }
            logExportInfo("Properties file: " + propertiesFile.getAbsolutePath());
        } catch (Exception e) {
            throw new UamsConfigurationException("Invalid export properties file: " + prop_file_name + " : " + e);
        }
    }

    /**
     * Index-aligned: entry i of each array describes objects[i]. readProperties sets
     * them per export, and readObjects fills them itself only while objects is still null.
     */
    private String[] objects;
    private String[] filters;
    private Vector[] includedFields, excludedFields, excludedProperties, includedProperties;


    /**
     * readProperties must run first: it either fills the per-type arrays from the properties file
     * or sets objects to null, which readObjects takes as a request to export every stored type.
     */
    private void export() throws UamsOperationException {

        readProperties();

        readObjects();
    }


    /**
     * Writes the export document: a hand-written header and inline DTD, then one serialized type
     * element per selected type that yielded objects, then the closing root tag. Failures of a
     * single object or type are logged and skipped; only failures outside the per-type loop end in
     * UamsOperationException.
     */
    private void readObjects() throws UamsOperationException {

        // The context class loader is switched to this class's loader for the whole method and
        // restored in the finally block; JAXP factory lookup consults it.
        ClassLoader m_contextClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

        UamsObject uo = null;
        Object objectHandler = null;
        UamsEnumeration uenum;
        OutputStreamWriter fileWriter = null;

        try {
            UamsDataManager udm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
            // Without a properties file every stored type is selected; the filter and
            // include/exclude arrays are sized to match, but their entries stay null, and null
            // filters are turned into empty strings further down.
            if (objects == null) {
                // export all .. over APIs !!
                objects = udm.getTypes();
                includedFields = new Vector[objects.length];
                excludedFields = new Vector[objects.length];
                includedProperties = new Vector[objects.length];
                excludedProperties = new Vector[objects.length];
                filters = new String[objects.length];
            }

            // Writes every type the data manager knows to the log, whether or not it is selected
            // for export.
            String type_names[] = udm.getTypes();
            for (int i = 0; i < type_names.length; i++) {
                logExportInfo(type_names[i]);
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Each fragment is serialized without its own XML declaration because it is appended
            // after the single declaration written by hand below; with indentation off, fragments
            // are written as produced.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "no");

            // The writer encodes UTF-8 to match the declaration written next; FileOutputStream
            // replaces any existing export file.
            fileWriter = new OutputStreamWriter(new FileOutputStream(exportFile), "UTF-8");
            fileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // The inline DTD describes the layout: a root holding one or more type elements, each
            // holding one or more uamsObject elements, which is why a type element is written
            // below only when its type yielded objects.
            fileWriter.write("<!DOCTYPE uamsObjects[\n" +
                    "<!ELEMENT uamsObjects (type+)>\n" +
                    "<!ELEMENT type (uamsObject+)>\n" +
                    "<!ELEMENT uamsObject (objName, className, attributeList?, propertyList?)>\n" +
                    "<!ELEMENT propertyList (property*)>\n" +
                    "<!ELEMENT attributeList (attribute*)>\n" +
                    "<!ELEMENT attribute (key, datatype, value)>\n" +
                    "<!ELEMENT property (key, datatype, value)>\n" +
                    "<!ELEMENT value (#PCDATA | array | uamsObject)*>\n" +
                    "<!ELEMENT key (#PCDATA)>\n" +
                    "<!ELEMENT className (#PCDATA)>\n" +
                    "<!ELEMENT objName (#PCDATA)>\n" +
                    "<!ELEMENT datatype (#PCDATA)>\n" +
                    "<!ELEMENT array (array-entry*)>\n" +
                    "<!ELEMENT array-entry (value*)>\n" +
                    "<!ATTLIST type name CDATA #REQUIRED>\n" +
                    "<!ATTLIST property mandatory (true | false) \"true\">\n" +
                    "<!ATTLIST attribute mandatory (true | false) \"true\">\n" +
                    "<!ATTLIST property trim (true | false) \"true\">\n" +
                    "]>\n");

            fileWriter.write("<uamsObjects>\n");

            // One pass per selected type, by index into the aligned arrays; an exception for one
            // type is logged by the catch at the end of the pass and the next type is tried.
            for (int i = 0; i < objects.length; i++) {
                int objectCounter = 0;
                try {
                    String object_type = objects[i];
                    // The four lists come from the same index as the type name; for types selected
                    // without a properties file they are null.
                    Object2XmlContext context = new Object2XmlContext(includedFields[i], excludedFields[i],
                            includedProperties[i], excludedProperties[i]);

                    int type_id = udm.getTypeId(object_type);
                    // Handlers are found by the type name itself, so it must match the object
                    // class name on the left of a spec.handlers entry; a type without a handler is
                    // logged and nothing is written for it.
                    objectHandler = m_handlers.get(object_type);
                    if (objectHandler == null) {
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, "UamsObjectExporter: Object2XmlHandler for " + object_type + " was not defined");
                        logExportInfo("Object2XmlHandler for " + object_type + " was not defined");
                    } else {
                        Object2XmlHandler loader = (Object2XmlHandler) objectHandler;
                        // A null filter, as for types selected without a properties file, becomes
                        // the empty string before the query.
                        if (filters[i] == null) filters[i] = "";
                        uenum = udm.getObjects(null, filters[i], NUMBER_OF_OBJECTS, type_id);

                        Node rtnElem = null;
                        // Each type gets a fresh DOM document, which owns the type element and
                        // every element the handler creates for that type's objects.
                        Element objectsElement = dbf.newDocumentBuilder().newDocument().createElement(TYPE);
                        objectsElement.setAttribute(NAME, object_type);

                        while (uenum.hasMore()) {
                            try {
                                uo = (UamsObject) uenum.next();
                                // The counter grows before exportObject, so it counts fetched
                                // objects, including any whose conversion threw and was logged.
                                objectCounter++;

                                rtnElem = loader.exportObject(uo, objectsElement.getOwnerDocument(), context);
                                objectsElement.appendChild(rtnElem);
                            } catch (Exception e) {
                                logExportInfo(e);
                            }
                        }
                        if (objectCounter > 0) {
                            StringWriter buff = new StringWriter();
                            // The whole type subtree is serialized into a buffer first and then
                            // appended to the file in one write.
                            t.transform(new DOMSource(objectsElement), new StreamResult(buff));
                            fileWriter.write(buff.getBuffer().toString());
                        }
                        logExportInfo(object_type + " - " + objectCounter + " objects exported");
                    }
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, "UamsObjectExporter: " + e);
                    logExportInfo(e);
                }
            }
            // Reached only after every selected type has been processed, with any per-type errors
            // already logged.
            fileWriter.write("</uamsObjects>\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            logExportInfo(e);
            // A failure outside the per-type loop, such as obtaining the data manager, creating
            // the transformer or opening the export file, is logged with its stack trace and
            // rethrown naming the export file.
            throw new UamsOperationException("Problem with export file: " + exportFile + " : " + e);
        } finally {
            // This close covers paths where an exception skipped the close above; closing a writer
            // that is already closed has no effect.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    logExportInfo(e);
                }
            }
            Thread.currentThread().setContextClassLoader(m_contextClassLoader);
        }

    }

    /**
     * Reads the optional properties file into the aligned arrays: one entry per uamsObject
     * element, holding its type name, its filter and its four include/exclude lists.
     */
    private void readProperties() throws UamsOperationException {

        properties = new Hashtable();

        // Without a properties file the type list is cleared so every stored type is exported.
        if (propertiesFile == null) {
            objects = null;
            return;
        }

        ClassLoader m_contextClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        Node nd;
        Element el;
        NodeList nl, nl_tmp, nl_tmp1;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(propertiesFile);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Whitespace between elements is dropped only when the parser validates, so the two
            // settings belong together; validation problems are reported to this class's handler
            // methods.
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setValidating(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(this);
            Document inputDocument = db.parse(fis);
            // get objects
            nl_tmp = inputDocument.getElementsByTagName(OBJECT);
            // All six arrays are sized to the number of uamsObject elements, which keeps them
            // index-aligned; with zero elements they are empty, and readObjects writes only the
            // header and the empty root.
            objects = new String[nl_tmp.getLength()];
            filters = new String[nl_tmp.getLength()];
            includedFields = new Vector[nl_tmp.getLength()];
            excludedFields = new Vector[nl_tmp.getLength()];
            includedProperties = new Vector[nl_tmp.getLength()];
            excludedProperties = new Vector[nl_tmp.getLength()];
            for (int i = 0; i < nl_tmp.getLength(); i++) {
                nd = nl_tmp.item(i);
                // A uamsObject without a name attribute gets null from getNamedItem and throws
                // here, which the catch below turns into a configuration error.
                objects[i] = nd.getAttributes().getNamedItem(NAME).getNodeValue();

                el = (Element) nl_tmp.item(i);
                nl = el.getElementsByTagName(FILTER);
                // Only the first filter element is used, and only the trimmed text of its first
                // child node; a missing filter element means an empty filter.
                if (nl.getLength() == 0) filters[i] = "";
                else filters[i] = nl.item(0).getChildNodes().item(0).getNodeValue().trim();

                // fields section
                el = (Element) nl_tmp.item(i);
                // getElementsByTagName searches all descendants, and only the first
                // includedAttributes element found is read. el is reset to the uamsObject element
                // before each section because the previous section reassigned it.
                nl = el.getElementsByTagName(INCLUDED_ATTR);
                includedFields[i] = new Vector();
                if (nl.getLength() != 0) {
                    el = (Element) nl.item(0);
                    nl_tmp1 = el.getElementsByTagName(ATTRIBUTE);
                    for (int j = 0; j < nl_tmp1.getLength(); j++) {
                        // Names are trimmed and uppercased, e.g. " givenName " is stored as
                        // "GIVENNAME"; an attribute element with no child node throws here.
                        String field = nl_tmp1.item(j).getChildNodes().item(0).getNodeValue().trim().toUpperCase();
                        includedFields[i].addElement(field);
                    }
                }

                el = (Element) nl_tmp.item(i);
                nl = el.getElementsByTagName(EXCLUDED_ATTR);
                excludedFields[i] = new Vector();
                if (nl.getLength() != 0) {
                    el = (Element) nl.item(0);
                    nl_tmp1 = el.getElementsByTagName(ATTRIBUTE);
                    for (int j = 0; j < nl_tmp1.getLength(); j++) {
                        String field = nl_tmp1.item(j).getChildNodes().item(0).getNodeValue().trim().toUpperCase();
                        excludedFields[i].addElement(field);
                    }
                }

                // properties section
                el = (Element) nl_tmp.item(i);
                // Property lists follow the same rules as attribute lists, with property elements
                // in place of attribute elements.
                nl = el.getElementsByTagName(INCLUDED_PROP);
                includedProperties[i] = new Vector();
                if (nl.getLength() != 0) {
                    el = (Element) nl.item(0);
                    nl_tmp1 = el.getElementsByTagName(PROPERTY);
                    for (int j = 0; j < nl_tmp1.getLength(); j++) {
                        String prop = nl_tmp1.item(j).getChildNodes().item(0).getNodeValue().trim().toUpperCase();
                        includedProperties[i].addElement(prop);
                    }
                }

                el = (Element) nl_tmp.item(i);
                nl = el.getElementsByTagName(EXCLUDED_PROP);
                excludedProperties[i] = new Vector();
                if (nl.getLength() != 0) {
                    el = (Element) nl.item(0);
                    nl_tmp1 = el.getElementsByTagName(PROPERTY);
                    for (int j = 0; j < nl_tmp1.getLength(); j++) {
                        String prop = nl_tmp1.item(j).getChildNodes().item(0).getNodeValue().trim().toUpperCase();
                        excludedProperties[i].addElement(prop);
                    }
                }

            }
        } catch (Exception e) {
            // Any read, parse, validation or structure failure becomes a configuration error that
            // names the file.
            throw new UamsConfigurationException("Problem with export properties file: " + propertiesFile + " : " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logExportInfo(e);
                }
            }
            Thread.currentThread().setContextClassLoader(m_contextClassLoader);
        }
    }

    /**
     * Validation errors are logged with their line and column and rethrown, so the parse stops and
     * readProperties reports a configuration error.
     */
    public void error(SAXParseException exception) throws SAXException {
        this.logExportInfo(exception + " LineNumber:" + exception.getLineNumber() + ", ColumnNumber:" + exception.getColumnNumber());
        throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        this.logExportInfo(exception + " LineNumber:" + exception.getLineNumber() + ", ColumnNumber:" + exception.getColumnNumber());
        throw exception;
    }

    /**
     * Warnings are only logged, and the parse continues.
     */
    public void warning(SAXParseException exception) throws SAXException {
        this.logExportInfo(exception + " LineNumber:" + exception.getLineNumber() + ", ColumnNumber:" + exception.getColumnNumber());
    }


    /**
     * Writes a Throwable as its full stack trace and any other object by toString. A failure here,
     * such as a log not yet opened or a null argument, is printed to standard error rather than
     * thrown, so logging does not interrupt the export.
     */
    private void logExportInfo(Object obj) {
        try {
            if (obj instanceof Throwable) {
                StringWriter buff = new StringWriter();
                ((Throwable) obj).printStackTrace(new PrintWriter(buff));
                m_exportLogger.println(buff.getBuffer().toString());
            } else {
                m_exportLogger.println(obj.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
