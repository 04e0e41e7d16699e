package mellano.uamsimpl.tools.general;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;
import mellano.uamsimpl.shared.utils.UamsConfigProperitesImpl;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Startup callback that reads the ejb-jar.xml deployment descriptor of a jar file,
 * or of every jar in a directory, and creates or updates a resource per EJB method.
 * The resource attributes are derived from the following entries:
 * Module name, EJB name, method (if any).
 * Role names are extracted from the ejb-jar.xml and set on the resource policy as a role rule.
 * The policy name is the resource name prefixed with "policy.".
 */
public class EjbJar2ResourceAndPolicy implements UamsStartupCallback {

    /**
     * The deployment descriptor entry in the jar.
     */
    public static final String DD_FILE = "META-INF/ejb-jar.xml";
    

    /**
     * The property name of the stream logging file.
     */
    public static final String PN_LOG_FILE_LOCATION = "log.file.location";

    /**
     * The property name of the ejb jar file or directory.
     */
    public static final String PN_EJB_LOCATION = "ejb.location";

    /**
     * The defauly value of the log file name.
     */
    public static final String DEFAULT_LOG_FILE_LOCATION = "ejb2objects.log";

    /**
     * Data manager
     */
    protected UamsDataManager      m_dataManager      = null;

    /**
     * The logging stream.
     */
    protected PrintWriter          m_ejb2ObjectsLog   = null;

    /**
     * The log file location.
     */
    protected String               m_logFileLocation  = null;

    /**
     * The ejb jar file or directory of jars.
     */
    protected String               m_ejb              = null;

    /**
     * The resource type
     */
    protected int resType;
    /**
     * The policy type
     */
    protected int policyType;
    /** 
     * statistics, added resource counter
     */
    protected int addResCounter;
    /** 
     * statistics, updated resource counter
     */
    protected int updResCounter;
    /** 
     * statistics, added policy counter
     */
    protected int addPolCounter;
    /** 
     * statistics, updated policy counter
     */    
    protected int updPolCounter;
	
	
	/**
	 * Reads settings and resets the counters so each startup reports only its own run.
	 */
	public void init(UamsProperties properties, UamsConfigProperties configProperties)
		throws UamsOperationException {
	    m_logFileLocation = configProperties.getString(PN_LOG_FILE_LOCATION, DEFAULT_LOG_FILE_LOCATION);
	    
	    // No default: if ejb.location is unset, new File(null) in onStartup throws
	    // NullPointerException.
	    m_ejb = configProperties.getString(PN_EJB_LOCATION, null);

	    addResCounter = 0; updResCounter = 0;
	    addPolCounter = 0; updPolCounter = 0;
    }
	
	@Override
	public void onStartup(UamsProperties properties, UamsConfigProperties configProperties)
    throws UamsOperationException, UamsSecurityException {

		init(properties, configProperties);
		
		
	    // mellano.system.home must be set; a null value fails on endsWith.
	    String uamsHome = System.getProperty("mellano.system.home");
	    // add a trailing "/" if not present
	    if (!uamsHome.endsWith("/") ) {
	    	uamsHome = uamsHome + "/";
	    }
    	
	    // The log has to be open before any log() call; otherwise each call only prints a
	    // NullPointerException stack trace.
	    setLogFile(m_logFileLocation, uamsHome);
	    log(new Date() + " EjbJar2Objects");
      
	    try {
	    	m_dataManager = (UamsDataManager) UamsSystem.getService(null,
		        "UamsDataManager");
	    
	    	// Type ids are looked up once and reused for every resource and policy.
	    	resType = m_dataManager.getTypeId(UamsResource.class.getName());
	    	policyType = m_dataManager.getTypeId(UamsPolicy.class.getName());
	    }
	    catch (UamsException e) {
	    	throw new UamsOperationException("Data manager problem", e);
	    }
		
		File ejbFile = new File(m_ejb);
		// Only top-level files ending in .jar are processed; subdirectories are not descended.
		if (ejbFile.isDirectory()) {
			File[] list = ejbFile.listFiles();
			for (int i=0; i < list.length; i++) {
				if (list[i].getName().endsWith(".jar")) {
					ejbJar2Objects(list[i]);
				}
			}
		} else {
			ejbJar2Objects(new File(m_ejb));
		}
		
		log("");
		log("Updated resources: "+ updResCounter);
		log("Created resources: "+ addResCounter);
		log("Updated  policies: "+ updPolCounter);
		log("Created  policies: "+ addPolCounter);
		m_ejb2ObjectsLog.close();
	}
	
	  private void setLogFile(String logFileLoc, String uamsHome)
	      throws UamsOperationException {
	    File logFile = new File(logFileLoc);
	    
	    // if the file name without the full path is specified
	    if (!logFile.exists() && !logFile.isAbsolute()) {
	    	logFile = new File(uamsHome + logFileLoc);
	    }
	    if (m_ejb2ObjectsLog != null) {
	    	m_ejb2ObjectsLog.close();
	    }
	    try {
	    	// Auto-flush on println writes each line through immediately.
	    	m_ejb2ObjectsLog = new PrintWriter(new FileWriter(logFile), true);
	    } catch (IOException ioe) {
	    	throw new UamsConfigurationException("Problem with log file: "
	          + logFileLoc + " : " + ioe);
	    }
	  }
	
	private void ejbJar2Objects(File jarFile) {
		
		log("");
		log(">>> " + jarFile.getPath()+" <<<");
		// Any failure in one jar is logged, and a directory run moves on to the next jar.
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(jarFile);
			ZipEntry ze = zipFile.getEntry(DD_FILE);
			if (null == ze) {
				log("Warning: " + DD_FILE + " is missing in jar");
				return;
			}
			
			InputStream in = zipFile.getInputStream(ze);
		    Document d = XmlToDomParser.parse(in, false);
	    
  		    Element e = d.getDocumentElement();
  		    Hashtable ejbPolicy = EJBDeploymentDescriptorParser.parseDeploymentDescriptor(e);

  		    createObjects(ejbPolicy, jarFile.getName());

		} catch (Exception e) {
			log(e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ioe) {
					log(ioe);
				}
			}
		}
	}
	
	  /**
	   * Creates or updates a resource based on a module name, an ejb name and a method name (if any)
	   * and the policy holding the roles permitted for it.
	   * @param ejbPolicy Hashtable of the roles per ejb method from the ejb-jar.xml file.
	   * @param jarName Jar file name.
	   * @throws UamsOperationException if a UAMS exception occurs. 
	   */
	  private void createObjects(Hashtable ejbPolicy, String jarName)
	        throws UamsOperationException {
	    try {
	      String moduleName = (String) ejbPolicy.get(EJBDeploymentDescriptorParser.DISPLAY_NAME_KEY);
	      
	      // Without a single display-name, the jar name minus ".jar" names the module, e.g.
	      // "billing.jar" gives "billing".
	      if (null == moduleName) {
	    	  int pos = jarName.lastIndexOf(".jar");
	    	  // pos > 0 keeps a name that is just ".jar" whole.
	    	  if (pos > 0) {
	    		  moduleName = jarName.substring(0, pos);
	    	  } else {
	    		  moduleName = jarName;
	    	  }
	      }
	      
	      for (Enumeration e = ejbPolicy.keys(); e.hasMoreElements();) {
	        String resName = (String)e.nextElement();
	        // The module name travels in the same table; it is no ejb method.
	        if (resName.equals(EJBDeploymentDescriptorParser.DISPLAY_NAME_KEY)) continue;
	        String[] parts = resName.split(EJBDeploymentDescriptorParser.EJB_RES_DELIMITER);
	        
		      // Prepare attributes for the object specification
		      Hashtable attributes = new Hashtable();
		      attributes.put("type", "<ejb>");
		      attributes.put("ModuleName", moduleName);
		      attributes.put("EjbName", parts[0]);
		      attributes.put("policy", parts[0]);
		      // Keys without the delimiter, as returned for ejb-wide roles, produce a resource
		      // with no MethodName.
		      if (parts.length > 1) {
		    	  attributes.put("MethodName", parts[1]);
		      }
	    	  
	      	// Create the resource object
	      	UamsObjectHashtableSpec infoSpec = new UamsObjectHashtableSpec(attributes);
	      	// Built before the lookup because its name, derived by the data manager, is the key
	      	// used to find an existing resource.
	      	UamsResource userObj = (UamsResource) m_dataManager.newObject(null, "<ejb>", infoSpec, resType);
	      
	      	String policyName = "policy." + userObj.getName();
	        // check if the resource already exists
	        try {
	            // An existing resource keeps its other attributes; only the policy reference is
	            // replaced.
	            UamsResource oldObj = (UamsResource)m_dataManager.getObject(null, userObj.getName(), resType);
	            oldObj.setPolicy(policyName);
	            m_dataManager.setObject(null, oldObj, resType);
	            log("Resource " + userObj.getName() + " updated");
	            updResCounter++;
	        } catch (UamsNotFoundException e1) {
	          // Add new object to objects manager
	          userObj.setPolicy(policyName);
	          m_dataManager.addObject(null, userObj, resType);

	          log("Resource " + userObj.getName() + " created");
	          addResCounter++;
	        }
	      
	        // Save the module policy
	        UamsRoleRule wrl = new UamsRoleRule("WeblogicRoleList", "Weblogic deployment descriptor access roles.");
	      	// Split on commas; the trailing comma leaves no empty role.
	      	String[] roles = ejbPolicy.get(resName).toString().split(",");
	      	
	      	for (int i=0; i < roles.length; i++) {
	      		wrl.addRole(roles[i]);
	      	}
	
	        try {
	          // this will fail if the policy does not exist yet
	          UamsRulePolicy oldPolicy = (UamsRulePolicy) m_dataManager.getObject(null, policyName, policyType);
	          try {
	        	  // A not-found on removal is expected when the policy does not hold this rule
	        	  // yet.
	        	  oldPolicy.removeRule(wrl);
	          } catch (UamsNotFoundException ignore) {}
	          oldPolicy.addRule(wrl);
	          m_dataManager.setObject(null, oldPolicy, policyType);
	          log("Policy " + oldPolicy.getName() + " updated, roles("+ejbPolicy.get(resName).toString()+")");
	          updPolCounter++;
	        } catch (UamsNotFoundException e2) {
	          // Save new policy
	          UamsRulePolicy policy = (UamsRulePolicy) m_dataManager.newObject(null, policyName, policyType);
	          policy.addRule(wrl);
	          m_dataManager.addObject(null, policy, policyType);
	          log("Policy " + policy.getName() + " created, roles("+ejbPolicy.get(resName).toString()+")");
	          addPolCounter++;
	        }
	      }
	    }
	    catch (UamsException e) {
	      // Any data-manager failure stops the remaining resources of this jar; ejbJar2Objects
	      // logs it.
	      throw new UamsOperationException("Problem while creating ejb resource for "+ jarName, e);
	    } 
	  }
	  
	  /**
	   * Logs error and regular notices made in the process of resource creation.
	   * @param msg message to be written into the log.
	   */
	  private void log(Object msg) {
	    // Errors while logging go to stderr so they never abort the run.
	    try {
	      if (msg instanceof Throwable) {
	        StringWriter sw = new StringWriter();
	        ((Throwable)msg).printStackTrace(new PrintWriter(sw));
	        m_ejb2ObjectsLog.println(sw.getBuffer().toString());
	      } else
	    	  m_ejb2ObjectsLog.println(msg.toString());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	}

	  }


	  
  /**
   * Standalone entry point: system properties ejb.location and optional log.file.location become
   * config properties; mellano.system.home must also be set.
   */
  public static void main(String[] args) {
	  try {
	
		  String ejbLocation = System.getProperty( "ejb.location" );
		  String logLocation = System.getProperty( "log.file.location" );
		  
		  // Base verification
		  if (null == ejbLocation) {
		  		throw new UamsOperationException("ejb.location property is missing");
		  }
	
		  EjbJar2ResourceAndPolicy resourceAndPolicy = new EjbJar2ResourceAndPolicy();
		  
		  // pass relevant properties to onStartup in form of UamsConfigProperties
		  UamsProperties properties = new UamsProperties();
		  properties.put(PN_EJB_LOCATION, ejbLocation);
		  if (null != logLocation) {
			  properties.put(PN_LOG_FILE_LOCATION, logLocation);
		  }
		  
		  // A null UamsProperties is accepted because onStartup only passes it to init, which does
		  // not read it.
		  resourceAndPolicy.onStartup(null, new UamsConfigProperitesImpl(properties, null, null, null, null) );
		  
	  } catch(Exception e) {
		  e.printStackTrace();
	  }

  }

     

}
