/*
 * Checks and changes passwords by calling three Tuxedo services through a looked-up
 * JoltAccessService. init reads the field prefix, transaction mode, operator id, the three service
 * names and the useid flag. Verification calls the system-date service, then sends its date to the
 * user-verification service. A change first passes that verification, then calls the
 * change-password service, which may reject a reused password. getService builds a new inner
 * JoltPasswordService on each call, and all of them read this module's fields at call time.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

public class JoltChangePwdModule extends UamsAbstractModule {
	public static final String PN_JOLT_ACCESS = "jolt.access";
	
	protected Byte useId = null;
	protected byte transactionMode;
	protected int operatorId;
	protected String gnGtSystDtName = null;
	protected String gnVerUserName = null;
	protected String gnChgPassName = null;
	protected String applicationId;
	protected String prefix = "";

	protected JoltAccessService joltAccess;
	
	
	public JoltChangePwdModule() {
	}

	
	public void init(
				UamsModuleManagmentContext context,
				UamsConfigProperties properties)
			throws UamsOperationException {
		
		// Prepended to every field name sent or read; with prefix "X_" the operator field becomes
		// "X_OPERATOR_ID".
		prefix = properties.getString("fieldprefix", "");
		
		// Byte.parseByte throws NumberFormatException for text that is not a number between -128
		// and 127.
		transactionMode = 	Byte.parseByte(
			properties.getString("transactionMode", "79"));
		operatorId =		properties.getInt("operatorid", 8267);
		applicationId = 	properties.getString("appid","UAMS");
		
		gnGtSystDtName =	properties.getString("gtsystdt.servicename","seGtSystDt00");
		if (gnGtSystDtName == null)
			throw new UamsOperationException("GtSystDtName Tuxedo Service Name not defined");

		gnVerUserName =		properties.getString("veruser.servicename","seVerUser00");
		if (gnVerUserName == null)
			throw new UamsOperationException("VerUserName Tuxedo Service Name not defined");

		gnChgPassName =		properties.getString("chgpass.servicename","seChgPass00");
		if (gnChgPassName == null)
			throw new UamsOperationException("ChgPassName Tuxedo Service Name not defined");			

		String jValue = properties.getString(PN_JOLT_ACCESS, null);
		if (jValue == null)
			throw new UamsConfigurationException(
					"Service " + PN_JOLT_ACCESS + " was not configured.");

		joltAccess = (JoltAccessService) context.lookup(jValue);
		if (joltAccess == null)
				throw new UamsConfigurationException(
						"JoltAccessService " + jValue + " was not found.");
		
		// The stored byte is sent as the USEID field. It also decides whether the user is
		// identified by a numeric USERID or by USER_SHORT_NAME in both requests.
		if(properties.getBoolean("useid",false))
			useId = new Byte((byte)89);//"Y"
		else
			useId = new Byte((byte)78);//"N"				
	}

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void activate() throws UamsOperationException {
			super.activate();
	}

	/**
	 * Only the reference is dropped; nothing else is released.
	 */
	public void terminate() throws UamsOperationException {
		joltAccess = null;
	}
	
	@Override
	public UamsService getService() {
		// Each call returns a fresh instance rather than one shared service object.
		return new JoltPasswordService();
	}
	
	protected class JoltPasswordService 
			implements UamsPasswordCredentialService {
		
		public UamsCredential createPasswordCredential(
				Object subject, String userId) 
			throws UamsSecurityException, UamsVerificationException, 
			UamsOperationException {return null;}
		
		public UamsCredential createPasswordCredential(
				Object subject, String userId, long validationPeriod) 
			throws UamsSecurityException, UamsVerificationException, 
			UamsOperationException {return null;}
		
		/**
		 * Both credentials must be password credentials, otherwise a verification exception is
		 * thrown before any service call. The plain passwords are then passed on.
		 */
		public void changeCredentials(
				Object subject, String userId, 
				UamsCredential oldCredentials, 
				UamsCredential newCredentials) 
			throws UamsSecurityException, UamsNotFoundException, 
			UamsVerificationException, UamsOperationException{
			if (!(newCredentials instanceof UamsPasswordCredential))
				throw new UamsVerificationException(
						"Can not change password to not password credentials.");
			if (!(oldCredentials instanceof UamsPasswordCredential))
				throw new UamsVerificationException(
						"Can not change password to not password credentials.");
			changePassword(
					subject, userId, 
					((UamsPasswordCredential)oldCredentials).getPassword(),
					((UamsPasswordCredential)newCredentials).getPassword());
		}
		
		/**
		 * Returns true only when both indicators equal 0x59 (the byte 89 marked "Y" elsewhere). An
		 * absent field defaults to 0x20, which counts as invalid. Unlike changePassword, no active
		 * check is made here.
		 */
		public boolean validatePassword(
				Object subject, String userId, String credentials,
				String credentialSubject) 
			throws UamsSecurityException, UamsNotFoundException,
					UamsOperationException{
			
			JoltResult result = getSumUser(credentials, userId);
			return result.getByteDef(prefix + "USERVALIDIND", (byte)0x20) == (byte)0x59
				&& result.getByteDef(prefix + "PASSVALIDIND", (byte)0x20) == (byte)0x59;
		}
		
		public void changePassword(
				Object subject, String userId,
				String credentials, String newCredentials) 
			throws UamsSecurityException, UamsNotFoundException,
			UamsVerificationException, UamsOperationException{
			
			// Rejects the request before any service call when the module is not active.
			if (!isActive())
				throw new UamsNotActiveException();
			JoltResult result = null;
				
// Check user name and password
			try {
				// Failures are logged under the user id and rethrown unchanged.
				result = getSumUser(credentials, userId);
			} catch (UamsOperationException ex) {
				DebugLog.log(userId, ex);
				throw ex;
			}
			
			byte uservalid = result.getByteDef(
					prefix + "USERVALIDIND", (byte)0x20);
			byte passvalid = result.getByteDef(
					prefix + "PASSVALIDIND", (byte)0x20);
				
			// The user indicator is tested first, so a request where both checks fail is reported
			// as not found rather than as a wrong password.
			if (!(uservalid == (byte)0x59))
				throw new UamsNotFoundException("User is not valid");
				
			if (!(passvalid == (byte)0x59))
				throw new UamsVerificationException("Not valid password");
			
			try {
				setNewCred(newCredentials, userId);
			} catch (UamsVerificationException e) {
				throw e;
			} catch (UamsOperationException e) {
				throw e;
			}
		
		}
		
		/**
		 * Makes two service calls in order, because the second needs the system date returned by
		 * the first. If the access service is the caching one, the first request's key is the
		 * service name repeated around "/". That key is the same for every user.
		 */
		public JoltResult getSumUser(String crtData, String id) 
			throws UamsOperationException {
			String runDate = null;
			JoltResult result = null;
			JoltDataSet dataSet = null;
			
//			Send "System init" request
			dataSet = new JoltDataSet(gnGtSystDtName);
			try {
				dataSet.addInt(prefix + "OPERATOR_ID", operatorId);
				dataSet.addByte(prefix + "TRANSACTION_MODE", transactionMode);
				result = joltAccess.callService(gnGtSystDtName, dataSet);
			} catch (Exception e) {
				throw new UamsOperationException(UamsException.
					getNestedMessage("Tuxedo service" + gnGtSystDtName + 
				    		" failed: " + e.getMessage(), e));
			}
			

			// A missing SYSTEM_DATE becomes an empty run date, and that is still sent.
			runDate = result.getStringDef(prefix + "SYSTEM_DATE","");
        
//			Send user verification request
			dataSet = new JoltDataSet(id + crtData);
			// The id here is the user id joined to the password. Marking the set not cacheable
			// means a caching access service skips its cache and calls the service each time.
			dataSet.setCacheable(false);
			try {
				dataSet.addInt(prefix + "OPERATOR_ID", operatorId);
				dataSet.addByte(prefix + "TRANSACTION_MODE", transactionMode);
				dataSet.addString(prefix + "RUN_DATE", runDate);
				dataSet.addByte(prefix + "USEID", useId);
				dataSet.addString(prefix + "USERPASSWORD", crtData);
				// With useid on, a non-numeric id makes Integer.parseInt throw. The catch below
				// wraps that as an operation exception.
				if((useId).byteValue() == 89/*"Y"*/)
					dataSet.addInt(prefix + "USERID", Integer.parseInt(id));
				else	
					dataSet.addString(prefix + "USER_SHORT_NAME", id);
				result = joltAccess.callService(gnVerUserName, dataSet);
			} catch (Exception e) {
				throw new UamsOperationException(UamsException.
					getNestedMessage("Tuxedo service" + gnVerUserName + 
							" failed: " + e.getMessage(), e));
			}
        
			return result;
		}
	
		/**
		 * Unlike the verification request, no RUN_DATE is sent here.
		 */
		public void setNewCred(String credData, String id)
			throws UamsVerificationException, UamsOperationException {
			JoltResult    result = null;
			JoltDataSet   dataSet = null;

//			Send Change password request
			dataSet = new JoltDataSet(gnChgPassName);
			dataSet.setCacheable(false);
			
			try {
				dataSet.addInt(prefix + "OPERATOR_ID", operatorId);
				dataSet.addByte(prefix + "TRANSACTION_MODE", transactionMode);
				dataSet.addByte(prefix + "USEID", useId);
				dataSet.addString(prefix + "USERPASSWORD", credData);
				if (useId.byteValue() == 89/*"Y"*/)
					dataSet.addInt(prefix + "USERID", Integer.parseInt(id));
				else
					dataSet.addString(prefix + "USER_SHORT_NAME", id);	
		
				result = joltAccess.callService(gnChgPassName, dataSet);
			} catch (Exception e) {
				throw new UamsOperationException(UamsException.
					getNestedMessage("Tuxedo service" + gnChgPassName + 
				    		" failed: " + e.getMessage(), e));
			}
		
			// The default is 0x59, so a reply without PASSEXSTIND is treated as a reused password
			// and rejected.
			if (result.getByteDef(prefix + "PASSEXSTIND", (byte)0x59) == 
					(byte)0x59/*"Y" */)
				throw new UamsVerificationException(
					"SumManagerImpl error: new credentials for user " + id + 
						" were in use before.");
		}
	
	}	
}
