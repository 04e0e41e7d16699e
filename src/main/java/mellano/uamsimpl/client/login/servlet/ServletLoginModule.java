package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.login.servlet.UamsDataCollector;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.FailureReason;
import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A complete login service for client servlet application.<br>
 * This implementation uses simple functional modules to interact with the
 * servlet environment (as follows) and integrate them with the SLoginService
 * main implementation class:<br>
 * <ul>
 * <li>UamsMarker - for storing and retrieving the login ticket in and from
 * servlet environment. Demonstrated with the SimpleMarkerModule.
 * <li>UamsDataCollector - an interaction service with the servlet user (e.g. a
 * login form), collect all the login input data. Demonstrated with the
 * SimpleDataCollectorModule.
 * <li>UamsLoginSP - the actual interaction with the UAMS Engine in order
 * to perform login/logout functionality.
 * </ul>
 */
public class ServletLoginModule extends UamsAbstractModule {
	//Property Names
	public static final String PN_LOGINSP_SERVICE = "servlet.loginsp.service";

	//Profiling Hashtable keys
	/** Login Context profile hashtable key: interact data */
	public static final String INTERACT_DATA_KEY = "interactData";
	
	//Submodules
	protected String PN_UAMS_PROPS_READER = "servlet.datacollector.syspropsreader";
	
	protected UamsDataCollector dataCollector;
	protected UamsMarker marker;
	protected UamsLoginSP loginSP;
	
	protected UamsSystemPropertiesReader propsReaderService;
	protected Locale locale;

	//Consts
	static protected final UamsLoginContext failureCtx = new UamsLoginContext() {
		// Status 3 is the failure code the login switch handles. This single static instance is
		// returned to every caller, so it carries no ticket and a null profile rather than
		// per-call error text.
		public int getStatus() {
			return 3;
		}
		public int getAuthLevel() {
			return 0;
		}
		public long getUserStatus() {
			return 0;
		}
		public String getTicket() {
			return null;
		}
		public Hashtable getProfile() {
			return null;
		}
	};
	
	//Service
	protected UamsService loginSService;	

	//Constructor
	public ServletLoginModule() {
		dataCollector = null;
		marker = null;
		loginSP = null;
		
		propsReaderService = null;
		locale = Locale.getDefault();
		// createService() can be overridden and runs from the constructor, so an override must not
		// use subclass fields, which are not yet set. The service reads the sub-services only when
		// called, so it works only after init().
		loginSService = createService();
	}
	
	protected UamsService createService() {
		return new SLoginService();
	}
	
	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
		String lookup;
		
		//Lookup Services Properties Reader:
		lookup = props.getString(PN_UAMS_PROPS_READER, null);
		// A missing config key throws a configuration exception; a key whose lookup finds nothing
		// throws an operation exception.
		if (lookup == null) throw new UamsConfigurationException("not configured: "+PN_UAMS_PROPS_READER);
		this.propsReaderService = (UamsSystemPropertiesReader) context.lookup(lookup);
		if (propsReaderService == null) throw new UamsOperationException("PropsReaderService service not found: "+lookup);

		//Lookup DataCollector:
		lookup = props.getString("servlet.login.datacollector.interactive.service", null);
		if (lookup == null) throw new UamsConfigurationException("not configured: servlet.login.datacollector.interactive.service");
		this.dataCollector = (UamsDataCollector) context.lookup(lookup);
		if (dataCollector == null) throw new UamsOperationException("DataCollector service not found: "+lookup);
		
		//Lookup LoginSP:
		lookup = props.getString(ServletLoginModule.PN_LOGINSP_SERVICE, null);
		if (lookup == null) throw new UamsConfigurationException("not configured: "+ServletLoginModule.PN_LOGINSP_SERVICE);
		this.loginSP = (UamsLoginSP) context.lookup(lookup);
		if (loginSP == null) throw new UamsOperationException("LoginSP service not found: "+lookup);
		
		//Lookup Marker:
		lookup = props.getString("servlet.login.marker.service", null);
		if (lookup == null) throw new UamsConfigurationException("not configured: servlet.login.marker.service");
		this.marker = (UamsMarker) context.lookup(lookup);
		if (marker == null) throw new UamsOperationException("Marker service not found: "+lookup);
		
		//Lookup interesting properties:
		String rlanguage = this.propsReaderService.getString(null, "servlet.locale.language", null);
		String rcountry = this.propsReaderService.getString(null, "servlet.locale.country", null);
		if (rlanguage != null && rcountry != null) {
			this.locale = new Locale(rlanguage, rcountry);
		}
		
	}
	
	/**
	 * After this, getService() returns null.
	 */
	public void terminate() throws UamsOperationException {
		this.dataCollector = null;
		this.loginSP = null;
		this.loginSService = null;
	}
	
	public UamsService getService() {
		return loginSService;	
	}

	/**
	 * A complete login servlet service implementation (using DataCollector,
	 * Marker, LoginSP services).
	 */
	protected class SLoginService implements ServletLoginService, UamsService {

		//Constructor
		public SLoginService() {
		}
		
		//Service methods
		public boolean isValidTicket(ServletRequest request, ServletResponse response)
				throws UamsOperationException {
			// With no ticket in the request, the LoginSP is not consulted.
			String ticket = marker.getTicket(request);
			if (ticket == null)
				return false;
			return loginSP.isValidTicket(ticket);
		}

		/**
		 * Simply call login with null login context
		 * @see mellano.uams.login.servlet.ServletLoginService#login(ServletRequest, ServletResponse)
		 */
		public UamsLoginContext login(ServletRequest request, ServletResponse response) {
			return login(null, request, response);
		}
		
		/**
		 * Login the servlet. <br> Based on the login process status the service
		 * stores different login data in the returned UamsLoginContext as follows: <br>
		 * <ul>
		 * <li>In case of login (completed) success - the UAMS ticket is stored by the
		 * Marker service.
		 * <li>In case of continue needed - the interact data to continue the login
		 * is stored in the returned context.
		 * <li>In case of failure - the error message is calculated and stored in the
		 * returned context.
		 * <li>In case of rejected - the error message and possible fatal situation are
		 * stored in the returned context.
		 */
		public UamsLoginContext login(UamsLoginContext loginCtx, ServletRequest request, ServletResponse response) {
			UamsLoginInputData loginData = null;
				
			//Collect Login Input Data:
			try {
				// A null context starts a new login; a non-null one continues a login that
				// returned status 2.
				if (loginCtx == null)
					loginData = dataCollector.collectLoginData(request, response);
				else
					loginData = dataCollector.collectLoginData(loginCtx, request, response);
			} catch (UamsOperationException e) {
				DebugLog.log("UAMS Servlet Login Service", e);
				return failureCtx;
			}
			// A collector that returns no data is treated as a failed login.
			if (loginData == null) {
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, "Login Input Data is null");
				return failureCtx;
			}
			
			//Login using the SP (**********login call - on SP**********):
			UamsLoginSPResponse loginSPResponse = loginSP.login(loginCtx, loginData);
			UamsLoginContext returnedLoginCtx = loginSPResponse.getLoginCtx();
			
			//Analyze the Login response - specific actions on the servlet application
			// according to the past login process status:
			Object interactData = null;
			// Status codes: 1 success, 2 continue needed, 3 failure, 4 rejected.
			switch (returnedLoginCtx.getStatus()) {
				case 1:
					//Set the ticket within the servlet environment (using Marker):
					String ticket = null;
					// This is the same context as returnedLoginCtx, so the marker stores the
					// ticket that is returned.
					ticket = loginSPResponse.getLoginCtx().getTicket();
					marker.setTicket(response, ticket);
					break;
				case 2:
					//Get interaction data:
					interactData = loginSPResponse.getInteractionData();
					if (interactData == null) {
						DebugLog.log("N/A", this, "login", "Error: Null interaction data for continue needed login status.");
						return failureCtx;
					}
					//Store the interaction data within the returned context's profile:
					Hashtable profile2 = returnedLoginCtx.getProfile();
					if (profile2 == null) {
						DebugLog.log("N/A", this, "login", "Error: Null profile for continue needed login status.");
						return failureCtx;
					}
					// The profile is changed in place. The caller reads the data under
					// INTERACT_DATA_KEY and passes this context back to login() to continue.
					profile2.put(INTERACT_DATA_KEY, interactData);
					break;
				case 3:
					//Get failure reason:
					// A failed response carries a FailureReason, or the exception that it stands for.
					interactData = loginSPResponse.getInteractionData();
					FailureReason failureReason = interactData instanceof Throwable
						? new FailureReason((Throwable) interactData) : (FailureReason) interactData;
					// The message is resolved here with the module locale, so the caller gets
					// text, not the reason object.
					String failureMsg = failureReason.getMessage(locale);
					//Store failure reason within the returned context's profile:
					Hashtable failureProfile = returnedLoginCtx.getProfile();
					if (failureProfile == null) {
						DebugLog.log("N/A", this, "login", "Error: Null profile for failure login status.");
						return failureCtx;
					}
					failureProfile.put("FailureErrorMessage", failureMsg);
					break;
				case 4:
					//Get reject reason:
					RejectReason rejectReason = (RejectReason) loginSPResponse.getInteractionData();
					String rejectMsg = rejectReason.getMessage(locale);
					//Store reject reason within the returned context's profile:
					Hashtable rejectProfile = returnedLoginCtx.getProfile();
					if (rejectProfile == null) {
						DebugLog.log("N/A", this, "login", "Error: Null profile for rejected login status.");
						return failureCtx;
					}
					rejectProfile.put("RejectErrorMessage", rejectMsg);
					// Callers read IsFatal as a Boolean object from the profile, not a primitive.
					rejectProfile.put("IsFatal", new Boolean(rejectReason.isFatal()));
					break;
				// Any other status is reported as the shared failure context.
				default: DebugLog.log("N/A", this, "login", "Error: Illegal login status."); 
					return failureCtx;
			}
			
			return returnedLoginCtx;
		} //End of login()
		
		/**
		 * Simply call logout with null login context.
		 * @see mellano.uams.login.servlet.ServletLoginService#logout(ServletResponse, String)
		 */
		public boolean logout(ServletResponse response, String ticket){
			// The request is not used by logout, so passing null is valid.
			return logout(null, response, ticket);
		}
		
		/**
		 * @see mellano.uams.login.servlet.ServletLoginService#logout(ServletRequest, ServletResponse, String)
		 */
		public boolean logout(ServletRequest request, ServletResponse response, String ticket){
			// A filter's logout names no ticket: it is the request's.
			if ((ticket == null || ticket.trim().length() == 0) && request != null)
				ticket = marker.getTicket(request);
			//Remove ticket from the servlet environment:
			marker.removeTicket(response, ticket);
			//Perform the logout:
			return loginSP.logout(ticket);
		}
		
		/**
		 * @see mellano.uams.login.servlet.ServletLoginService#getTicket(ServletRequest)
		 */
		public String getTicket(ServletRequest request) {
			// Returns null when the marker finds no ticket.
			return marker.getTicket(request);
		}
	} //End of SLoginService	
}
