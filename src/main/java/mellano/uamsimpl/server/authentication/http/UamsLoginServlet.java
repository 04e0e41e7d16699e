/*
 * Handles a login request sent as query or form parameters and reports the outcome as HTTP headers
 * and plain text. The parameters username, password, new_password, target and req_flags fill the
 * authentication arguments. Every other parameter goes into a Hashtable passed as extra data, and
 * a new password is attached either to that table under "new_credential" or as the extra object
 * itself. The default service from UamsAuthentication then authenticates. Its status, user status,
 * profile properties, exception message and ticket are written both as response headers and as
 * body lines, and nothing persists between requests.
 */
package mellano.uamsimpl.server.authentication.http;

import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UamsLoginServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Absent username or password parameters reach the service as empty strings, not null.
        String username 	   = "";
        String password 	   = "";	    
        String target          = null;
        long   flags           = 0L;
        UamsPasswordCredential new_password = null;
        Object data            = null;

		PrintWriter out = response.getWriter();
       
	    // For each distinct name, getParameter yields only its first value, so a repeated
	    // parameter contributes one value.
	    for (Enumeration<?> e = request.getParameterNames(); e.hasMoreElements();) {
		    String name = (String)e.nextElement();
		    String value = request.getParameter(name);
		    if (name.equals("username"))           username     = value;
		    else if (name.equals("password"))      password     = value;
		    else if (name.equals("new_password"))  new_password = new UamsPasswordCredential(value);
		    else if (name.equals("target"))        target       = value;
		    else if (name.equals("req_flags")) {
		        try {
		            // A non-numeric req_flags, e.g. "abc", ends the request with 400 before any
		            // authentication is attempted; an absent one leaves flags at 0.
		            flags = Long.parseLong(value);
		        } catch (NumberFormatException nfe) {
		            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		            return;
		        }
		    }
		    else {
		    	// The table is created lazily, so data stays null when only the known names are
		    	// sent.
		    	if (null==data) data = new Hashtable<Object, Object>();		        
		        ((Hashtable<Object, Object>)data).put(name, value);
			}
		}	
	    // With both extra parameters and a new password, the password travels in the table under
	    // "new_credential", the key SimplifiedAuth reads; otherwise the credential itself becomes
	    // the extra object.
	    if (null != new_password) {
	    	if (null != data)  ((Hashtable<Object, Object>)data).put("new_credential", new_password);
	        else data = new_password;
	    }
	    UamsAuthenticationService auth_sevice   = UamsAuthentication.getAuthenticationService(null);
	    // The caller context is passed as null and lockTime as 0.
	    UamsAuthenticationContext auth_context  = auth_sevice.authenticate(null, username, new UamsPasswordCredential(password), target, flags, 0L, data);
	    int    status = auth_context.getStatus();
        StringBuffer authenticationProperties = new StringBuffer();
	    String excStr = "";
	    String ticket = "";
	    // Only status 1 reads a ticket, and its out data must then be a UamsProperties or null;
	    // each property is appended as name=value;, e.g. "role=admin;dept=7;".
	    if (status == 1) {
	    	ticket = auth_context.getTicket();
	    	UamsProperties uamsProperties = (UamsProperties)auth_context.getOutData();
	    	if( uamsProperties != null ){
	    		for (Enumeration uamsPropertyNames = uamsProperties.keys(); uamsPropertyNames.hasMoreElements(); ) {
	    			String propName = (String)uamsPropertyNames.nextElement();
	    			String propValue = uamsProperties.get(propName).toString();
	    			authenticationProperties.append(propName).append("=").append(propValue).append(";");
	    		}
	    	}
	    } else {
	    	// For other statuses, a message is reported only when the out data is a UamsException;
	    	// otherwise excStr stays empty.
	    	if( auth_context.getOutData() instanceof UamsException ) 
	    		excStr = ((UamsException)auth_context.getOutData()).getMessage();
	    }
	    String profile = authenticationProperties.toString();
	    if( profile == null)
	    	profile = "";

	    response.setContentType("text/plain");
	    // The headers and the body lines carry the same values, so a client can read either.
	    response.addIntHeader("uams-status",status);
	    response.addHeader("uams-userstatus",Long.toString(auth_context.getUserStatus()));
	    response.addHeader("uams-profile", profile);
	    response.addHeader("uams-exception", excStr);
	    response.addHeader("uams-ticket", ticket);
	    
	    out.println("uams-status: "+status);
	    out.println("uams-ticket: "+ticket);
	    out.println("uams-userstatus: "+Long.toString(auth_context.getUserStatus()));
	    out.println("uams-props: "+profile);
	    out.println("uams-exeption: "+excStr);
 	}
}
