/*
 * Reuses the inherited change-password step, but reads the login username from the session key
 * under which CredentialsStep stores the namespace-qualified full username.
 */
package mellano.uamsx.acm.client.login.sso.servlet.ip.step;

import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;

public class ChangePasswordStep 
	extends mellano.uamsimpl.client.login.sso.servlet.ip.step.ChangePasswordStep
{
	public static final String FULL_USERNAME = UamsServletUtil.FULL_USERNAME; 
	
	/*********************************************************************
	 *                   PROTECTED : UamsLoginStep
	 *********************************************************************/
	
	protected String getLoginUsernameKey()
	{
		return FULL_USERNAME;
	}
}
