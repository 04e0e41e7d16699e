package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.login.UamsLoginContext;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This interface is invoked from the filter class of the SP when it runs on the 
 * SP side. You should implement this interface when writing a RefreshModule. 
 */
public interface RefreshSessionDetailsService {

    UamsLoginContext refreshSessionDetails(ServletRequest request,
                                           ServletResponse response);
}
