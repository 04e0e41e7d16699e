package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.servlet.UamsDataCollector;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A simple example servlet data collection module
 * (gathers login data and password credentials).
 */
public class SimpleDataCollectorModule extends UamsAbstractModule {
	/**
	 * Config key whose value names the password credential service to look up.
	 */
	protected String PN_UAMS_PROPS_READER = "pwd.cred.service";
	protected UamsService service = null;
	protected UamsPasswordCredentialService pwd_service = null;
	protected String localHost;
	
	public SimpleDataCollectorModule() {
		super();
		// The service is created in init(), so getService() returns null until then.
		this.localHost = null;
		//Should *not* create the service in constructor.
	}

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
	throws UamsOperationException {
		//Find out local host name:
		try {
			// The host name is resolved once. If it fails, init fails. The name is passed twice to
			// every LoginInputData.
			this.localHost = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
		
		//Lookup Password Credential Service:
		String lookup = props.getString(PN_UAMS_PROPS_READER, null);
		if (lookup == null) throw new UamsConfigurationException("Service "+PN_UAMS_PROPS_READER+" was not configured.");
		this.pwd_service = (UamsPasswordCredentialService) context.lookup(lookup);
		if (pwd_service == null) throw new UamsConfigurationException("Service "+lookup+" was not found.");
		
		//Create service:
		this.service = createService();
	}

	public void terminate() throws UamsOperationException {
		this.service = null;
		this.pwd_service = null;
	}

	public UamsService getService() {
		return service;
	}
	
	/**
	 * Local service implementation
	 */
	public UamsService createService() {
		return new SimpleDataCollector();
	}
	
	/**
	* A simple servlet data collection module.
	*/
	protected class SimpleDataCollector implements UamsDataCollector, UamsService {
	
		//Constructor
		public SimpleDataCollector() {
		}
		
		//Service
		public UamsLoginInputData collectLoginData(ServletRequest request, ServletResponse response) 
			throws UamsOperationException {
			//Forward
			return collectLoginData(null, request, response);
		}
		
		/**
		 * loginCtx is not used, so a continued login is built the same way as a first one.
		 */
		public UamsLoginInputData collectLoginData(UamsLoginContext loginCtx, ServletRequest request, ServletResponse response) 
			throws UamsOperationException{				
			//Get input parameters relevant to login (from servlet's request):
			String username = request.getParameter("UamsUsername");
			// Each of these is null when the request lacks that parameter.
			String password = request.getParameter("UamsPassword");
			String new_password = request.getParameter("UamsNewPassword");
			String target = request.getParameter("UamsTarget");
			
			//Collect additional properties
			Hashtable props = new Hashtable();
			// All other parameters are copied into props, taking only the first value of a
			// multi-valued one. The four login fields are excluded so the passwords are not copied
			// again.
			Enumeration propsEnum = request.getParameterNames();
			while(propsEnum.hasMoreElements()){
				String propName = (String) propsEnum.nextElement();
				if(!propName.equals("UamsUsername") && !propName.equals("UamsPassword")
						&& !propName.equals("UamsTarget") && !propName.equals("UamsNewPassword")){
					props.put(propName, request.getParameter(propName));
				}
			}
			
			//Construct credential
			UamsPasswordCredential pwdCred = new UamsPasswordCredential(password);
			
			//Analyze login request type and create corresponding login input data instance:
			LoginInputData logdata = null; 
			// The presence of UamsNewPassword, even if empty, picks the request type: 0L for a
			// plain login, SET_CREDENTIALS for a password change.
			if (new_password == null) {
				logdata = new LoginInputData(username, pwdCred,	target, 0L, localHost,localHost,props);
			} else {
				//Construct new password credential
				UamsCredential newPwdCred = null;
				try {
					newPwdCred = pwd_service.createPasswordCredential(null, new_password);
				} catch (UamsOperationException e) {
					// Operation exceptions pass through unchanged; other UAMS exceptions are
					// rewrapped with their nested message.
					throw e;
				} catch (UamsException e) {
					throw new UamsOperationException(UamsException.getNestedMessage(e));
				}
				//Add new password credential to the input props:
				props.put("new_credential", newPwdCred);
				//Construct new password request:
				logdata = new LoginInputData(username,pwdCred,target,
	 				UamsLoginInputData.SET_CREDENTIALS,localHost,localHost,props);
			}
	
			return logdata;
		}
	}// End of: SimpleDataCollector
}
