/*
 * Result of a login step's doPost: either an error message to show or login input data to submit,
 * with both left null when a step returns without setting either.
 */
package mellano.uamsimpl.client.login.sso.servlet.ip.step;

import mellano.uams.login.UamsLoginInputData;

public class UamsLoginStepResponse {
	private String errorMessage = null;
	private UamsLoginInputData loginInputData = null;
	

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public UamsLoginInputData getLoginInputData() {
		return loginInputData;
	}
	public void setLoginInputData(UamsLoginInputData loginInputData) {
		this.loginInputData = loginInputData;
	}
}
