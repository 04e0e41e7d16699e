/*
 * Runs LDAP directory searches and entry checks shared by the object schema links that subclass
 * it. init may load a project ProjectExtender class, whose symbol table buildLDAPFilter passes to
 * LDAPFilterParser to turn a uams filter into an LDAP filter. A null or blank filter becomes the
 * subclass's getAllFilter instead. searchObjects and searchObjectsNames run the search, retrying
 * on connection errors up to MAX_ATTEMPTS, and wrap the raw NamingEnumeration in an inner
 * enumeration. Each search hit is then resolved through its uid value, or failing that its rid
 * value, either into a full object via the subclass getObject or into that id string alone.
 */
package mellano.uamsimpl.server.obj.storage.ldap.general;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.obj.storage.ldap.base.LDAPObjectSchemaLinkBase;
import mellano.uamsimpl.server.storage.ldap.general.ProjectExtender;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.LDAPFilterParser;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class contains superclass methods and properties for Default ObjectSchemaLink
 * Classes 
 */
public abstract class DefObjectSchemaLinkGeneral extends LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink
{
	// LDAP attributes
	protected static final String LDAP_SCHEMA_USERID_KEY = "uid";
	/**
	 * Role id attribute; the result enumerations read it when a search hit carries no uid
	 * attribute.
	 */
	protected static final String LDAP_SCHEMA_ROLEID_KEY = "rid";
	protected static final String LDAP_SCHEMA_ENTRY_KEY = "cn";
	protected static final String OBJECTCLASS = "objectclass"; 
	
	
	// Project specific parameters properties
	protected static final String PN_LDAP_PROJECT = "ldap.manager.project";
	/**
	 * An empty value means no project class is loaded; init tests for it with a case-insensitive
	 * compare.
	 */
	protected static final String DEFAULT_LDAP_PROJECT = "";
	
	
	/**
	 * Caps the search loops: with 5, a search runs at most five times, with four reconnections
	 * between failed attempts.
	 */
	protected static final int MAX_ATTEMPTS = 5;
	
	protected String m_userRepository = null;
	protected String m_rolesRepository = null;
	
	// Project specific parameters
	protected ProjectExtender m_projectParamsProcessor = null;
	/**
	 * If this stays empty, m_projectParamsProcessor stays null and filters are parsed with a null
	 * symbol table.
	 */
	protected String m_projectClassName = null;
	
	/**
	 * Passed as the session to getObject by LDAPObjectEnumeration.next; no method of this class
	 * assigns it.
	 */
	protected Object m_session = null;

	
	
	public DefObjectSchemaLinkGeneral(){
		super();
	}
	
	
	/**
	 * @param ctx 
	 * @param config 
	 * @throws UamsOperationException
	 */
	public void init(UamsModuleManagmentContext ctx,UamsConfigProperties config) throws UamsOperationException{
		super.init(ctx,config);
		
		// Reading the optional project instance of ProjectExtender
		m_projectClassName = config.getString(PN_LDAP_PROJECT, DEFAULT_LDAP_PROJECT);
		if (!m_projectClassName.equalsIgnoreCase("")){
			try {
				// Needs a no-argument constructor, and the loaded class must implement
				// ProjectExtender or the cast fails into the catch below.
				m_projectParamsProcessor = (ProjectExtender)Class.forName(m_projectClassName).newInstance();
			}
			catch (Exception ex) {
				// Every loading failure becomes an Error, not a UamsOperationException, so callers
				// that catch only exceptions will not stop it.
				throw new Error(UamsException.getNestedMessage("DefObjectSchemaLinkGeneral fatal error: Could not instantiate project class.\n",ex));
			}
		}
	}


	/**
	 * Builds the rdn of an object under the given path
	 * @param objectid
	 * @param path
	 * @param objectKey
	 */
	protected String buildRdn(String objectid,String path, String objectKey){
		// Example: buildRdn("admin", "ou=roles", "rid") gives "rid=admin,ou=roles"; with a null or
		// empty id the result is just the path.
		String strRdn = buildObjRdn(objectid,objectKey);
		if (!strRdn.equals(""))
			strRdn +=",";
		strRdn += path;
		return strRdn;
		
	}
	
	/**
	 * @param objectid
	 * @param objectKey
	 */
	protected String buildObjRdn(String objectid,String objectKey)
	{
		// The empty-string result for a null or empty id is what tells buildRdn to leave out the
		// comma.
		String strObjRdn = "";
		if (objectid != null && !objectid.equals(""))
			strObjRdn = objectKey+"="+objectid;
		return strObjRdn;
	}
	
	/**
	 * @param attr
	 * @param objectClass
	 * @throws NamingException
	 */
	protected boolean checkObjectClass(Attribute attr,String objectClass) throws NamingException{
		// A missing objectclass attribute counts as "not this class" rather than as an error.
		if (attr==null)
			return false;
		boolean found = false;
		NamingEnumeration valuesEnum = attr.getAll();
		String attrObjectClass;
		while(valuesEnum.hasMore()){
			attrObjectClass = (String)valuesEnum.next();
			// Object class names compare without regard to case in LDAP, so "uamsRole" matches
			// "uamsrole"; every value is cast to String.
			if (attrObjectClass.equalsIgnoreCase(objectClass)){
				found = true;
				break;
			}
		}	
		return found;
	}

	/**
	 * @param path
	 * @param objectClass
	 * @throws NamingException
	 * @throws UamsException
	 */
	protected boolean isObjectClassSet(String path,String objectClass)
	throws NamingException, UamsException
	{
		String[] objectAttrs = new String[1];
		objectAttrs[0] = OBJECTCLASS;
		Attributes attrs = null;
		// Fetches only the objectclass attribute of the entry at path; failures from the base
		// lookup propagate to the caller.
		attrs = super.getAttributes(path,objectAttrs);
		Attribute attr = attrs.get(OBJECTCLASS);
		return checkObjectClass(attr,objectClass);
	}
	
	/**
	 * Search Method implementation_ 
	 * @param repository the search base
	 * @param filter the search filter
	 * @param controls the search controles
	 * @return Uams Enumeaion of the objects
	 * @throws UamsException
	 */
	protected UamsEnumeration searchObjects(String repository,String filter,SearchControls controls) throws UamsException {
		// ex records the failure that the finally block throws once the loop is left by break.
		UamsException ex = null;
		NamingEnumeration namingEnum = null;
		int connectionNum = 0;
		boolean reconnect = false;
		DirContext dirContext = null;
		// The first attempt uses this connection; each retry fetches a fresh one through
		// getConnection(0).
		dirContext = this.getConnection(connectionNum);
		// Pre-increment makes the attempts run as numbers 1 to MAX_ATTEMPTS.
		while ((++connectionNum<=MAX_ATTEMPTS)){
			try {
				// Built inside the try, so a filter conversion failure is caught by the generic
				// Exception branch and wrapped again.
				String ldapFilter = buildLDAPFilter(filter,repository);
				namingEnum = dirContext.search(repository,ldapFilter,controls);
				break;
			}
			catch (javax.naming.NoPermissionException lnpEx) {
				// Permission errors are not retried and surface as UamsVerificationException.
				ex = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights",lnpEx));
				break;
			} catch (javax.naming.directory.InvalidSearchFilterException lisfEx)
			{
				// A bad filter or bad controls would fail the same way on any connection, so these
				// end the loop at once.
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(lisfEx.getExplanation(),lisfEx));
				break;
			}
			catch (javax.naming.directory.InvalidSearchControlsException liscEx)
			{
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(liscEx.getExplanation(),liscEx));
				break;
			}
			catch (javax.naming.NamingException lnEx) {
				// retry with a fresh connection until the last attempt
				if (connectionNum<MAX_ATTEMPTS){
					System.out.println(lnEx.getExplanation());
					// Releases the failed connection with the extra true argument, unlike the
					// normal release in the finally block.
					this.m_readPool.releaseResource(dirContext,true);
					dirContext = null;
					dirContext = this.getConnection(0);
					// Tells the finally block not to release the new connection or throw, because
					// the loop goes on.
					reconnect = true;
					continue;
				}
				System.out.println("Connection failure.");
				lnEx.printStackTrace();
				ex = new UamsOperationException(-1,UamsException.getNestedMessage(lnEx.getExplanation(),lnEx));
				break;				
			}
			catch (Exception eEx) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(eEx.getMessage(),eEx));
				break;
			}
			finally{
				// finally also runs on continue and break: after a continue it only clears the
				// flag; after a break it returns the connection to the pool and throws any
				// recorded exception, so only a successful search reaches the return.
				if (reconnect)
					reconnect = false;
				else{
					if (dirContext != null)
						this.m_readPool.releaseResource(dirContext);
					if (ex != null)
						throw  ex;
				}
			}
		}
		// The enumeration fetches entries lazily from namingEnum as the caller walks it.
		return (UamsEnumeration) new LDAPObjectEnumeration(namingEnum);
	}
	
	
	/**
	 * Search Method implementation_ 
	 * @param repository the search base
	 * @param filter the search filter
	 * @param controls the search controles
	 * @return Uams Enumeaion of the object names
	 * @throws UamsException
	 */
	protected UamsEnumeration searchObjectsNames(String repository,String filter,SearchControls controls) throws UamsException {
		// Same retry and error mapping as searchObjects; only the wrapper returned at the end
		// differs.
		UamsException ex = null;
		NamingEnumeration namingEnum = null;
		int connectionNum = 0;
		boolean reconnect = false;
		DirContext dirContext = null;
		dirContext = this.getConnection(connectionNum);
		while ((++connectionNum<=MAX_ATTEMPTS)){
			try {
				String ldapFilter = buildLDAPFilter(filter,repository);
				namingEnum = dirContext.search(repository,ldapFilter,controls);
				break;
			}
			catch (javax.naming.NoPermissionException lnpEx) {
				ex = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights",lnpEx));
				break;
			} catch (javax.naming.directory.InvalidSearchFilterException lisfEx)
			{
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(lisfEx.getExplanation(),lisfEx));
				break;
			}
			catch (javax.naming.directory.InvalidSearchControlsException liscEx)
			{
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(liscEx.getExplanation(),liscEx));
				break;
			}
			catch (javax.naming.NamingException lnEx) {
				// retry with a fresh connection until the last attempt
				if (connectionNum<MAX_ATTEMPTS){
					System.out.println(lnEx.getExplanation());
					this.m_readPool.releaseResource(dirContext,true);
					dirContext = null;
					dirContext = this.getConnection(0);
					reconnect = true;
					continue;
				}
				System.out.println("Connection failure.");
				lnEx.printStackTrace();
				ex = new UamsOperationException(-1,UamsException.getNestedMessage(lnEx.getExplanation(),lnEx));
				break;				
			}
			catch (Exception eEx) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(eEx.getMessage(),eEx));
				break;
			}
			finally{
				if (reconnect)
					reconnect = false;
				else{
					if (dirContext != null)
						this.m_readPool.releaseResource(dirContext);
					if (ex != null)
						throw  ex;
				}
			}
		}
		// Yields each hit's id string instead of resolving it through getObject.
		return (UamsEnumeration) new LDAPObjNamesEnumeration(namingEnum);
	}	
	
	/**
	 * A null or blank filter selects every entry through the subclass getAllFilter; any other
	 * filter goes through LDAPFilterParser.
	 */
	private String buildLDAPFilter(String filter,String repository)  throws UamsOperationException{
		String ldapFilter = null;
		if (filter == null) {
			ldapFilter = getAllFilter(repository);
		}
		else {
			if (filter.trim().equals(""))
				ldapFilter = getAllFilter(repository);
			else {
				HashSymbolTable st = null;
				// The table stays null when init loaded no project class.
				if (this.m_projectParamsProcessor != null)
					st = this.m_projectParamsProcessor.getMapping();
				LDAPFilterParser parser = new LDAPFilterParser(st);
				try {
					if (parser!=null)
						ldapFilter = parser.convert(filter);
					else
						ldapFilter = filter;
				}
				catch (UamsIllegalArgumentException ex) {
					// Inside the search methods this exception is caught by their generic
					// Exception branch and wrapped once more.
					throw new UamsOperationException(UamsException.getNestedMessage("DefObjectSchemaLinkGeneral : >>> Failed converting uams filter into LDAP filter",ex));
				}
			}
		}
		return ldapFilter;
	}
	
	
	/**
	 * Returns the LDAP filter that matches every entry under path; the role subclass returns
	 * "rid=*".
	 */
	protected abstract String getAllFilter(String path);
	
	/**
	 * Non-static inner class, so next can call the outer getObject and read m_session.
	 */
	class LDAPObjectEnumeration implements UamsEnumeration{
		protected NamingEnumeration m_enum;
		/**
		 * Holds an error caught in hasMore until next reports it.
		 */
		protected NamingException m_error = null;
		
		/**
		 * Constructor 
		 * @param namingEnum
		 */
		public LDAPObjectEnumeration(NamingEnumeration namingEnum) {
			m_enum = namingEnum;
		}

		/**
		 * Implementation of the UamsEnumeration
		 */
		public boolean hasMore(){
			boolean ret = false;
			try {
				ret = m_enum.hasMore();
			}
			// The count limit the caller asked for ends the results; other errors reach next().
			catch (SizeLimitExceededException ex){;}
			catch (NamingException ex){ m_error = ex; ret = true; }
			return ret;
		}

		/**
		 * @return Object 
		 * Implementation of the UamsEnumeration
		 */
		public Object next() throws UamsException {
			// m_error is never cleared, so once set, every later call to next throws.
			if (m_error != null)
				throw new UamsOperationException(-1, UamsException.getNestedMessage(m_error.getExplanation(),m_error));
			Object object = null;
			Attributes attributes = null;
			try{
				// With no further results, next returns null rather than throwing.
				if(m_enum.hasMore())
				{
					SearchResult searchResult = (SearchResult)m_enum.next();
					attributes = searchResult.getAttributes();
					NamingEnumeration tempEnum = attributes.getIDs();
					boolean isUid = false;
					// Scans every attribute id with an exact, case-sensitive compare against
					// "uid".
					while(tempEnum.hasMoreElements())
					{
						String iD = (String)tempEnum.nextElement();
						if(iD.equals(LDAP_SCHEMA_USERID_KEY))
							isUid = true;
					}
					// Example: a hit with uid=jdoe resolves through getObject(m_session, "jdoe");
					// one with only rid=admins uses "admins". Only the first value of the
					// attribute is used.
					if(isUid)
						object = getObject(m_session,(String)attributes.get(LDAP_SCHEMA_USERID_KEY).get());
					else
						object = getObject(m_session,(String)attributes.get(LDAP_SCHEMA_ROLEID_KEY).get());
				}
			}
			catch(NamingException ex){
				System.out.println(ex);
				ex.printStackTrace();
				throw new UamsOperationException(-1, UamsException.getNestedMessage(ex.getExplanation(),ex));
			}
			return object;
		}
	}
	
	/**
	 * Same cursor and error handling as LDAPObjectEnumeration, but yields the id string itself.
	 */
	class LDAPObjNamesEnumeration implements UamsEnumeration{
		protected NamingEnumeration m_enum;
		protected NamingException m_error = null;
		
		/**
		 * Constructor 
		 * @param namingEnum
		 */
		public LDAPObjNamesEnumeration(NamingEnumeration namingEnum) {
			m_enum = namingEnum;
		}

		/**
		 * Implementation of the UamsEnumeration
		 */
		public boolean hasMore(){
			boolean ret = false;
			try {
				ret = m_enum.hasMore();
			}
			// The count limit the caller asked for ends the results; other errors reach next().
			catch (SizeLimitExceededException ex){;}
			catch (NamingException ex){ m_error = ex; ret = true; }
			return ret;
		}

		/**
		 * @return Object 
		 * Implementation of the UamsEnumeration
		 */
		public Object next() throws UamsException {
			if (m_error != null)
				throw new UamsOperationException(-1, UamsException.getNestedMessage(m_error.getExplanation(),m_error));
			Object object = null;
			Attributes attributes = null;
			try{
				if(m_enum.hasMore())
				{
					SearchResult searchResult = (SearchResult)m_enum.next();
					attributes = searchResult.getAttributes();
					NamingEnumeration tempEnum = attributes.getIDs();
					boolean isUid = false;
					while(tempEnum.hasMoreElements())
					{
						String iD = (String)tempEnum.nextElement();
						if(iD.equals(LDAP_SCHEMA_USERID_KEY))
							isUid = true;
					}
					// Returns the first uid value if present, otherwise the first rid value,
					// without any further lookup.
					if(isUid)
						object = (String)attributes.get(LDAP_SCHEMA_USERID_KEY).get();
					else
						object = (String)attributes.get(LDAP_SCHEMA_ROLEID_KEY).get();
				}
			}
			catch(NamingException ex){
				System.out.println(ex);
				ex.printStackTrace();
				throw new UamsOperationException(-1, UamsException.getNestedMessage(ex.getExplanation(),ex));
			}
			return object;
		}
	}
}
