package mellano.uamsimpl.tools.general;

import mellano.uams.UamsOperationException;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a map from "ejbName;methodName" keys to comma-terminated role lists, plus an optional
 * display name stored under DISPLAY_NAME_KEY.
 */
public class EJBDeploymentDescriptorParser {
	 public static final String XML_METHOD_PRMSN="method-permission";
	 public static final String XML_ROLE_NAME="role-name";
	 public static final String XML_METHOD="method";
	 public static final String XML_METHOD_NAME="method-name";
	 public static final String XML_EJB_NAME="ejb-name";
 
	 public static final String XML_DISPLAY_NAME = "display-name";
	 public static final String DISPLAY_NAME_KEY = "display-name-key";
	 
	 /** 
	  * Indicator for all-methods-permitted recognition in deployment descriptor
	  */
	 public static final String ALL_METHODS_PERMITTED = "all-methods-permitted";
	 public static final String EJB_RES_DELIMITER = ";";

	 /**
	  * Creates Hashtable that represents ejb deployment descriptor in parsed
	  * form
	  * @param e root element of the ejb deployment descriptor
	  * @throws UamsOperationException if a method permission has no ejb name
	  */
	 public static Hashtable parseDeploymentDescriptor(Element e)
	        throws UamsOperationException {
	  Hashtable ejbPolicy = new Hashtable();

	  // will contain mapping for roles that are global to an ejb
	  // the mapping is for ejb:roles and not a specific ejb method, ejbname:method:roles
	  Hashtable commonRoles = new Hashtable();
	  
	  // if more then one (mapped) ejb or two same ejb mapped to different roles 
	  // the commonRoles should be added to the roles of all the ejb methods...
	  NodeList al = e.getElementsByTagName(XML_DISPLAY_NAME);
	  // The display name is taken only when exactly one display-name element exists;
	  // getElementsByTagName searches all descendants, so nested ones count too.
	  if (null != al && 1 == al.getLength()) {
		  String displayName = elementValue(al.item(0));
		  if (null != displayName && !displayName.trim().equals("")) {  
			  ejbPolicy.put(DISPLAY_NAME_KEY, displayName.trim());
		  }
	  }
	  
	  
	  al = e.getElementsByTagName(XML_METHOD_PRMSN);
	  for (int i=0; i < al.getLength(); i++) {
	   // hashtable holds per ejb info and roles list
	   Element mp = (Element)al.item(i);
	   StringBuffer roles = readRoles(mp);
	   String[] methods = readMethods(mp, roles, commonRoles);
	   for (int j=0; j < methods.length; j++) {
	    if (null != methods[j]) {
	     // A method listed under several method-permission elements gets the roles of each
	     // appended, e.g. "a," then "b," gives "a,b,".
	     StringBuffer mappedVal = (StringBuffer) ejbPolicy.get(methods[j]);
	     if (null == mappedVal) {
	      ejbPolicy.put(methods[j], new StringBuffer(roles));
	     } else {
	      mappedVal.append(roles);
	      ejbPolicy.put(methods[j], mappedVal);
	     }
	    }
	   }
	  }
	   
	   // While no method-specific key exists, this returns the ejb-wide roles, keyed by bare ejb
	   // name, with the display name if there is one.
	   if (ejbPolicy.size() == (ejbPolicy.containsKey(DISPLAY_NAME_KEY) ? 1 : 0)) {
		   commonRoles.putAll(ejbPolicy);
		   return commonRoles;
	   }
	   
	   if (commonRoles.size() > 0) {
		   Enumeration keysEn = commonRoles.keys();
		   while (keysEn.hasMoreElements()) {
			   String ejb = (String)keysEn.nextElement();
			   StringBuffer thisRoles = (StringBuffer)commonRoles.get(ejb);
			   Enumeration policyKeysEn = ejbPolicy.keys();
			   boolean hasMethodKeys = false;
			   
			   while (policyKeysEn.hasMoreElements()) {
				   String key = (String) policyKeysEn.nextElement();
				   // Ejb-wide roles are appended to every method key of that ejb, "ejb;method".
				   if (key.startsWith(ejb + EJB_RES_DELIMITER)) {
					   hasMethodKeys = true;
					   StringBuffer thisKeyMappedVal = (StringBuffer) ejbPolicy.get(key);
			    	   thisKeyMappedVal.append(thisRoles);
			    	   
			    	   ejbPolicy.put(key, thisKeyMappedVal);
				   }
			   }
			   // An ejb with only ejb-wide roles keeps them under its bare name.
			   if (!hasMethodKeys) {
				   ejbPolicy.put(ejb, thisRoles);
			   }
		   }
	   }
	  
	  return ejbPolicy;
	 }
	 
	 private static String[] readMethods(Element mp, StringBuffer roles, Hashtable commonRoles)
	  throws UamsOperationException {
	  NodeList methods = mp.getElementsByTagName(XML_METHOD);
	  String[] res = new String[methods.getLength()];
	  for (int j=0; j < methods.getLength(); j++) {
	   Element method = (Element)methods.item(j);
	   Node nodeMethodName = method.getElementsByTagName(XML_METHOD_NAME).item(0);
	   String methodName = elementValue(nodeMethodName);
	   
	   // Get ejb name
	   Node nodeEjbName = method.getElementsByTagName(XML_EJB_NAME).item(0);
	   String ejbName = elementValue(nodeEjbName);
	   if (null == ejbName) {
	    throw new UamsOperationException("Invalid EJB permission: " + XML_EJB_NAME + " is missing");
	   }
	   
	   // A missing, empty or "*" method name means the roles apply to the whole ejb; its slot
	   // stays null so the caller skips it.
	   if (null == methodName || methodName.equals("") || methodName.equals("*")) {
	    res[j] = null;
	     StringBuffer mappedVal = (StringBuffer) commonRoles.get(ejbName);
	     if (null == mappedVal) {
	    	 commonRoles.put(ejbName, new StringBuffer(roles));
	     } else {
	    	 mappedVal.append(roles);
	    	 commonRoles.put(ejbName, mappedVal);
	     }
	    
	   } else {
	    // Key format split by EjbJar2ResourceAndPolicy, e.g. "Account;withdraw".
	    res[j] = ejbName + EJB_RES_DELIMITER + methodName;
	   }
	  }
	  return res;
	 }
	 
	 private static StringBuffer readRoles(Element mp) {
	  StringBuffer res = new StringBuffer();
	  NodeList roles = mp.getElementsByTagName(XML_ROLE_NAME);
	  for (int i=0; i < roles.getLength(); i++) {
	   Element role = (Element)roles.item(i);
	   String roleName = elementValue(role);
	   if (null != roleName) {
	    // Each role ends with a comma, e.g. "admin,clerk,"; String.split later drops the trailing
	    // empty piece.
	    res.append(roleName+",");
	   }
	  }
	  return res;
	 }
	 
	 /**
	  * Returns the trimmed text of the first child only; null for a null node, a childless node or
	  * a child without a value.
	  */
	 public static String elementValue(Node n) {
	  if (null == n) return null;
	  n = n.getFirstChild();
	  if (null == n) return null;
	  String val = n.getNodeValue();
	  if (null == val) return null;
	  else
	   return val.trim();
	 }

}
