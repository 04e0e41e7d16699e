package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.server.sum.storage.SumAccessInfo;
import mellano.uamsimpl.server.sum.storage.UamsUserUpdate;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

/**
 * 
 * The interface for the gnLoginChk and the gnGtLgclDt functions.
 */
public class ExtendedUamsUserUpdate implements UamsUserUpdate {

	/**
	 * Names of the tuxedo functions to be called
	 */
	protected static String gtLgcDtName = "gnGtLgclDt";
	protected static String loginChkName = "gnLoginChk";

	/**
	 * the Jolt connection pool used for the tuxedo calls
	 */
	protected JoltConnectionPool jPoolSec = null;

	public ExtendedUamsUserUpdate() {
		// The pool is fetched once, at construction, and shared by both service calls.
		init();
	}

	/**
	 * init the object
	 */
	protected void init() {
		jPoolSec = SumAccessInfo.getJoltPool();
	}

	/**
	 * the function calls the gnLoginChk to get the user details.
	 * 
	 * @param user (see the explanation of the method in the UamsUserUpdate interface
	 * @param envCode (see the explanation of the method in the UamsUserUpdate interface
	 * @param ar (see the explanation of the method in the UamsUserUpdate interface
	 */
	public void updateUser(UamsUser user, String marketCode, String envCode, JoltRemoteService ar) throws UamsVerificationException, UamsException {
		JoltRemoteService jrs;

		String fieldPrefix = SumAccessInfo.getFieldPrefix();

		SumCredentialFactory credentialFactory = SumCredFactoryCreator.getSumCredentialFactory();

		// Get some basic fields from the given service result
		int userId = ar.getIntDef(fieldPrefix + "USERID", -1);
		// Absent reply fields take the given default: -1 for the user id above and "" for strings.
		String userName = ar.getStringDef(fieldPrefix + "USERFULLNAME", "");
		String sysMarketCode = (String) user.getProperty(fieldPrefix + "ENV_MARKET_CODE", "");
		// The password is the credential's string form from the configured factory. It is null
		// when that factory does not handle this credential type.
		String password = credentialFactory.getCredentialString(user.getCredentials());
		String securityProfile = "";

		// convert the envCode to the index needed by the functions
		if (envCode != null) {
			// checkEnv gives the position of envCode in the user's environment array, or -1. The
			// profile is read at the same position, e.g. position 2 reads the third PROFILE_ID.
			int environ = checkEnv(envCode, ar);
			if (environ != -1) {
				securityProfile = ar.getStringItemDef(fieldPrefix + "PROFILE_ID", environ, "");
			}
		}

		// gnGtLgclDt
		jrs = callGnGtLgclDt(userId, sysMarketCode, envCode);
		// checkError throws when ERR_COUNTER is positive, so no user property is set after a
		// failed call.
		checkError(jrs);

		// gnGtLgclDt supplies the logical date that gnLoginChk is sent as RUN_DATE, so the two
		// calls must run in this order.
		String date = jrs.getStringDef(fieldPrefix + "DATE", "");

		// gnLoginChk
		jrs = callGnLoginChk(userId, date, sysMarketCode, envCode, password);
		checkError(jrs);

		// Get more basic fields from the result of the calls
		String workPosition = jrs.getStringDef(fieldPrefix + "WP_WORK_POSITION_CODE", "");
		String department = jrs.getStringDef(fieldPrefix + "FUNC_DEPARTMENT_CODE", "");
		String function = jrs.getStringDef(fieldPrefix + "FUNC_FUNCTION_CODE", "");

		// the properties object of the user does not exist
		if (user.getProperties() == null) {
			// Makes sure the user has a properties object before the setProperty calls below.
			UamsProperties prop = new UamsProperties();
			user.setProperties(prop);
		}

		user.setProperty("UserId", Integer.toString(userId));
		user.setProperty("UserName", userName);
		// EnvironmentCode is left untouched when no environment was given; the other properties
		// are set on every call.
		if (envCode != null)
			user.setProperty("EnvironmentCode", envCode);
		user.setProperty("MarketCode", sysMarketCode);
		user.setProperty("SecurityProfile", securityProfile);
		user.setProperty("WorkPosition", workPosition);
		user.setProperty("Department", department);
		user.setProperty("Function", function);
		user.setProperty("LogicalDate", date);
		// Stored as a Byte, unlike the String values around it.
		user.setProperty("TransactionMode", new Byte(SumAccessInfo.TRANSACTION_MODE));
		// Holds the same value as SecurityProfile, under a second key.
		user.setProperty("profileId", securityProfile);
	}

	/**
	 * the function checks if the environment is among the environments of the
	 * user
	 * 
	 * @param envCode : the environment to check.
	 */
	protected int checkEnv(String envCode, JoltRemoteService jrs) throws UamsException {
		String fieldPrefix = SumAccessInfo.getFieldPrefix();

		if (envCode == null)
			return -1;

		// When no entry matches, the loop leaves j equal to the count, and that is mapped to -1
		// below. An empty array also gives -1.
		int j = -1;
		int arrayIndex = jrs.getOccurrenceCount(fieldPrefix + "ENVARRAYENV_CODE");
		for (j = 0; j < arrayIndex; j++) {
			String code = jrs.getStringItemDef(fieldPrefix + "ENVARRAYENV_CODE", j, "");
			if (envCode.equals(code))
				break;
		}

		if (j >= arrayIndex)
			j = -1;

		return j;
	}

	/**
	 * the function calls the gnGtLgclDt tuxedo service
	 * 
	 * @param operatorId : the userID
	 * @param marketCode : the market code of the logged in user.
	 * @param envCode : the environment code of the logged in user.
	 */
	protected JoltRemoteService callGnGtLgclDt(int operatorId, String marketCode, String envCode) throws UamsException {
		String svcName = gtLgcDtName;
		String fieldPrefix = SumAccessInfo.getFieldPrefix();

		JoltRemoteService jrs = null;
		JoltSession jsSec = null;
		boolean acquired = false;

		// Acquire a Jolt connection and create a remote service
		try {
			jsSec = (JoltSession) jPoolSec.getIndividualResource();
			acquired = true;
		} catch (Exception ex) {
			// No session was obtained, so nothing is released; the finally below is not reached.
			String msg = UamsException.getNestedMessage("Failed to get Jolt session.", ex);
			throw new UamsOperationException(msg);
		}

		try {
			// The service name gets the suffix "00", e.g. gnGtLgclDt00.
			jrs = new JoltRemoteService(svcName.concat("00"), jsSec);
			jrs.addInt(fieldPrefix + "OPERATOR_ID", operatorId);
			jrs.addByte(fieldPrefix + "TRANSACTION_MODE", SumAccessInfo.TRANSACTION_MODE);
			if (marketCode != null) {
				jrs.addString(fieldPrefix + "MARKET_CODE", marketCode);
			}
			if (envCode != null) {
				jrs.addString(fieldPrefix + "ENV_CODE", envCode);
			}

			jrs.call(null);
			// Cleared only after a successful call, so releaseResource in finally gets true when
			// building or calling the service failed.
			acquired = false;
		} catch (Exception ex) {
			String msg = UamsException.getNestedMessage("Tuxedo service failed: " + svcName, ex);
			throw new UamsOperationException(msg);
		} finally {
			jPoolSec.releaseResource(jsSec, acquired);
		}

		// The caller reads reply fields from jrs after the session has been released in finally.
		return jrs;
	}

	/**
	 * the function calls the gnLoginChk tuxedo service
	 * 
	 * @param userId : the userID
	 * @param runDate : the date of the run.
	 * @param marketCode : the market code of the logged in user.
	 * @param envCode : the environment code of the logged in user.
	 */
	protected JoltRemoteService callGnLoginChk(int userId, String runDate, String marketCode, String envCode, String password) throws UamsException {
		String svcName = loginChkName;
		String fieldPrefix = SumAccessInfo.getFieldPrefix();

		JoltRemoteService jrs = null;
		JoltSession jsSec = null;
		boolean acquired = false;

		// Acquire a Jolt connection and create a remote service
		try {
			jsSec = (JoltSession) jPoolSec.getIndividualResource();
			acquired = true;
		} catch (Exception ex) {
			String msg = UamsException.getNestedMessage("Failed to get Jolt session.", ex);
			throw new UamsOperationException(msg);
		}

		try {
			jrs = new JoltRemoteService(svcName.concat("00"), jsSec);
			// OPERATOR_ID here is the fixed SUM_MANAGER_ID; the user's own id is sent as USERID.
			jrs.addInt(fieldPrefix + "OPERATOR_ID", SumAccessInfo.SUM_MANAGER_ID);
			jrs.addByte(fieldPrefix + "TRANSACTION_MODE", SumAccessInfo.TRANSACTION_MODE);
			jrs.addString(fieldPrefix + "RUN_DATE", runDate);
			if (marketCode != null) {
				jrs.addString(fieldPrefix + "MARKET_CODE", marketCode);
			}
			jrs.addInt(fieldPrefix + "USERID", userId);
			if (envCode != null) {
				jrs.addString(fieldPrefix + "ENV_CODE", envCode);
			}
			// Added whatever its value, whereas MARKET_CODE and ENV_CODE are skipped when null.
			jrs.addString(fieldPrefix + "PASSWORD", password);

			jrs.call(null);
			acquired = false;
		} catch (Exception ex) {
			String msg = UamsException.getNestedMessage("Tuxedo service failed: " + svcName, ex);
			throw new UamsOperationException(msg);
		} finally {
			jPoolSec.releaseResource(jsSec, acquired);
		}

		return jrs;
	}

	/**
	 * the function checks the result of the tuxedo returns
	 * 
	 * @param jrs : the result to check
	 */
	protected void checkError(JoltRemoteService jrs) throws UamsException {
		// Only a counter above zero is an error, and an absent counter counts as 0. The name is
		// read without the configured field prefix.
		if (jrs.getIntDef("ERR_COUNTER", 0) > 0) {
			throw new UamsOperationException("SumManagerImpl: unexpected error executing " + jrs.getName() + " service.");
		}
	}
}
