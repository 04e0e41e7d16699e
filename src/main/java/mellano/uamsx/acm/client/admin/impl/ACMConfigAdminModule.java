/*
 * Loads an XML catalogue of configuration groups and parameters at init time and exposes an admin
 * service that merges it with values held by a local properties manager. init finds the catalogue
 * either as a file on disk or as a classpath resource copied to a temporary file, parses it with
 * the inline DTD into doc, then builds the service. The inner service reads doc on each
 * getConfigContext call to build fresh group and parameter objects and fills them from the stored
 * entries. setConfigContext writes edited values back through the same manager. init must run
 * before the service is used, since doc and localPropsManager are set only there and terminate
 * clears them.
 */
package mellano.uamsx.acm.client.admin.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;
import mellano.uamsx.acm.client.admin.ACMConfigAdmin;
import mellano.uamsx.acm.client.admin.ACMConfigContext;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ACMConfigAdminModule extends UamsAbstractModule {

  public static final String ACM_SEC_CONFIG_PARAMS_FILENAME_PARAMETER = "sec.config.params.file";
  public static final String ACM_SEC_CONFIG_PARAMS_FILENAME = "sec_config_params.xml";

  /**
   * Inline DTD handed to XmlToDomParser with the file; its element order, defvalue then
   * description then the optional elements, is what getConfigContext relies on when it reads a
   * parameter's first children by position.
   */
  public static final String XML_DTD =
    "<!DOCTYPE acm_params_config [ \n" +
    "<!ELEMENT acm_params_config (groups, parameters)> \n" +
    "<!ELEMENT groups (group+)> \n" +
    "<!ELEMENT parameters (parameter+)> \n" +
    "<!ELEMENT group (description)> \n" +
    "<!ATTLIST group name ID #REQUIRED> \n" +
    "<!ELEMENT parameter (defvalue, description, validvalues?, minvalue?, maxvalue?)> \n" +
    "<!ATTLIST parameter \n" +
    "name CDATA #REQUIRED \n" +
    "type (int | string | boolean | int_arr | string_arr) #REQUIRED \n" +
    "key CDATA #REQUIRED \n" +
    "group_name IDREF #REQUIRED > \n" +
    "<!ELEMENT defvalue (#PCDATA)> \n" +
    "<!ELEMENT description (#PCDATA)> \n" +
    "<!ELEMENT maxvalue (#PCDATA)> \n" +
    "<!ELEMENT minvalue (#PCDATA)> \n" +
    "<!ELEMENT validval (#PCDATA)> \n" +
    "<!ELEMENT validvalues (validval*)> \n" +
    "]> \n";
 
  /**
   * When true, a catalogue file on disk is preferred over the classpath resource; init also forces
   * it on in two cases.
   */
  public static final String PN_USE_LOCAL = "use.local";
  public static final boolean DEFAULT_USE_LOCAL = false;

  /**
   * Names the config property whose value is the lookup key of the UamsLocalPropertiesManager that
   * stores parameter values.
   */
  public static final String PN_LOCAL_PROPS_MANAGER = "local.props.manager";  

  protected UamsService service = null;
  /**
   * Parsed catalogue, set by init and read on every getConfigContext call; null after terminate.
   */
  protected Document doc = null;
  
  protected boolean use_local = false;
  protected UamsLocalPropertiesManager localPropsManager = null;
 
  public ACMConfigAdminModule() {
  }

  public UamsModuleDescriptor introduce() {
    return null;
  }

  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
      throws UamsOperationException {
    // The environment loader supplies mellano.system.home and mellano.uams.config.resource, both
    // needed to locate the catalogue.
    UamsEnvironmentLoader envLoader = (UamsEnvironmentLoader)ctx.lookup("system.properties");
    if (envLoader == null) {
      throw new UamsOperationException("Failed to obtain environment loader module.");
    }
      
    String key = props.getString(PN_LOCAL_PROPS_MANAGER,null);
    if (key == null) {
      throw new UamsConfigurationException("Not configured local.props.manager");
    }
    localPropsManager = (UamsLocalPropertiesManager) ctx.lookup(key);
    if (localPropsManager == null) {
      throw new UamsConfigurationException("UAMS Local Properties Manager " + key + " was not found.");
    }
    
    use_local = props.getBoolean(PN_USE_LOCAL,DEFAULT_USE_LOCAL);
    File file = null;
    // A non-empty home gets a trailing slash so it can be prefixed to file names; an empty home
    // leaves names relative to the working directory.
    String systemHome = envLoader.getProperty("mellano.system.home","").trim();
    if (!systemHome.equals("") && !systemHome.endsWith("/")) {
      systemHome = systemHome + "/";
    }
     
    // An explicit file name is tried as given, then under the system home, e.g. conf/p.xml with
    // home /opt/m/ tries conf/p.xml then /opt/m/conf/p.xml; naming a file forces local loading and
    // a missing file is fatal.
    key = props.getString(ACM_SEC_CONFIG_PARAMS_FILENAME_PARAMETER,null);
    if (key != null && !key.trim().equals("")) {
      file = new File(key);
      if (!file.exists()) {
        file = new File(systemHome + key);
      }
      use_local = true;
      if (!file.exists()) {
        throw new UamsOperationException(
          "ACM Config Parameters XML file " +
          file.getAbsolutePath() +
          " doesn't exist"
        );      
      }
    } else {
      // Without an explicit name the default file under the home is only a candidate; if it
      // doesn't exist the resource branch below is taken.
      file = new File(systemHome + ACM_SEC_CONFIG_PARAMS_FILENAME);
    }
    // An empty resource path forces local loading, but if the file is also absent the resource
    // branch still runs and looks up the bare file name at the classpath root.
    String resourcePath = envLoader.getProperty("mellano.uams.config.resource","").trim();
    if (!resourcePath.equals("")) {
      if (!resourcePath.endsWith("/")) {
        resourcePath = resourcePath + "/";
      }
    } else {
      use_local = true;
    }
    
    // The local branch is taken only when local loading is wanted and the file exists; otherwise
    // the classpath resource is used.
    if (use_local && file.exists()) {
      try {
        doc = XmlToDomParser.parse(file,XML_DTD,true);
      }
      catch (SAXException e) {
        throw new UamsOperationException("Failed to parse the ACM Config Parameters XML file :" + e.getMessage());
      }
    } else {
      try {
        InputStream is = getClass().getClassLoader().getResourceAsStream(
          resourcePath + ACM_SEC_CONFIG_PARAMS_FILENAME
        );
        if (is == null) {
          throw new UamsOperationException(
            "ACM Config Parameters XML resource " + resourcePath + ACM_SEC_CONFIG_PARAMS_FILENAME + " was not found"
          );
        }
        // The resource is copied byte by byte into a .tmp file under the system home so it can be
        // parsed from a File like the local case; an earlier temp file of that name is overwritten
        // and this one is left in place.
        String tmpFileName = systemHome + ACM_SEC_CONFIG_PARAMS_FILENAME + ".tmp";
        FileOutputStream fos = new FileOutputStream(tmpFileName);
        int value;
        for (value = is.read(); value != -1; value = is.read()) {
          fos.write(value);
        }
        fos.close();
        is.close();
        file = new File(tmpFileName);
      }
      catch (IOException e) {
        throw new UamsOperationException(
          "Failed to create an ACM Config Parameters XML file :" + e.getMessage()
        );
      }
      try {
        doc = XmlToDomParser.parse(file,XML_DTD,true);
      }
      catch (SAXException e) {
        throw new UamsOperationException("Failed to parse the ACM Config Parameters XML file :" + e.getMessage());
      }
    }
    
    // The service is created last, so it exists only if the catalogue was found and parsed.
    service = createService();
  }

  /**
   * Drops the catalogue, manager and service; getService returns null until init runs again.
   */
  public void terminate() throws UamsOperationException {
    service = null;
    doc = null;
    localPropsManager = null;
  }

  public UamsService getService() {
    return service;
  }

  public UamsService createService() {
    return new ACMConfigAdminImpl();
  }
  
  /**
   * Service view over the enclosing module's doc and localPropsManager; it holds no state of its
   * own, so each call sees the module's current catalogue.
   */
  protected class ACMConfigAdminImpl implements ACMConfigAdmin {

    public ACMConfigContext getConfigContext(Object securityToken)
      throws UamsSecurityException, UamsOperationException {
        
      // Register groups
      // ================
      NodeList nl = doc.getElementsByTagName("group");
      // Each group's name comes from its name attribute and its description from the text inside
      // its first child, the description element; an empty description element gives an empty
      // string.
      ACMConfigGroupImpl[] groups = new ACMConfigGroupImpl[nl.getLength()];
      for (int i = 0; i < groups.length; i++) {
        Node n;
        n = nl.item(i).getAttributes().getNamedItem("name");
        String name = n.getNodeValue();
        n = nl.item(i).getFirstChild().getFirstChild();
        String descr = "";
        if (n != null) {
          descr = n.getNodeValue();
        }
        groups[i] = new ACMConfigGroupImpl(name,descr);
      }

      // Register parameters with NOT initialized values
      // ================================================     
      nl = doc.getElementsByTagName("parameter");
      // Parameters are first built from the catalogue with no value; stored values are applied
      // only after all of them exist.
      ACMConfigParameterImpl[] parameters = new ACMConfigParameterImpl[nl.getLength()];
      for (int i = 0; i < parameters.length; i++) {
        Node n = nl.item(i);
        NamedNodeMap attrs = n.getAttributes();
        Node nodeName = attrs.getNamedItem("name");
        Node nodeType = attrs.getNamedItem("type");
        Node nodeKey = attrs.getNamedItem("key");
        Node nodeGroup = attrs.getNamedItem("group_name");
        String name = nodeName.getNodeValue();
        String type = nodeType.getNodeValue();
        String key = nodeKey.getNodeValue();
        String group = nodeGroup.getNodeValue();
        
        NodeList nlr = n.getChildNodes();
        // The first two children are read by position as defvalue and description; only the
        // children from index 2 on are matched by name, and an empty defvalue or description gives
        // an empty string.
        Node nlrDefVal = nlr.item(0).getFirstChild();
        Node nlrDesc = nlr.item(1).getFirstChild();
        String defVal = "";
        if (nlrDefVal != null) {
          defVal = nlrDefVal.getNodeValue();
        }
        String desc = "";
        if (nlrDesc != null) {
          desc = nlrDesc.getNodeValue();
        }
        
        String minValS = null;
        String maxValS = null;
        String[] validValues = null;
        
        for (int i1 = 2; i1 < nlr.getLength(); i1++) {
          Node n1 = nlr.item(i1);
          String nn = n1.getNodeName();
          if (nn.equals("minvalue")) {
            minValS = n1.getFirstChild().getNodeValue();
          }
          if (nn.equals("maxvalue")) {
            maxValS = n1.getFirstChild().getNodeValue();
          }
          // validvalues keeps one entry per child in document order; an empty validvalues element
          // leaves validValues null.
          if (nn.equals("validvalues")) {
            NodeList nl1 = n1.getChildNodes();
            if (nl1.getLength() > 0) {
              validValues = new String[nl1.getLength()];
            }
            for (int i2=0; i2 < nl1.getLength(); i2++) {
              validValues[i2] = nl1.item(i2).getFirstChild().getNodeValue();
            }
          }
        }
        // An unknown type string maps to -1 and aborts the whole call.
        int typei = parseType(type);
        if (typei == -1) {
          throw new UamsOperationException("Illegal type for parameter " + name);
        }
        // Absent bounds stay at the full int range, so checkInt then only rejects non-numbers; a
        // bound that doesn't parse aborts the call.
        int minVal = Integer.MIN_VALUE;
        int maxVal = Integer.MAX_VALUE;
        try {
          if (minValS != null) {
            minVal = Integer.parseInt(minValS);
          }
          if (maxValS != null) {
            maxVal = Integer.parseInt(maxValS);
          }
        }
        catch (NumberFormatException e) {
          throw new UamsOperationException("Illegal MIN or MAX value for parameter " + name);
        }
        
        // define the parameter itself
        parameters[i] = new ACMConfigParameterImpl(
          name,group,desc,typei,key,defVal,minVal,maxVal,validValues
        );
      }
      // Stored entries, keyed by each parameter's key, override the defaults; a stored value that
      // setValue rejects, e.g. 15 for an int with maxvalue 10, aborts the call rather than falling
      // back to the default.
      Hashtable values = localPropsManager.getEntries(securityToken);
      for (int i = 0; i < parameters.length; i++) {
        if (values.containsKey(parameters[i].getKey())) {
          try {
            parameters[i].setValue((String)values.get(parameters[i].getKey()));
          }
          catch (UamsIllegalArgumentException e) {
            throw new UamsOperationException("Illegal obtained value for paramter " + parameters[i].getName());
          }
        } 
        else {
          // Parameters with no stored entry take their default text as is, without the checks
          // setValue applies.
          parameters[i].resetToDefault();
        } 
      }
      return new ACMConfigContextImpl(groups,parameters);
    }
    
    // Maps the type attribute to the parameter type code
    private int parseType(String type) {
      // Codes match the cases in ACMConfigParameterImpl.setValue: 0 string, 1 string_arr, 2 int, 3
      // int_arr, 4 boolean; matching ignores case.
      if (type.equalsIgnoreCase("string")) {
        return 0;
      }
      if (type.equalsIgnoreCase("int")) {
        return 2;
      }
      if (type.equalsIgnoreCase("boolean")) {
        return 4;
      }
      if (type.equalsIgnoreCase("string_arr")) {
        return 1;
      }
      if (type.equalsIgnoreCase("int_arr")) {
        return 3;
      }
      return -1;
    }

    /**
     * Writes edited values back by merging them into the manager's current entries and storing the
     * whole table with putAll.
     */
    public void setConfigContext(Object securityToken,ACMConfigContext configCtx)
      throws UamsSecurityException, UamsOperationException {
      
      Hashtable values = localPropsManager.getEntries(securityToken);
      ACMConfigParameter[] parameters = configCtx.getConfigParameters();
      
      // A key already stored is always overwritten, even with its default; a new key is stored
      // only when its trimmed value differs from the default, e.g. default 10 with value " 10 "
      // adds nothing.
      for (int i = 0; i < parameters.length; i++) {
        String value = parameters[i].getValue();
        String defValue = parameters[i].getDefaultValue();
        String key = parameters[i].getKey();
        if (values.containsKey(key)) {
          // update value of an already stored parameter
          values.put(key,value);
        } 
        else {
          // save new non-default value of parameter
          if (!value.trim().equals(defValue)) {
            values.put(key,value);
          }
        }
      }
      // Entries whose keys match none of the context's parameters are passed back unchanged.
      localPropsManager.putAll(securityToken,values);
    }
  }
}
