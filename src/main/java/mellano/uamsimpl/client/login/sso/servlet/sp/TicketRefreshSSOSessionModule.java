/*
 * Keeps the SSO ticket available on each request. init looks up the marker service by configured
 * name, and the service created with the module copies the ticket from the HTTP session, or
 * failing that from the marker, into session and request attributes. The attribute name comes from
 * the system property login.complete.att.ticket, the same key UamsLoginCompleteServlet reads for
 * its ticket attribute.
 */
package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TicketRefreshSSOSessionModule extends UamsAbstractModule {
	
	protected UamsService refreshService = createService();
	
	protected static final String PN_MARKER_SERVICE = "marker.service";
	
	protected UamsMarker marker = null;
	
	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties) throws UamsOperationException {
		
		String markerService = properties.getString(PN_MARKER_SERVICE,null);
		if(markerService == null ) throw new UamsConfigurationException("not configured: servlet.login.marker.service");			
		marker = (UamsMarker) moduleCtx.lookup(markerService);
		if(marker == null) throw new UamsOperationException("Marker service not found: "+markerService);
		
	}

	public void terminate() throws UamsOperationException {
		//nothing to do
	}

	public UamsService getService() {
		return refreshService;
	}
	
	protected UamsService createService() {
		return new TicketRefreshSSOSessionService();
	}

	protected class TicketRefreshSSOSessionService implements RefreshSessionDetailsService,UamsService{

		public TicketRefreshSSOSessionService(){}

		/**
		 * A null or empty session value is replaced by whatever the marker returns, even null, and
		 * stored back; the request attribute is always set. Always returns null, since no login
		 * context is built.
		 */
		public UamsLoginContext refreshSessionDetails(ServletRequest req, ServletResponse res) {
			
			// Read on each call rather than cached, defaulting to UamsServletUtil.TICKET.
			String attName = UamsSystemPropertiesReaderUtil.getString(null,"login.complete.att.ticket",UamsServletUtil.TICKET);
			
			// get the session
			HttpSession session =((HttpServletRequest)req).getSession(); 
			
			String ticket = (String) session.getAttribute(attName);
			
			if(ticket == null || ticket.length() == 0){
				ticket = marker.getTicket(req); 
				session.setAttribute(attName,ticket);
			}				
			
			req.setAttribute(attName,ticket);
			return null;
		}
		
	}
}
