/*
 * Validates an existing session ticket against the agent API, using the credential's name and
 * password directly as the session id and spec. init reads the agent name, secret, server address
 * and three ports, builds a server definition and an agent definition, and tries to connect once.
 * A failed connection is only logged, and each login retries it through the shared m_initSucceeded
 * flag. terminate releases the agent only when a connection was made. Subclasses reuse agentAPI,
 * initDef and m_initSucceeded, so init must run before any login.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import netegrity.siteminder.javaagent.AgentAPI;
import netegrity.siteminder.javaagent.AttributeList;
import netegrity.siteminder.javaagent.InitDef;
import netegrity.siteminder.javaagent.RealmDef;
import netegrity.siteminder.javaagent.ResourceContextDef;
import netegrity.siteminder.javaagent.ServerDef;
import netegrity.siteminder.javaagent.SessionDef;
import netegrity.siteminder.javaagent.UserCredentials;

/**
 * 
 * SiteMinderAuthStepModule 
 * will read the session ticket from the credential 
 * and validate it with the SiteMinder Server.
 * 
 */
public class SiteMinderAuthStepModule extends AbstractStepModule{
    
    /**
     * The agent name, secret and server address have no default; init throws a configuration
     * exception when any of them is absent.
     */
    public static final String PN_AGENT_NAME = "siteminder.agent.name";
    public static final String PN_SECRET = "siteminder.agent.secret";
    public static final String PN_SERVER_IP_ADDRESS = "siteminder.server.ip.address";
    public static final String PN_AUTHORIZATION_PORT = "siteminder.server.authorization.port";
    public static final String PN_AUTHENTICATION_PORT = "siteminder.server.authentication.port";
    public static final String PN_ACCOUNTING_PORT = "siteminder.server.accounting.port";

    /**
     * Connection pool sizes for the server definition; each falls back to its default constant
     * when the property is not set.
     */
    public static final String PN_CONNECTION_MIN = "siteminder.server.connection.min";
    public static final int PN_DEFAULT_CONNECTION_MIN = 5;
    public static final String PN_CONNECTION_MAX = "siteminder.server.connection.max";
    public static final int PN_DEFAULT_CONNECTION_MAX = 20;
    public static final String PN_CONNECTION_STEP = "siteminder.server.connection.step";
    public static final int PN_DEFAULT_CONNECTION_STEP = 5;

	/**
	 * Created in init and cleared in terminate; shared with the login steps of this module and of
	 * its subclasses.
	 */
	protected AgentAPI agentAPI = null;
	protected InitDef initDef = null;
	/**
	 * True only after agentAPI.init has returned 0; login checks it to decide whether to retry the
	 * connection, and terminate checks it to decide whether to call unInit.
	 */
	protected boolean m_initSucceeded = false;
	
	public SiteMinderAuthStepModule(){
		agentAPI = null;
		initDef = null;
		
		m_initSucceeded = false;
	}
    
    /**
     * Initialization of the SiteMinder authentication step.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException{
		super.init(ctx, props);

		// initialize name
		String agentName = props.getString(PN_AGENT_NAME, null);
		if (null == agentName){
			throw new UamsConfigurationException("SiteMinder Agent name is not configured: " + PN_AGENT_NAME);
		}

		// initialize secret
		String secret = props.getString(PN_SECRET, null);
		if (null == secret){
			throw new UamsConfigurationException("SiteMinder Agent Secret: " + PN_SECRET +" is not defined");
		}
		
		// initialize IP address
		String serverIP = props.getString(PN_SERVER_IP_ADDRESS, null);
		if (null == serverIP){
			throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_SERVER_IP_ADDRESS +" is not defined");
		}		

		// initialize authorization port number
		int authorizationPort = props.getInt(PN_AUTHORIZATION_PORT, 44443);
		// The port defaults apply when a property is missing, so only an explicit 0 reaches this
		// check and is rejected.
		if (authorizationPort == 0){
			throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_AUTHORIZATION_PORT +" is not defined");
		}

		// initialize authentication port number 
		int authenticationPort = props.getInt(PN_AUTHENTICATION_PORT, 44442);
		if (authenticationPort == 0){
			throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_AUTHENTICATION_PORT +" is not defined");
		}

		// initialize accounting port number 
		int accountingPort = props.getInt(PN_ACCOUNTING_PORT, 44441);
		if (accountingPort == 0){
			throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_ACCOUNTING_PORT +" is not defined");
		}
		
		// initialize siteminder object
		agentAPI = new AgentAPI();	
		
        // initialize server definition
        ServerDef serverDef = new ServerDef(); 
        serverDef.serverIpAddress = serverIP;        
        serverDef.connectionMin = props.getInt(PN_CONNECTION_MIN, PN_DEFAULT_CONNECTION_MIN);
        serverDef.connectionMax = props.getInt(PN_CONNECTION_MAX, PN_DEFAULT_CONNECTION_MAX);
        serverDef.connectionStep = props.getInt(PN_CONNECTION_STEP, PN_DEFAULT_CONNECTION_STEP);
        // The timeout is fixed at 20 and is not read from the properties.
        serverDef.timeout = 20;
        serverDef.authorizationPort = authorizationPort;
        serverDef.authenticationPort = authenticationPort;
        serverDef.accountingPort = accountingPort;
        
        // initialize agent definition
        initDef = new InitDef(agentName, secret, false, serverDef);
        
		//Try to initiate a connection
		int initSuccess = agentAPI.init(initDef);
		// A failed connection does not stop module start-up: it is logged, m_initSucceeded stays
		// false, and the login step retries with the same initDef.
		if (initSuccess != 0)
		{
			//There was an error in the connection...
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
				new UamsOperationException("Cannot establish connection to SiteMinder Server."));
		}
		else
		{
			//The connection is successful
			m_initSucceeded = true;
		}		
    }

	public void terminate() throws UamsOperationException
	{
		super.terminate();
		// unInit is skipped when no connection succeeded; all state is cleared afterwards, so a
		// later init starts from scratch.
		if (agentAPI != null && m_initSucceeded){
			agentAPI.unInit();
		}
		m_initSucceeded = false;
		agentAPI = null;
        initDef = null;
	}
    
	protected UamsService createService()
	{
		return(new SiteMinderAuthStep());
	}

	/**
	 * SiteMinderAuth Login step. 
	 */
	protected class SiteMinderAuthStep extends AbstractStep
	{
		protected SiteMinderAuthStep()
		{
		}

		public UamsLoginSPResponse login(
			StepLoginContext ctx,
			UamsLoginInputData data)
		{
    		
			int loginErr = 0;
			
			//Retry the connection if it failed during module initialization.
			if(!m_initSucceeded){
				// On success the flag is set, so later logins skip this retry.
				int initErr = agentAPI.init(initDef);
				if (initErr != 0)	
					return new SPResponse(
						setStatus(ctx, 3),
						new UamsOperationException("Cannot establish connection to SiteMinder Server."));
				else
					m_initSucceeded = true;   				
			}						
			// validate token
			//Retrieve the session ticket from the credential.
			SessionDef session = new SessionDef();
			// The credential is expected to be a password credential: its password is the ticket
			// used as the session spec, and the login name is the session id.
			session.id = data.getName();
			session.spec = ((UamsPasswordCredential)data.getCredential()).getPassword();
	        // Resource, realm and user credentials are passed empty, so the session alone carries
	        // data; the new attribute list receives whatever attributes the agent returns.
	        loginErr = agentAPI.login("", new ResourceContextDef("", "", "", ""), new RealmDef(), new UserCredentials("",""), session, new AttributeList());

			// check the validation result: the agent answers 1 (yes) for a valid session
			if (loginErr != 1)	
				return new SPResponse(
						setStatus(ctx, 3),
						new UamsOperationException("Ticket is not valid with SiteMinder Server."));
            else
            	return new SPResponse(ctx, null);
		
		}		
	}

}
