/*
 * Turns a parsed environments document into stored objects through the inherited data manager. For
 * each <environment> element it creates the environment items, then a physical environment listing
 * them, then a logical environment, roles and users. After all environments it creates the items
 * under <newObjects> and links each one to an existing physical environment. Every object goes
 * through createObject, whose handling of already stored objects depends on the inherited
 * m_deleteFirst flag and on m_updateMode. Item values come from child elements of a <type> element
 * and are renamed through m_nameMap. An <overrides> section, when present, replaces the
 * definitions of environment items with the same name.
 */
package mellano.uamsx.acm.tools.envgenerator;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uamsimpl.shared.obj.generator.UamsObjectGeneratorImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMUamsDefEnvironmentConstructor;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ACMObjectGenerator extends UamsObjectGeneratorImpl {
	
	protected Document m_envsData=null;
	/**
	 * The <environment> element being processed; constructEnvironments sets it before each
	 * constructOneEnvironment call, and every construct method reads it.
	 */
	protected Node m_currentEnvNode=null;
	/**
	 * First <overrides> element of the document, or null when there is none; set by
	 * generateObjects.
	 */
	protected Node m_overrdiesNode=null;
	/**
	 * Maps XML tag names of item values to the property keys they are stored under; for example,
	 * userID becomes User ID. Several tags share one key: ref_db_logid, app_db_logid and
	 * opr_db_logid all become app_db_logid, and bohUser becomes user.
	 */
	protected static Hashtable m_nameMap =null;
	protected boolean m_updateMode=false;
	
	static{
		m_nameMap = new Hashtable();
		m_nameMap.put ("host","host");
		m_nameMap.put ("port","port");
		m_nameMap.put ("key","key");
		m_nameMap.put ("userID","User ID");
		m_nameMap.put ("dataSource","Data Source");
		m_nameMap.put ("TTC_SERVER","TTC_SERVER");
		m_nameMap.put ("TTC_SERVER_DSN","TTC_SERVER_DSN");
		m_nameMap.put ("UID","UID");
		m_nameMap.put ("PWD","PWD");
		m_nameMap.put ("daysBefore","Days Before");
		m_nameMap.put ("daysAfter","Days After");
		m_nameMap.put ("raterMagicNumber","Rater Magic Number");
		m_nameMap.put ("maxResultsNum","Max Results Num");
		m_nameMap.put ("ref_db_logid","app_db_logid");
		m_nameMap.put ("ref_db_logpass","app_db_logpass");
		m_nameMap.put ("ref_db_servername","app_db_servername");
		m_nameMap.put ("app_db_logid","app_db_logid");
		m_nameMap.put ("app_db_logpass","app_db_logpass");
		m_nameMap.put ("app_db_servername","app_db_servername");
		m_nameMap.put ("opr_db_logid","app_db_logid");
		m_nameMap.put ("opr_db_logpass","app_db_logpass");
		m_nameMap.put ("opr_db_servername","app_db_servername");
		m_nameMap.put ("user","user");
		m_nameMap.put ("password","Password");
		m_nameMap.put ("instance","instance");
		
		m_nameMap.put ("tablename","tablename");
		m_nameMap.put ("instance","instance");
		m_nameMap.put ("provider","Provider");
		m_nameMap.put ("language","Language");
		m_nameMap.put ("ratedEvents","Rated Events");
		m_nameMap.put ("rejectedEvents","Rejected Events");
		m_nameMap.put ("preformanceIndicators","Preformance Indicators");
		m_nameMap.put ("driver","Driver");
		m_nameMap.put ("use64Bit","Use 64 Bit");
		m_nameMap.put ("eipName","Name");
		m_nameMap.put ("market","market");
		m_nameMap.put ("applicationId","app_id");
		
		m_nameMap.put ("bohUser","user");
		m_nameMap.put ("bohPassword","password");
		m_nameMap.put ("bohHost","host");
		m_nameMap.put ("bohPort","port");
		m_nameMap.put ("bohInstance","instance");
		
		m_nameMap.put ("market_code","market");
		m_nameMap.put ("env_type","env_type");
		m_nameMap.put ("wsnaddr","wsnaddr");
		m_nameMap.put ("env_desc","env_desc");
		m_nameMap.put ("partition","partition");
		
		m_nameMap.put ("SubscriberList1","Subscriber List 1");
		m_nameMap.put ("partitionId","Partition Id");
		m_nameMap.put ("dbUser","DB User");
		m_nameMap.put ("dbPassword","DB Password");
		m_nameMap.put ("dbInstance","DB Instance");
		m_nameMap.put ("ttServerDSN","TT Server DSN");
		
		m_nameMap.put ("ttNetworkAddress","TT Network Address");
		m_nameMap.put ("ttNetworkPort","TT Network Port");
		m_nameMap.put ("ttHostName","TT Host Name");
		m_nameMap.put ("ttHostUsername","TT Host Username");		
	}
	
	/**
	 * The overrides lookup must run before constructEnvironments, because
	 * constructEnvironmentItems reads m_overrdiesNode.
	 */
	public void generateObjects(Document envsData) throws UamsException{
		m_envsData = envsData;
		NodeList ovlist = m_envsData.getDocumentElement().getElementsByTagName("overrides");
		m_overrdiesNode = ovlist.getLength()!=0 ? ovlist.item(0) : null;
		constructEnvironments();
	}
	
	protected void constructEnvironments() throws UamsException{
		// Matches at any depth, in document order. The newObjects are handled once, after every
		// environment is built, so their PEname can name a physical environment created in this
		// loop.
		NodeList environments = m_envsData.getDocumentElement().getElementsByTagName("environment");
		for(int i=0;i<environments.getLength();i++){
			m_currentEnvNode = environments.item(i);
			constructOneEnvironment();
		}
		constructNewObjects();
	}
	
	private void constructNewObjects() throws UamsException {
		// Delete-first is forced on so that each listed item replaces any stored object of the
		// same name; the caller's setting is restored at the end.
		boolean saveFirst = m_deleteFirst;
		m_deleteFirst = true;
		Element doc = m_envsData.getDocumentElement();
		Node node = doc.getElementsByTagName("newObjects").item(0);
		if(node!=null){
			NodeList newObjects=((Element)node).getElementsByTagName("envItem");
			for (int i = 0; i < newObjects.getLength(); i++) {
				try{
					Node obj=newObjects.item(i);
					String objName=getChildTagValue(obj,"name");
					String objCalss=getChildTagValue(obj,"className");
					UamsProperties objProp = new UamsProperties();
					objProp.put("description",getChildTagValue(obj,"description"));
					objProp.put("scope",getChildTagValue(obj,"application"));
					Node type =((Element)obj).getElementsByTagName("type").item(0); 
					// The type value is taken from the first attribute of the <type> element.
					objProp.put("type",type.getAttributes().item(0).getNodeValue());
					NodeList strings = type.getChildNodes();
					// Each non-text child of <type> becomes one property, with its tag renamed
					// through m_nameMap; an empty element gives an empty string. For example,
					// <dbUser>u1</dbUser> is stored as DB User = u1.
					for( int j=0; j<strings.getLength(); j++ ){
						Node str=strings.item(j);
						if(! str.getNodeName().equals("#text") ){
							String name=str.getNodeName();
							//get the child value
							String value = str.getFirstChild()!=null ? str.getFirstChild().getNodeValue() : "";
							objProp.put(m_nameMap.get(name),value);
						}
					}
					ACMEnvironmentItem ei = (ACMEnvironmentItem) createObject(objCalss,objName,objProp);
					if(ei == null){
						throw new UamsOperationException("Failed to create and store environment item "+objName);
					}else{
						ACMEnvironmentImpl physicalEnv=null;
						String physName=getChildTagValue(obj,"PEname");
						String physClass = getChildTagValue(obj,"PEclassName");
						int objTypeId = -1;
						// The physical environment is looked up by PEname under the type id of
						// PEclassName. The item name is added to it, and the object is written
						// back with setObject.
						objTypeId = m_dataManager.getTypeId(physClass);
						try{
							physicalEnv= (ACMEnvironmentImpl) m_dataManager.getObject(m_caller, physName, objTypeId);
						}catch(UamsNotFoundException e){
							throw new UamsIllegalArgumentException("Cannot relate environment item "+objName+" to the non-existing "+
									" physical environemt "+physName+". Please check the <newObjects> tag in input.xml file");
						}
						physicalEnv.addEnvItem(objName);
						m_dataManager.setObject(m_caller,physicalEnv,objTypeId);
					}						
				}catch(UamsException e){
					System.out.println(e.getMessage());
				}
			}
		}
		m_deleteFirst = saveFirst;
	}
	
	/**
	 * Order matters. Items exist before the physical environment that names them, and the physical
	 * environment exists before the logical environment whose physicalEnv tag refers to it. Roles
	 * are created before the users that list them.
	 */
	protected void constructOneEnvironment() throws UamsException{
		Vector envItems = constructEnvironmentItems();
		constructOnePhysicalEnvironmet(envItems);
		String logicalName = constructOneLogicalEnvironmet();
		constructRoles();
		constructUsers(logicalName);
	}
	
	protected void constructOnePhysicalEnvironmet(Vector envItemsName) throws UamsException{
		Node environmet = getChildNode(m_currentEnvNode,"acmEnv");
		String className = getChildTagValue(environmet,"className");
		String name = getChildTagValue(environmet,"name");
		UamsProperties prop = new UamsProperties();
		prop.put(ACMUamsDefEnvironmentConstructor.DESCRIPTION_KEY,
					getChildTagValue(environmet,"description"));
		prop.put(ACMUamsDefEnvironmentConstructor.MULTI_SESSION_KEY,
				getChildTagValue(environmet,"multiSession"));
		prop.put(ACMUamsDefEnvironmentConstructor.TIME_RESTRICTION_KEY,
				getChildTagValue(environmet,"timeRestriction"));
		// Item names are numbered from 1, so three items give ENVIRONMENT_ITEM_PREFIX+1 through
		// ENVIRONMENT_ITEM_PREFIX+3.
		for(int i=1; i<= envItemsName.size(); i++){
			prop.put(ACMUamsDefEnvironmentConstructor.ENVIRONMENT_ITEM_PREFIX+i,
					envItemsName.elementAt(i-1));
		}	
		
		ACMEnvironmentImpl physicalEnv = (ACMEnvironmentImpl) createObject(className, name, prop);
		// Here update mode is on, so createObject cannot have returned null. physicalEnv is the
		// newly built object; the item names are added to it and it is saved again.
		if (! m_deleteFirst && m_updateMode ){
			for(int i=1; i<= envItemsName.size(); i++){
				physicalEnv.addEnvItem(envItemsName.elementAt(i-1).toString());
			}	
			int objTypeId = -1;
			objTypeId = m_dataManager.getTypeId(className);
			m_dataManager.setObject(m_caller, physicalEnv, objTypeId);
		}
		ACMConfigEnvStartupModule.writeLogMessage("Create one physical environment: "+name);
	}
	
	protected String constructOneLogicalEnvironmet() throws UamsException{
		Node logicalEnv = getChildNode(m_currentEnvNode,"acmLE");
		String className = getChildTagValue(logicalEnv,"className");
		String name = getChildTagValue(logicalEnv,"name");
		UamsProperties prop= new UamsProperties();
		// businessEntity comes from the BE tag, and environment comes from physicalEnv, which
		// names the physical environment.
		prop.put ("businessEntity", getChildTagValue(logicalEnv,"BE"));
		prop.put ("environment", getChildTagValue(logicalEnv,"physicalEnv"));
		createObject(className, name, prop);
		ACMConfigEnvStartupModule.writeLogMessage("Create one logical environment: "+name);
		return name;
	}
		
	protected Vector constructEnvironmentItems() throws UamsException, UamsIllegalArgumentException{
		// Only the first envItems element under the current environment is used, and its className
		// applies to every item in it.
		Node node = ((Element)m_currentEnvNode).getElementsByTagName("envItems").item(0);
		String objCalss = getChildTagValue(node, "className");
		NodeList envItems = ((Element)node).getElementsByTagName("envItem");
		Vector envItemsName = new Vector();
		for (int i = 0; i < envItems.getLength(); i++){
			Node node1 = envItems.item(i);
			//if the valueSet equal No the don't create this object.
			if( "No".equals(getChildTagValue(node1,"valueSet")))
				continue;
			// Items skipped for valueSet No are left out of the returned name list, so the
			// physical environment does not reference them.
			UamsProperties prop = new UamsProperties();
			String name = getChildTagValue(node1,"name");
			Node overrideTo=null;
			// When an override has a matching name, description, application and type are all read
			// from the override element instead, while the item keeps its original name.
			if(m_overrdiesNode != null)
				overrideTo = toOverrideNodeValue (name);
			if(overrideTo != null)
				node1 = overrideTo;
			prop.put("description",getChildTagValue(node1,"description"));
			prop.put("scope",getChildTagValue(node1,"application"));
			Node type =((Element)node1).getElementsByTagName("type").item(0); 
			prop.put("type",type.getAttributes().item(0).getNodeValue());
			NodeList strings = type.getChildNodes();
			for( int j=0; j<strings.getLength(); j++ ){
				Node str=strings.item(j);
				if(! str.getNodeName().equals("#text") ){
					String nname=str.getNodeName();
					//get the child value
					String value = str.getFirstChild()!=null ? str.getFirstChild().getNodeValue() : "";
					prop.put(m_nameMap.get(nname),value);
				}
			}
			// The name is recorded even when createObject returns null for an existing object, so
			// existing items still appear in the physical environment.
			createObject(objCalss, name, prop);
			//put the name of the object in the vector list
			envItemsName.addElement(name);
		}//end of for
        ACMConfigEnvStartupModule.writeLogMessage("Create "+envItemsName.size()+"environment items");		
		return envItemsName;
	}
	
	/**
	 * Returns the first envItem under <overrides> whose name tag equals name, or null when none
	 * matches.
	 */
	private Node toOverrideNodeValue(String name) {
		Node toRet=null;
		NodeList envItems =  ((Element) m_overrdiesNode).getElementsByTagName("envItem");
		for (int i = 0; i < envItems.getLength(); i++){
			Node itemNode = envItems.item(i);
			if(getChildTagValue(itemNode,"name").equals(name)){
				toRet=itemNode;
				break;
			}
		}
		return toRet;
	}
	
	private void constructRoles() throws UamsException {
		// Counts createObject calls, including those that leave an existing role untouched.
		int rolesNum=0;
		Node node = ((Element)m_currentEnvNode).getElementsByTagName("roles").item(0);
		String objCalss = getChildTagValue(node, "className");
		NodeList roles = ((Element)node).getElementsByTagName("role");
		for (int i = 0; i < roles.getLength(); i++){
			Node role = roles.item(i);
			UamsProperties prop = new UamsProperties();
			String roleName = getChildTagValue(role,"roleName");
			//inner roles
			Node itemsNode = ((Element)role).getElementsByTagName("innerRoles").item(0);
			if(itemsNode != null){
				NodeList itemRoles = ((Element)itemsNode).getElementsByTagName("innerRole");
				if (itemRoles != null){
					// Holds the text of each innerRole in document order; stored under the roles
					// key.
					String[] innerRoles = new String[itemRoles.getLength()];
					for(int j=0; j<itemRoles.getLength(); j++) {
						innerRoles[j] = itemRoles.item(j).getFirstChild().getNodeValue();
					}
					prop.put("roles",innerRoles);
				}
			}//if it equals null then ... no roles!
			
			//security items
			itemsNode = ((Element)role).getElementsByTagName("securityItems").item(0);
			if(itemsNode != null){
				NodeList secItems = ((Element)itemsNode).getElementsByTagName("securityItem");
				if (secItems != null){
					// Each securityItem adds one secItemKey-to-secItemValue pair to a nested
					// property set, which is stored under SECURITY_ITEMS.
					UamsProperties secItemsProp= new UamsProperties();
					for(int j=0; j<secItems.getLength(); j++) {
						Node kvNode = secItems.item(j);
						String key = getChildTagValue(kvNode,"secItemKey");
						String val = getChildTagValue(kvNode,"secItemValue");
						secItemsProp.put(key,val);
					}
					prop.put("SECURITY_ITEMS",secItemsProp);
				}
			}//if it equals null then ... no security items!
			
			createObject(objCalss, roleName, prop);
			rolesNum ++;
		}//for
        ACMConfigEnvStartupModule.writeLogMessage("Created "+rolesNum+" roles");		
	}
	
	protected void constructUsers(String logicalName) throws UamsException{
		int userNum=0;
		Node node = ((Element)m_currentEnvNode).getElementsByTagName("users").item(0);
		String objCalss = getChildTagValue(node, "className");
		NodeList users = ((Element)node).getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++){
			Node user = users.item(i);
			UamsProperties prop = new UamsProperties();
			// The userID tag gives the object name, and password is stored as credentials.
			String userName = getChildTagValue(user,"userID");
			prop.put("credentials",
					getChildTagValue(user,"password"));
			Node envItemsNode= ((Element)user).getElementsByTagName("userRoles").item(0);
			if(envItemsNode != null){
				NodeList envItems1 = ((Element)envItemsNode).getElementsByTagName("userRole");
				if (envItems1 != null){
					String[] roleNames = new String[envItems1.getLength()];
					for(int j=0; j<envItems1.getLength(); j++) {
						Node item1 = envItems1.item(j);
						// Each userRole contributes the value of its first child node as a role
						// name.
						roleNames[j] = item1.getChildNodes().item(0).getNodeValue();
					}
					prop.put("roles",roleNames);
				}
			}//if envItems==null then the user doesn't have roles ...
			prop.put("expiration",
					getChildTagValue(user,"expirationDate"));
			prop.put("effectiveDate",
					getChildTagValue(user,"effectiveDate"));
			UamsProperties userProp = new UamsProperties();
			
			String fullName = getChildTagValue(user,"userFullName");
			// FullName falls back to the user ID only when the tag is absent; an empty
			// <userFullName/> yields an empty string, which is kept.
			if(fullName!=null)
				userProp.put("FullName",fullName);
			else
				userProp.put("FullName", userName);
			
			String createWithCtc = getChildTagValue(user,"CreateWithCtc");
			// CreateWithCtc is set only for a case-insensitive true; any other value, or no tag,
			// leaves it out.
			if( createWithCtc!=null && createWithCtc.equalsIgnoreCase("true") )
				userProp.put("CreateWithCtc", "true");
			prop.put("properties",userProp);	
			
			createObject(objCalss, userName, prop);
			userNum++;
		}//for
        ACMConfigEnvStartupModule.writeLogMessage("Created "+userNum+" users");	
	}
	
	/**
	 * The tag is searched at any depth, so a nested element with the same tag that comes earlier
	 * in document order wins over a later direct child. Returns the first text of that element, an
	 * empty string when it is empty, or null when there is no such element.
	 */
	protected String getChildTagValue(Node node, String tag) {		
		Node n=((Element)node).getElementsByTagName(tag).item(0); 
		if(n!=null)
		  return n.getFirstChild()!=null ? n.getFirstChild().getNodeValue() : "";
		return null;
	}
	
	/**
	 * Works by whether objName already exists under the type id of className. If found and
	 * m_deleteFirst is set, the object is removed and re-added. If found with neither delete-first
	 * nor update mode, nothing is written and null is returned. If found in update mode, it is
	 * overwritten only when the new object differs. If not found, it is added. The return value is
	 * the newly built object, not the stored one.
	 */
	protected Object createObject(String className, String objName,
								UamsProperties objProp) throws UamsException {
		UamsObject retObject=null;
		int objTypeId = -1;
		objTypeId = m_dataManager.getTypeId(className);
		UamsObject actualObj=null;
		try{
			actualObj = m_dataManager.getObject(m_caller, objName, objTypeId);
			if(m_deleteFirst){
				m_dataManager.removeObject(m_caller, objName, objTypeId);
				actualObj = null; 
			}else if (! m_updateMode ){
				return null;
			}
		}catch(UamsNotFoundException ex){
			//the object does not exist yet -> so create one
		}catch(UamsException e){
			e.printStackTrace();
			throw e;
		}catch( Exception ex2){
			ex2.printStackTrace();
			throw new UamsOperationException("Failed to look up or remove object "+objName+": "+ex2.getMessage());
		}
		// The new object is built from objProp before any comparison, so update mode can compare
		// it with the stored one through equals.
		UamsObjectHashtableSpec spec = new UamsObjectHashtableSpec(objProp);
		retObject = m_dataManager.newObject(m_caller,
											objName,
											spec,
											objTypeId);
		if (actualObj == null ){
			try {
				m_dataManager.addObject(m_caller, retObject, objTypeId);
			}catch(UamsException e){
				System.out.println("Failed to add object:: "+className+"\t\t\t" +
						"Name: " +objName );
				e.printStackTrace();
				throw e;
			}
			// Reading the object back only serves the log; a failure here is printed and does not
			// fail the creation.
			try{
				UamsObject Uobject = m_dataManager.getObject(m_caller, objName, objTypeId);
				ACMConfigEnvStartupModule.writeLogMessage("Created Object is: "+Uobject.toString());
			}catch(UamsException e){
				System.out.println("Could not obtain object: "+objName);
				e.printStackTrace();
			}
		}else if (  m_updateMode ){
			if( ! actualObj.equals(retObject) ) {
				try {
					m_dataManager.setObject(m_caller, retObject, objTypeId);
				}catch(UamsException e){
					System.out.println("Failed to update object:: "+className+"\t\t\t" +
							"Name: " +objName );
					e.printStackTrace();
					throw e;
				}
			}
		}
		return retObject;
	}
	
	/**
	 * Returns the first descendant with that tag at any depth, or null when there is none.
	 */
	protected Node getChildNode(Node node, String tag) {
		return ((Element)node).getElementsByTagName(tag).item(0);
	}
	
	/**
	 * Must be set before generateObjects, because createObject and constructOnePhysicalEnvironmet
	 * read it.
	 */
	protected void setUpdateMode(boolean updateMode){
		m_updateMode = updateMode;
	}
 
}
