package mellano.uams.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Collects the login data of the servlet login from a request: the first input, or the input
 * that a login context waiting for more data needs. A null result means the collector has
 * answered the request itself (e.g. sent the user to a form).
 */
public interface UamsDataCollector {

	public UamsLoginInputData collectLoginData(ServletRequest request, ServletResponse response)
		throws UamsOperationException;

	public UamsLoginInputData collectLoginData(UamsLoginContext context, ServletRequest request,
		ServletResponse response) throws UamsOperationException;
}
