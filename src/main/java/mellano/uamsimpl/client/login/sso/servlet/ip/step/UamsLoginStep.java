/*
 * Contract for one page of the servlet login flow: getJsp names the form, doPre prepares session
 * state before the form is shown, and doPost turns the submitted request into a step response.
 */
package mellano.uamsimpl.client.login.sso.servlet.ip.step;

import mellano.uams.UamsOperationException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface UamsLoginStep {
	public String getJsp();

	public void doPre(ServletRequest request, ServletResponse response)
			throws UamsOperationException;

	public UamsLoginStepResponse doPost(ServletRequest request,
			ServletResponse response) throws UamsOperationException;
}
