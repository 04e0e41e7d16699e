/*
 * Builds a login password from a line number that a Tuxedo service returns through Jolt, and
 * stores it in the context properties under "sum.user.password". login calls getLineNo, which
 * reads the field prefix, operator id, transaction mode and service name from SumConfig, so
 * SumConfig.init must have run first. Any service failure is logged and ends the login with
 * FAILURE status.
 */
package mellano.uamsx.sum.login.steps;

import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.sum.utils.SumConfig;
import mellano.uamsx.sum.utils.SumDebugLog;

public class SumSetCrmLoginCallback implements LoginCallback {

    public static final String PASSWORD_PREFIX =
      "CRM=Y@@Line=";

    public SumSetCrmLoginCallback() {}

    /**
     * Stores the CRM password (prefix plus the user's line number) in the context properties
     */
    public SecurityLoginResponse login(SecurityLoginContext context,
                                       SecurityLoginInputData data) throws
      ActivityNotSupportedException {

      String username = data.getUsername();

      try {

        int lineno = getLineNo(username);
        // Stored as a char array, so line number 42 gives "CRM=Y@@Line=42".
        context.getProperties().put("sum.user.password",
                                    (PASSWORD_PREFIX + lineno).toCharArray());

      }
      catch (OperationException oe) {
        SumDebugLog.log(username, oe);
        // The status is set first so the failure response carries it along with the exception.
        context.setStatus(SecurityLoginContext.FAILURE);
        return new SecurityLoginResponse(context, oe);
      }

      context.setStatus(SecurityLoginContext.COMPLETE);
      return new SecurityLoginResponse(context);
    }

    public boolean logout(String userName) throws
      ActivityNotSupportedException {
      // Logout has nothing to undo and returns true.
      return true;
    }

		protected int getLineNo(String username) throws OperationException {

			JoltDataSet outDs = new JoltDataSet(username);
			String servicename = SumConfig.getString("setcrmuser.servicename",
				"seSetCrmUser00");
			int lineNo = 0;
			String fieldPrefix = SumConfig.getPrefix();

			try {
				// SumConfig falls back to operator id 8267 and transaction mode 79 when they are
				// unset.
				outDs.addInt(fieldPrefix + "OPERATOR_ID", SumConfig.getOperatorId());
				outDs.addByte(fieldPrefix + "TRANSACTION_MODE", SumConfig.getTransactionMode());
				outDs.addString(fieldPrefix + "SC2C_USER_ID", username);

				JoltResult inDs = SumConfig.getJoltAccess().callService(
					servicename, outDs);
				lineNo = inDs.getIntDef(fieldPrefix + "SC2C_LINENO", 0);
				return lineNo;
			}
			catch (Exception te) {
				OperationException oe = new OperationException(
					"SUM Tuxedo service " +servicename + " thrown an exception: " +te.getClass().getName() + " : " + te.getMessage());
				SumDebugLog.log(username,te);
				throw oe;
			}

		}
}
