package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordVerificationService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.server.storage.policy.DigestUserPolicyImpl;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

// mellano.uamsimpl.server.obj.storage.policy.credential.PasswordPolicy

public class PasswordPolicy extends DigestUserPolicyImpl
	implements InitializableObjectPolicy
{

	protected static final String PN_PASSWORD_POLICY_SERVICE = "pwd.policy";

	protected UamsPasswordVerificationService m_pwdPolicySrv = null;

	public final int getPolicyEvents()
	{
		return 6;
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init( UamsModuleManagmentContext context , UamsConfigProperties properties )
		throws UamsOperationException
	{
		String serviceName = properties.getString( PN_PASSWORD_POLICY_SERVICE , null );
		if ( serviceName == null )
		{
			throw new UamsConfigurationException( "Service " + PN_PASSWORD_POLICY_SERVICE + " was not configured." );
		}
		m_pwdPolicySrv = (UamsPasswordVerificationService)context.lookup( serviceName );
		if ( m_pwdPolicySrv == null )
		{
			throw new UamsConfigurationException( "Service " + serviceName + " was not found." );
		}
	}

	/**
	 * @see mellano.uams.UamsObjectPolicy#verify(java.lang.Object, mellano.uams.UamsObject, mellano.uams.UamsObject, int)
	 */
	public UamsObject verify(
		Object session ,
		UamsObject object ,
		UamsObject originalObject ,
		int policyEvent )
		throws UamsVerificationException , UamsOperationException
	{

		if ( object == null )
			return originalObject;

		UamsUser usr = (UamsUser)object;
		UamsUser originalUsr = (UamsUser)originalObject;

		UamsCredential uamsCred = usr.getCredentials();

		// If there are no credentials throw exception
		if ( uamsCred == null )
		{
			throw new UamsVerificationException( "User " + usr.getName() + " has no credentials." );
		}

		// If it is not UamsPasswordCredential return the object
		if ( !(uamsCred instanceof UamsPasswordCredential) )
		{
			return object;
		}

		//if this is a password change
		if ( originalUsr != null )
		{
			// if the credentials were not changed, return the object
			if ( originalUsr.getCredentials().equals( uamsCred ) )
				return object;
			// the object may carry the same password as the stored digest
			// while other attributes are changed - such a password is not verified again
			UamsCredential origCred = originalUsr.getCredentials();
			if ( origCred instanceof DigestCredential )
			{
				if ( origCred.equals( new DigestCredential( (UamsPasswordCredential)uamsCred , ((DigestCredential)origCred).getSalt() ) ) )
				{
					return object;
				}
			}
		}

		// If there is no password
		String pwd = ((UamsPasswordCredential)uamsCred).getPassword();
		if ( pwd == null )
			throw new UamsVerificationException( "PasswordPolicyImpl >>> : No Password ." );
		char[] password = pwd.toCharArray();

		// Call Password Policy
		try
		{
			m_pwdPolicySrv.verify( session , password , usr , null );
		}
		catch ( UamsSecurityException e )
		{
			UamsOperationException oe = new UamsOperationException( "Cannot call verify() for security reasons. Nested exception is: " + e );
			DebugLog.log( UamsLog.S_UAMS_FATAL , UamsLog.F_UAMS_USER_STORAGE , oe );
			throw oe;
		}

		// Get the Digest Policy to digest the Credential
		return super.verify( session , usr , originalObject , policyEvent );
	}

	/* 
	 * we override the password policy check, for it will be called after the
	 * password policy is verified (see verify method above)
	 */
	@Override
	protected void checkPasswordPolicy( UamsUser user )
		throws UamsVerificationException
	{
		// do nothing
	}
}
