/*
 * Builds a marker service in init, hands it out through getService and drops it in terminate. The
 * marker reads a ticket from the request's UamsTicket parameter, and its set and remove calls
 * leave the response untouched.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SimpleMarkerModule extends UamsAbstractModule {
	/**
	 * Null before init and again after terminate, so getService returns null outside that span.
	 */
	protected UamsService service = null;
	
	//Constructor
	public SimpleMarkerModule() {
		//Should *not* create the service in constructor.
	}
	
	public UamsModuleDescriptor introduce() {
		return null;
	}
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) 
		throws UamsOperationException 
	{
		//Create service
		service = createService();
	}
	public void terminate() throws UamsOperationException {
		service = null;
	}
	public UamsService getService() { 
		return service; 
	}
	
	/**
	 * Local service implementation
	 */
	protected UamsService createService() {
		return new SimpleMarker();
	}
	
	/**
	 * A simple implementation of the required marker (simple read logic).
	 * 
	 * @see mellano.uams.login.servlet.UamsMarker
	 */
	protected class SimpleMarker implements UamsMarker {
		
		//Constructor
		public SimpleMarker() {
		}
		
		//Service
		public String getTicket(ServletRequest request) {
			// Yields null when the request has no UamsTicket parameter; the login module's ticket
			// check then reports false without consulting the login provider.
			String uamsTicket = request.getParameter("UamsTicket");
			return uamsTicket;
		}
		
		/**
		 * Writes nothing to the response.
		 */
		public void setTicket(ServletResponse response, String ticket) {}
		
		
		public void removeTicket(ServletResponse response, String ticket) {}
	}
}
