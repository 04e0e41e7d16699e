package mellano.uamsimpl.server.obj.storage.multi;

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
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements a multi-deployment object manager of
 * the UAMS Security Server. It integrates in itself many managers,
 * and chooses the right manager for each operation according to its name.
 * The sub-manager list and default manager are configuration parameters
 * of this module.
 */
public class MultiManagerModule
	extends UamsAbstractModule
{
	/**
	 * This is support to UAMS ticket.
	 */
	protected UamsTicketHelper m_ticketHelper = null;

	/**
	 * Property name for the service location of UamsTickeHelper.
	 * Default value is null.
	 */
	protected static final String PN_TICKET_HELPER = "ticket.helper.service";

	/**
	 * This is the reference to the UAMS cryptography secret. It
	 * is passed to the ticket helper.
	 */
	protected Object m_secret = null;

	/**
	 * Property name for the list of sub-managers. The list contains values in
	 * the format: "domain:manager [: attributes]". The
	 * attribute field supports 'T' which stands for "manager needs principal
	 * part of a ticket".
	 * Default value is null.
	 */
	protected static final String PN_MANAGER_CLASSES =
		"multi.manager.services";

	/**
	 * This is the list of sub-managers. A manager service is associated
	 *  with the local domain name it can receive operations for. It also
	 *  may hold additional attributes.
	 */
	ManagerEntry[] m_managers;
	/**
	 * One configured sub-manager, with the domain name it serves and its attribute bits.
	 */
	protected static class ManagerEntry
	{
		static final char TICKET_REQUIRED_CHAR = 'T';
		static final int TICKET_REQUIRED = 1;

		UamsObjectManager manager;
		String name;
		int status;

		ManagerEntry()
		{
			manager = null;
			name = null;
			status = 0;
		}

		/**
		 * Any 'T' anywhere in the attribute field sets TICKET_REQUIRED. Other characters are
		 * ignored.
		 */
		final void setFlags(String flags)
		{
			if (flags.indexOf(TICKET_REQUIRED_CHAR)!=-1) status |= TICKET_REQUIRED;
		}

		/**
		 * True only when every bit of mask is set in status. With status 1, mask 1 gives true and
		 * status 0 gives false. A mask of 0 is always true.
		 */
		final boolean getFlags(int mask)
		{
			return ((mask & ~status)==0);
		}
	}

	/**
	 * Property name for local domain name of default manager.
	 * Default value (null) means empty domain.
	 */
	protected static final String PN_OBJECT_DEFAULT_MANAGER =
		"multi.manager.default";

	/**
	 * This is the logical array index of the default domain and manager. -1 means w/o default.
	 */
	protected final static int DEFAULT_OBJECT_DEFAULT_MANAGER = -1;
	/**
	 * Index into m_managers. With -1, names without a domain are not found, and unmatched filter
	 * searches return an empty enumeration.
	 */
	protected int m_objectDefault = DEFAULT_OBJECT_DEFAULT_MANAGER;

	/**
	 * This is the name of the authentication attribute holding
	 * the domain name.
	 */
	public static final String
		UAMS_DOMAIN_KEY         = "uams_domain";

	/**
	 * Indexes into the two-element array returned by splitName.
	 */
	protected static final int DOMAIN=0;
	protected static final int NAME=1;

	/*
	 * This is the object service interface implementation.
	 */
	protected MultiManagerService m_service = null;

	protected class MultiManagerService implements UamsObjectManager
	{
		public void addObject(Object sessionContext, UamsObject obj)
			throws UamsDuplicationException, 
			UamsVerificationException,
			UamsNotActiveException, UamsException
		{
			activeCheck();
			String fullName = obj.getName();
			String principal = null;
			boolean ticket = m_ticketHelper.isTicket(m_secret, fullName);
			if (ticket)
			{
				principal = m_ticketHelper.getPrincipalName(m_secret, fullName);
				//Ticket always contains the fully-qualified name.
				fullName = principal;
			}
			//Find the domain name. Otherwise, use default domain (may be unqualified principal).
			String[] splitName = splitName(fullName);
			// An unqualified name maps to the default index. A qualified name maps to its domain's
			// index, but gets -1 if that domain is the default one.
			int domain = getDomainId(
				splitName[DOMAIN], m_objectDefault);
			if (domain == -1)
				throw new UamsNotFoundException("MultiManagerModule: "+
					"Destination domain for object " + fullName + " does not exist");
			// A ticket goes whole to a sub-manager flagged 'T'. An unqualified name reaching the
			// default domain is already local, so the object passes unchanged. Any other case gets
			// a clone carrying only the local name, so the caller's object keeps its qualified
			// name.
			if ((ticket && (m_managers[domain].getFlags(m_managers[domain].TICKET_REQUIRED))) ||
					(!ticket && domain == m_objectDefault))
				m_managers[domain].manager.addObject(sessionContext, obj);
			else
				m_managers[domain].manager.addObject(sessionContext,
					cloneAndSetName(obj, splitName[NAME]));
		}

		public void removeObject(Object sessionContext, String name)
			throws UamsNotFoundException, 
			UamsNotActiveException, UamsException
		{
			activeCheck();
			boolean ticket = m_ticketHelper.isTicket(m_secret, name);
			String principal = name;
			if (ticket)
			{
				principal = m_ticketHelper.getPrincipalName(m_secret, name);
			}
			String[] splitName = splitName(principal);
			int domain = getDomainId(
				splitName[DOMAIN], m_objectDefault);
			if (domain == -1)
				throw new UamsNotFoundException("MultiManagerModule: "+
					"Destination domain for object " + name + " does not exist");
			// Only a ticket bound for a 'T' manager keeps the full ticket string. All other
			// removals use the local part of the principal.
			if (ticket && (m_managers[domain].getFlags(m_managers[domain].TICKET_REQUIRED)))
			{
				m_managers[domain].manager.removeObject(sessionContext, name);
			}
			else
			{
				name = splitName[NAME];
				m_managers[domain].manager.removeObject(sessionContext, name);
			}
		}

		public UamsObject getObject(Object sessionContext, String name)
			throws UamsNotFoundException, 
			UamsNotActiveException, UamsException
		{
			activeCheck();
			boolean ticket = m_ticketHelper.isTicket(m_secret, name);
			String ticketName = name;
			if (ticket)
			{
				name = m_ticketHelper.getPrincipalName(m_secret, name);
			}
			String fullName = name;
			String[] splitName = splitName(name);
			int domain = getDomainId(
				splitName[DOMAIN], m_objectDefault);
			if (domain == -1)
				throw new UamsNotFoundException("MultiManagerModule: "+
					"Destination domain for object " + fullName + " does not exist");
			UamsObject object = null;
			if (ticket && (m_managers[domain].getFlags(m_managers[domain].TICKET_REQUIRED)))
			{
				object = m_managers[domain].manager.getObject(sessionContext, ticketName);
			}
			else
			{
				name = splitName[NAME];
				object = m_managers[domain].manager.getObject(sessionContext, name);
				//Here we should set back the name to fully-qualified name. This is because it is the
				//original fully-qualified (ticket-supplied) name and not the same as the 
				//unqualified name in the local domain.
				if (domain != m_objectDefault)
					object.setName(fullName);
			}
			return object;
		}

		public void setObject(Object sessionContext, UamsObject obj)
			throws UamsNotFoundException, UamsVerificationException,
			UamsNotActiveException, UamsException
		{
			activeCheck();
			String fullName = obj.getName();
			String principal = fullName;
			boolean ticket = m_ticketHelper.isTicket(m_secret, fullName);
			String[] splitName=null;
			if (ticket)
			{
				principal = m_ticketHelper.getPrincipalName(m_secret, fullName);
			}
			splitName = splitName(principal);
			//Find the domain name. Otherwise, use default domain (may be unqualified principal).
			int domain = getDomainId(
				splitName[DOMAIN], m_objectDefault);
			if (domain == -1)
				throw new UamsNotFoundException("MultiManagerModule: "+
					"Destination domain for object " + fullName + " does not exist");
			if ((ticket && (m_managers[domain].getFlags(m_managers[domain].TICKET_REQUIRED))) ||
					(!ticket && domain == m_objectDefault))
				m_managers[domain].manager.setObject(sessionContext, obj);
			else if (ticket || domain != m_objectDefault)
				m_managers[domain].manager.setObject(sessionContext,
					cloneAndSetName(obj, splitName[NAME]));
		}
		
		public UamsEnumeration 	getObjects(
			Object sessionContext, 
			String filter,
			long limit)
			throws UamsNotActiveException, UamsException
		{
			activeCheck();
			// Read attribute uams_domain for filter
			if (filter != null){
				String domainName = null;
				// Take the first part of the filter, up to first ')'
				int indexOfChar = filter.indexOf(')');
				if(indexOfChar >= 6){
					String filComp = filter.substring(0, indexOfChar);
					// Delimiters are returned as tokens so whitespace can be dropped and '(' kept.
					// "( & ( uams_domain=d1" becomes "(&(uams_domain=d1".
					StringTokenizer filterCompTokenizer = new StringTokenizer(filComp, " \t\n\r\f(", true);
					StringBuffer awb = new StringBuffer();
					while (filterCompTokenizer.hasMoreElements()) {
						String tok = filterCompTokenizer.nextToken();
						if ((!tok.equals(" ")) && (!tok.equals("\t")) && (!tok.equals("\n")) && (!tok.equals("\r")) && (!tok.equals("\f")))
							awb.append(tok);
						}
					
					String tmpFilterAtr = awb.toString();
					int searchFirstLevel = -1;
					if (tmpFilterAtr.startsWith("(") && tmpFilterAtr.length() > 3){
						searchFirstLevel = 1;
					}
					// Checked after the single "(" case so that a leading "(&(" overrides it and
					// skips the three-character prefix.
					if (tmpFilterAtr.startsWith("(&(") && tmpFilterAtr.length() > 5){
						searchFirstLevel = 3;
					}
					
					if (searchFirstLevel > 0){
						String uamsDomainTmpStr = tmpFilterAtr.substring(searchFirstLevel, tmpFilterAtr.length());
						String atrName="";
						String atrValue="";
						//LDAP filter will be like this : (cn=value)
						int indexOf = uamsDomainTmpStr.indexOf('=');
						if ((indexOf > 0) && (indexOf < uamsDomainTmpStr.length())){
							atrName = uamsDomainTmpStr.substring(0, indexOf);
							atrValue = uamsDomainTmpStr.substring(indexOf+1, uamsDomainTmpStr.length());
							//now need to retrieve the domainName
							if (UAMS_DOMAIN_KEY.equals(atrName)){
								domainName = atrValue;	
							}								
						}
					}
				}
				
				int ind = -1;
				if (domainName != null)
					ind = getDomainId(domainName, -1);
				// The domain is looked up with no default, so the default domain's own name also
				// matches here. An unknown or absent domain falls through to the default manager,
				// which gets the unmodified filter.
				if (ind >= 0) {
					int indexLastComp = filter.lastIndexOf(')');
					String subfilter = null;
					// For "(uams_domain=d1)" the first and last ')' coincide, so the sub-manager
					// gets a null filter.
					if (indexLastComp > indexOfChar){
						subfilter = filter.substring(indexOfChar+1, indexLastComp);
					}
					return  m_managers[ind].manager.getObjects(sessionContext, subfilter, limit);
				}
			}
			// With no default manager, an unmatched filter yields an empty enumeration rather than
			// an error.
			if (m_objectDefault != DEFAULT_OBJECT_DEFAULT_MANAGER)
				return m_managers[m_objectDefault].manager.getObjects(sessionContext, filter, limit);
			else
				return new UamsSerializableEnumeration(new Vector().elements());
		}

		public UamsEnumeration getNames(
			Object sessionContext, 
			String filter,
			long limit)
			throws UamsNotActiveException, UamsException
		{
			activeCheck();
			// Read attribute uams_domain for filter
			if (filter != null){
				String domainName = null;
				// Take the first part of the filter, up to first ')'.
				// Another bracket closing later is required.
				int indexOfChar = filter.indexOf(')');
				if(indexOfChar >= 6){
					String filComp = filter.substring(0, indexOfChar);
					StringTokenizer filterCompTokenizer = new StringTokenizer(filComp, " \t\n\r\f(", true);
					StringBuffer awb = new StringBuffer();
					while (filterCompTokenizer.hasMoreElements()) {
						String tok = filterCompTokenizer.nextToken();
						if ((!tok.equals(" ")) && (!tok.equals("\t")) && (!tok.equals("\n")) && (!tok.equals("\r")) && (!tok.equals("\f")))
							awb.append(tok);
						}
					
					String tmpFilterAtr = awb.toString();
					int searchFirstLevel = -1;
					if (tmpFilterAtr.startsWith("(") && tmpFilterAtr.length() > 3){
						searchFirstLevel = 1;
					}
					if (tmpFilterAtr.startsWith("(&(") && tmpFilterAtr.length() > 5){
						searchFirstLevel = 3;
					}
					
					if (searchFirstLevel > 0){
						String uamsDomainTmpStr = tmpFilterAtr.substring(searchFirstLevel, tmpFilterAtr.length());
						String atrName="";
						String atrValue="";
						//LDAP filter will be like this : (cn=value)
						int indexOf = uamsDomainTmpStr.indexOf('=');
						if ((indexOf > 0) && (indexOf < uamsDomainTmpStr.length())){
							atrName = uamsDomainTmpStr.substring(0, indexOf);
							atrValue = uamsDomainTmpStr.substring(indexOf+1, uamsDomainTmpStr.length());
							//now need to retrieve the domainName
							if (UAMS_DOMAIN_KEY.equals(atrName)){
								domainName = atrValue;	
							}								
						}
					}
				}
				
				int ind = -1;
				if (domainName != null)
					ind = getDomainId(domainName, -1);
				if (ind >= 0) {
					int indexLastComp = filter.lastIndexOf(')');
					String subfilter = null;
					if (indexLastComp > indexOfChar){
						subfilter = filter.substring(indexOfChar+1, indexLastComp);
					}
					return  m_managers[ind].manager.getNames(sessionContext, subfilter, limit);
				}
			}
			if (m_objectDefault != DEFAULT_OBJECT_DEFAULT_MANAGER)
				return m_managers[m_objectDefault].manager.getNames(sessionContext, filter, limit);
			else
				return new UamsSerializableEnumeration(new Vector().elements());
		}
		
		/*
		 * Returns defVal for a null name, otherwise the index of the named domain;
		 * -1 if it is not found or its index equals defVal.
		 */
		private final int getDomainId(String domainName, int defVal)
		{
			if (domainName == null)
				return defVal;
			int i =0;
			for(;i<m_managers.length;i++)
			{
				if (domainName.equals(m_managers[i].name))
				{
					if (defVal != i)
						return i;
					break;
				}
			}
			return -1;
		}
		
		private final UamsObject cloneAndSetName(UamsObject userObject, String name)
			throws UamsOperationException
		{
			UamsObject unameObject = null;
			try {
				unameObject = (UamsObject)userObject.clone();
			}
			catch (CloneNotSupportedException e) {
				throw new UamsOperationException(UamsException.getNestedMessage(
					"Object does not support clone", e));
			}
			unameObject.setName(name);
			return unameObject;
		}
		
		private final String[]splitName(String  name)
		{
			String[] ret = new String[2];
			// Splits at the last '/': "a/b/c" gives domain "a/b" and name "c". "/x" gives the
			// empty domain, and a name without '/' gives a null domain.
			int ind = name.lastIndexOf('/');
			if (ind != -1)
			{
				ret[0]=name.substring(0, ind);
				ret[1]=name.substring(ind+1);
			}
			else
			{
				ret[0]= null;//No domain means default domain
				ret[1]= name;
			}
			return ret;
		}

	}

	public UamsModuleDescriptor introduce()
	{
		return null;
	}
	
	/**
	 * Initializes the module from its configuration properties.
	 * @param mgt the module's management context.
	 * @param pm  the module's properties structure.
	 * @throws UamsOperationException if unable to initialize properly.
	 */
	public void init(
		UamsModuleManagmentContext mgt,
		UamsConfigProperties pm)
		throws UamsOperationException
	{
		String Str_UamsParam;
		String objectManagerServiceList[] = pm.getStringArray(PN_MANAGER_CLASSES, null);
		if (objectManagerServiceList == null)
			throw new UamsConfigurationException("Could not find a sub-manager list.");

		m_managers = new ManagerEntry[objectManagerServiceList.length];
		m_ticketHelper = (UamsTicketHelper)mgt.lookup(pm.getString(PN_TICKET_HELPER,null));
		if (m_ticketHelper == null)
			throw new UamsConfigurationException("Could not find a ticket helper object.");

		for (int i=0; i<objectManagerServiceList.length; i++) {
			try {
				// Each entry reads "domain:manager[:attributes]". A missing domain or manager
				// token raises NoSuchElementException, which is reported as a format error.
				StringTokenizer st = new StringTokenizer(objectManagerServiceList[i], ":", false);
				m_managers[i] = new ManagerEntry();
				m_managers[i].name = st.nextToken().trim();
				// Duplicate domains are rejected because getDomainId returns the first match, so a
				// later entry with the same name could never be reached.
				for (int j=0; j<i; j++) {
					if (m_managers[i].name.equals(m_managers[j].name))
						throw new UamsConfigurationException("Duplicated domain name "+
							m_managers[i].name);
				}
				Str_UamsParam = st.nextToken().trim();
				try {
					m_managers[i].manager = (UamsObjectManager)mgt.lookup(Str_UamsParam);
				}
				catch (Exception e) {
					throw new UamsConfigurationException(UamsException.getNestedMessage(
						"Failed to obtain manager "+Str_UamsParam, e));
				}
				// Only the third field is read as attributes. Any further fields are ignored.
				if (st.hasMoreTokens())
					m_managers[i].setFlags(st.nextToken().trim());
			}
			catch (NoSuchElementException e) {
				throw new UamsConfigurationException(UamsException.getNestedMessage(
					"Argument format error", e));
			}	
		}
				
		// The service is created first because domain lookup is a method of the service and reads
		// m_managers.
		m_service = new MultiManagerService();
		{
			String Str_UamsDomainName = pm.getString(PN_OBJECT_DEFAULT_MANAGER,null);
			if (Str_UamsDomainName != null)
			{
				// A default name that matches no configured domain leaves m_objectDefault at -1
				// without raising an error.
				m_objectDefault = m_service.getDomainId(Str_UamsDomainName.trim(), DEFAULT_OBJECT_DEFAULT_MANAGER);
			}
		}
	}

	/**
	 * Terminates the module.
	 */
	public void terminate()
	{
		m_service = null;
		m_ticketHelper = null;
		m_managers = null;
		// Reset to the no-default value so that a later init without a default setting does not
		// keep a stale index.
		m_objectDefault = -1;
	}
	
	/**
	 * Returns the module service implementation object.
	 */
	public UamsService getService()
	{
		return m_service;
	}
}
