/*
 * Picks the login forms URL for a servlet request from configuration, preferring a per-application
 * key over a shared default and failing when neither is set.
 */
package mellano.uamsx.acm.client.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.client.login.servlet.BaseLoginInfoCollector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class AcmLoginInfoCollector extends BaseLoginInfoCollector {

    public String getUamsFormsUrl(ServletRequest request) throws UamsOperationException {
        init();
        String app_id = request.getParameter("APP_ID");
	// An empty APP_ID counts as absent, so the session attribute is used; getSession() creates a
	// session if none exists.
	if(app_id == null || app_id.equals("")) {
	    app_id =(String)(((HttpServletRequest)request).getSession().getAttribute("app_id"));
	}
        String retVal = null;
        if(app_id != null){
            // For app id app1 the key is servlet.login.url.app1; a missing entry falls back to the
            // shared key.
            retVal = propsReaderService.getString(null, "servlet.login.url"+"."+app_id, null);
        }
        if(retVal != null) return retVal;
        retVal = propsReaderService.getString(null, "servlet.login.url", null);
        if(retVal == null) throw new UamsOperationException("Url to Uams Forms is not configured ");
        return retVal;
    }
}
