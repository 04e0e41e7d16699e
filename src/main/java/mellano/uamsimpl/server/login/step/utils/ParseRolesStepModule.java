package mellano.uamsimpl.server.login.step.utils;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Match the input roles against the configured Role List of the application.
 *
 */
public class ParseRolesStepModule extends AbstractStepModule
{
	/**
	 * Configuration Parameter: which object factory to use at this instance.
	 */
	public static final String 	PN_OBJECT_FACTORY 		= "object.factory";
	/**
	 * Configuration Parameter: list of Roles key=value pairs. Where Key is the Application ID and Value is list of Roles.
	 */
	public static final String 	PN_ROLE_LISTS			= "role.lists";	

	/**
	 * Configuration Parameter: Roles delimiter. String used to delimit Roles in roles lists.
	 */
	public static final String 	PN_ROLES_DELIMITER		= "roles.delimiter";

	/**
	 * Configuration Parameter: Roles from login form delimiter. String used to delimit the Roles from the application login form.
	 */
	public static final String 	PN_INPUT_ROLES_DELIM	= "input.roles.delim";

	/**
	 * Configuration Parameter: Application Key/Roles pair delimiter. String used to delimit the Application ID and Role lists within the role.lists configuration parameter. 
	 */
	public static final String 	PN_APPL_ROLE_DELIMITER	= "application.role.delimiter";
		
	protected UamsObjectFactory factory 	= null;
	protected Object	m_secret;
	
	/**
	 * Configuration Parameters.
	 */						  
	protected String 	roleLists[] 		= null;	//role.lists
	protected Properties roleProperties 	= null; //role.lists
	protected String 	rolesDelimiter; 		//roles.delimiter
	protected String 	inputRoleDelim 		= null;	//input.roles.delim
	protected String 	applRoleDelim;			//application.role.delimiter
	
public UamsModuleDescriptor introduce()
	{
		return null;
	}
	
/**
 * Initialize this module. 
 */
public void init(UamsModuleManagmentContext mMgr, UamsConfigProperties cfg) throws UamsOperationException
	{
		super.init(mMgr, cfg);
		
		String 	fact 	= null;
		int		sep 	= -1;
		String	key 	= null;	
		String 	value 	= null;
		
		fact = cfg.getString(PN_OBJECT_FACTORY, null);
		if(fact == null) throw new UamsConfigurationException("Object factory is not configured: "+PN_OBJECT_FACTORY);
		// The factory must already be registered with the module manager when this module is
		// initialised.
		factory = (UamsObjectFactory)mMgr.lookup(fact);
		if(factory == null) throw new UamsConfigurationException("Object factory was not found: "+fact);
		
		roleLists 		= cfg.getStringArray(PN_ROLE_LISTS, new String[0]);
		if(roleLists == null) throw new UamsConfigurationException("Role Lists where not configured: "+PN_ROLE_LISTS);
		rolesDelimiter	= cfg.getString(PN_ROLES_DELIMITER, null);
		if(rolesDelimiter == null) throw new UamsConfigurationException("Roles Delimiter was not configured: "+PN_ROLES_DELIMITER);
		inputRoleDelim	= cfg.getString(PN_INPUT_ROLES_DELIM, null);
		if(inputRoleDelim == null) throw new UamsConfigurationException("Input Roles Delimiter was not configured: "+PN_INPUT_ROLES_DELIM);
		applRoleDelim	= cfg.getString(PN_APPL_ROLE_DELIMITER, null);
		if(applRoleDelim == null) throw new UamsConfigurationException("Input Roles Delimiter was not configured: "+PN_APPL_ROLE_DELIMITER);
		
		roleProperties 	= new Properties();
		for(int i=0;i<roleLists.length;i++) {
			sep = roleLists[i].indexOf(applRoleDelim);
			// sep <= 0 rejects an empty application key and sep >= length-delimiter length rejects an empty role
			// list. Example with delimiter "=": "app1=admin,user" maps "app1" to "admin,user".
			if(sep <= 0 || sep >= roleLists[i].length()-applRoleDelim.length()) throw new UamsConfigurationException("Role List was not defined with a KEY=VALUE: "+roleLists[i]);
			key 	= roleLists[i].substring(0, sep);
			value	= roleLists[i].substring(sep+applRoleDelim.length());
			// If two entries share a key, the later one replaces the earlier.
			roleProperties.setProperty(key, value);	
		}
	}

protected UamsService createService()
	{
		return new ParseRoleStep();
	}
	
	/**
	 * Terminate this module.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		
		factory = null;
	}

protected class ParseRoleStep extends AbstractStep
	{	
	protected ParseRoleStep()
		{
		}
		
	/**
	 * Checks that the login parameters, application id and input roles are present, then replaces
	 * the input roles with the single matching configured role.
	 */
	public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData inData)
		{
		 	String 		appId 	= null;
		 	String 		role 	= null;
		 	String 		rlist 	= null;
		 	String 		match 	= null;	
			Hashtable 	params 	= null;
					
			params = inData.getIndata();
			if(params == null || !(params instanceof Hashtable)) {			
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("Input data was not supplied or is invalid."));
			}
			
		 	// appId is checked before the lookup because Properties, being a Hashtable, throws
		 	// NullPointerException on a null key.
		 	appId 	= (String)params.get("appId");		 	
		 	if (appId == null) {			
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("Application Id was not supplied or key is invalid."));
			}
		 	rlist			= (String)roleProperties.get(appId);
		 	
		 	role	= (String)params.get("role");		 	
		 	// A null rlist means the application id has no configured role list.
		 	if (role == null || rlist == null) {			
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("Role List was not supplied or application id key is invalid."));
			}
					
			match = parseAndMatchRoles(rlist, role);			
			if (match == null) {			
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("No matching role found. User has no role."));
			}
 		 	
 		 	// Overwrites the caller's role list in place, so later steps see only the matched
 		 	// role.
 		 	params.put("role", match);
 		 	
 		 	setStatus(ctx, 1);
 		 	return new SPResponse(ctx, null); 
		 	 		
		}
		
     /**
      * Parse Input Roles and find a match in the Configuration Roles list. If found a match return immediatly.
      * @param cfgRoleList			Configuration Roles list.
      * @param inRoleList			Input Roles list.
      *    
      * @return Name of the first Role found in both cfgRoleList and inRoleList. 
      */
		private String parseAndMatchRoles(String cfgRoleList, String inRoleList) {
			String match 		= null;
			String inRole 		= null;
			String cfgRole 		= null;	
			StringTokenizer tc 	= null;
			StringTokenizer ti 	= null;
	
			// StringTokenizer treats every character of the delimiter string as a separator and
			// skips empty tokens, so ",,admin" yields just "admin".
			tc = new StringTokenizer(cfgRoleList, rolesDelimiter);
			// Outer loop over configured roles sets the priority. Example: configured "admin,user"
			// with input "user;admin" returns "admin".
			while(tc.hasMoreElements() && match == null) {
				cfgRole = ((String)tc.nextElement()).trim();
			
				// A new input tokenizer is built for each configured role because a
				// StringTokenizer cannot be rewound.
				ti = new StringTokenizer(inRoleList, inputRoleDelim);
				while(ti.hasMoreElements() && match == null) {
					inRole = ((String)ti.nextElement()).trim();
					// Tokens are trimmed on both sides, but the comparison stays case-sensitive.
					if(inRole.equals(cfgRole)) match = cfgRole;
				}
			}
			
			return match;
		}		
	}

}
