/*
 * Keeps the login ticket in a client cookie named "ticket". setTicket Base64-encodes the ticket
 * and writes the Set-Cookie header by hand so HttpOnly can be added, getTicket decodes it back,
 * and removeTicket sends an empty cookie with max age zero. init reads the cookie domain, path and
 * HttpOnly flag into module fields, which the inner Marker created by createService reads on every
 * call. When toTrace is set, a TraceMarker is returned instead, which wraps each call in debug
 * entry and exit logs with ticket values masked.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Base64;
import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


/**
 * Marker that works with Cookies. Uses 'ticket' as a cookie name
 * <p>
 * Configuration properties:
 * <ol>
 *   <li><b>cookie.domain</b> - the domain that cookies are available for (optional). 
 *                              Default is null;</li>
 *   <li><b>cookie.path</b>   - the path that cookies apply to (optional). Default is "/".</li>
 *   <li><b>set.cookie.http.only</b> - whether the cookie is sent with HttpOnly (optional). Default is false.</li>
 * </ol>
*/
public class MarkerModule extends UamsAbstractModule {

	protected UamsTicketAttrHelper ticketAttrHelper = null;
	public static final String PN_COOKIE_DOMAIN                = "cookie.domain";
	/**
	 * A null domain means no Domain attribute is written, so the cookie is bound to the host that
	 * set it.
	 */
	public static String DEFAULT_COOKIE_DOMAIN                = null;	
	public static final String PN_COOKIE_PATH                  = "cookie.path";
	protected static String DEFAULT_COOKIE_PATH                = "/";

	/**
	 * Property name to control if adding the authentication cookie with HttpOnly feature on the header or no.
	 */
	public static final String PN_SET_COOKIE_HTTP_ONLY        = "set.cookie.http.only";

	/**
	 * Default value for the property to add the cookie with HttpOnly feature or no.
	 */
	public static final boolean DEFAULT_SET_COOKIE_HTTP_ONLY = false;

	/**
	 * Filled by init; while null, the matching cookie attribute is omitted.
	 */
	protected String domain = null;
	protected String path   = null;

	private boolean setCookieHttpOnly;

	public UamsModuleDescriptor introduce(){
		return null;
	}

	/**
	 * The superclass is initialized first, then each property falls back to its default when it is
	 * not configured.
	 */
	public void init(final UamsModuleManagmentContext context, final UamsConfigProperties configProperties) throws UamsOperationException {
		super.init(context,configProperties);
		domain = configProperties.getString(PN_COOKIE_DOMAIN, DEFAULT_COOKIE_DOMAIN);
		path   = configProperties.getString(PN_COOKIE_PATH,   DEFAULT_COOKIE_PATH);
		setCookieHttpOnly = configProperties.getBoolean(PN_SET_COOKIE_HTTP_ONLY,
				DEFAULT_SET_COOKIE_HTTP_ONLY);
	}
	
	
	/**
	 * toTrace comes from the superclass and selects the logging wrapper.
	 */
	protected UamsService createService() throws UamsOperationException {
		if(toTrace)
			return new TraceMarker();
		else
			return new Marker();
	}	
	
	/**
	 * A non-static inner class, so every instance reads the enclosing module's domain, path and
	 * HttpOnly settings.
	 */
	protected class Marker implements UamsMarker,UamsService {

		/**
		 * Returns the ticket decoded from the 'ticket' cookie
		 */
		public String getTicket(final ServletRequest req) {
			// The loop does not stop at the first match, so with several "ticket" cookies the last
			// one that decodes wins. One that fails to decode is logged and leaves the earlier
			// value in place.
			final Cookie[] cookies = ((HttpServletRequest) req).getCookies();
			String ticket = null;
			final int cnt = cookies == null ? 0 : cookies.length;
			for (int i = 0; i < cnt; i++) {
				final Cookie cookie = cookies[i];
				if (cookie.getName().equals("ticket")) {
					try {					
						// The MIME decoder skips characters outside the Base64 alphabet, such as
						// line breaks. The bytes become a String in the platform charset, the same
						// charset getBytes uses in setTicket.
						ticket =  new String(Base64.getMimeDecoder().decode(cookie.getValue()));
					} catch (IllegalArgumentException e) {
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, "Failed to decode ticket from cookie.");
					}
				}
			}
			return ticket;
		}

	
		/**
		 * Creates Cookie
		 */
		 public void setTicket(final ServletResponse res,final String ticket) {
		 	// Base64 keeps the value within characters allowed in a cookie; for example, "abc"
		 	// becomes "YWJj" and "ab" becomes "YWI=".
		 	final String ticketB64=Base64.getEncoder().encodeToString(ticket.getBytes()); 		
		 	final Cookie cookie = new Cookie("ticket",ticketB64.replaceAll("\r\n",""));

		 	if (domain != null) 
				cookie.setDomain(domain);
		 	if (path != null) 
				cookie.setPath(path); 

		 	// The cookie is written as a raw header so the configured HttpOnly flag can be
		 	// appended.
		 	addSessionCookie(res, cookie, setCookieHttpOnly);                  
		 }

	   /**
	    * Builds a header such as "ticket=YWJj;Path=/;HttpOnly". It has no Max-Age or Expires, so
	    * the browser keeps it only for its session.
	    */
	   private void addSessionCookie(final ServletResponse res, final Cookie cookie, final boolean isHttpOnly) {
		   final StringBuffer header = new StringBuffer();
		   
		   final String cookiename = cookie.getName();
		   
		   if (cookiename != null && !cookiename.equals("")) {
		      header.append(cookiename);
		   }
		   
		   final String cookievalue = cookie.getValue();
		   if (cookievalue != null) {
		      header.append("=" + cookievalue);
		   }
		   
		   final String domain = cookie.getDomain();
		   if (domain != null) {
		      header.append(";Domain=" + domain);
		   }
		   
		   final String path = cookie.getPath();
		   if (path != null) {
		      header.append(";Path=" + path);
		   }

		   if (cookie.getSecure()) {
		      header.append(";Secure");
		   }          
		   
		   if (isHttpOnly) {
		      header.append(";HttpOnly");                  
		   }
		   
		   ((HttpServletResponse) res).addHeader("Set-Cookie", header.toString());
		}


		/** 
		 * Removes Cookie
		 */
		public void removeTicket(final ServletResponse res, final String ticket) {
			// Uses the same name, domain and path as setTicket so the browser matches and replaces
			// the existing cookie, and max age 0 tells it to delete it.
			final Cookie cookie = new Cookie("ticket","");
			if (domain != null) 
				cookie.setDomain(domain);
			if (path != null) 
				cookie.setPath(path); 			
			
			cookie.setMaxAge(0);
			((HttpServletResponse) res).addCookie(cookie);						
		}
	}
	
	/**
	 * Tracing. Ticket values are masked in the trace.
	 */
	protected class TraceMarker extends Marker{
		protected TraceMarker(){
			super();

		}
		
		// inherited
		public String getTicket(final ServletRequest req) {
	        // The argument map is built only when debug logging is on, and the returned ticket is
	        // logged as "****".
	        if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
	            final Hashtable arg = new Hashtable();
	            arg.put("request", req == null ? "null" : req);
	            final String crc_ = "method entry";
	            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, crc_, arg);
	        }
			final String res = super.getTicket(req);
	        if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
	            final Hashtable arg = new Hashtable();
	            arg.put("returnObject", res == null ? "null" : "****");
	            final String crc_ = "method exit";
	            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, crc_, arg);
	        }
			return res;
		}

		// inherited
		public void setTicket(final ServletResponse res,final String ticket) {
	        // Logs the response and a masked ticket, delegates to Marker, then logs the exit.
	        if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
	            final Hashtable arg = new Hashtable();
	            arg.put("response", res == null ? "null" : res);
	            arg.put("ticket", ticket == null ? "null" : "****");
	            final String crc_ = "method entry";
	            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, crc_, arg);
	        }
	        super.setTicket(res, ticket);
	        if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
	            final Hashtable arg = new Hashtable();
	            final String crc_ = "method exit";
	            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, crc_, arg);
	        }
		}
		
		// inherited
		public void removeTicket(final ServletResponse res,final String ticket) {
	        // Logs the response and a masked ticket, delegates to Marker, then logs the exit.
	        if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
	            final Hashtable arg = new Hashtable();
	            arg.put("response", res == null ? "null" : res);
	            arg.put("ticket", ticket == null ? "null" : "****");
	            final String crc_ = "method entry";
	            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, crc_, arg);
	        }
	        super.removeTicket(res, ticket);
	        if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
	            final Hashtable arg = new Hashtable();
	            final String crc_ = "method exit";
	            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, crc_, arg);
	        }
		}

	}
}
