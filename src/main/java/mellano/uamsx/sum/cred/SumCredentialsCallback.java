/*
 * Changes and checks SUM passwords by calling Tuxedo services through the Jolt access object held
 * in SumConfig. validatePassword encrypts the old password and runs getSumUser, which makes a
 * system-date call whose SYSTEM_DATE feeds a user-verification call; it accepts only when both
 * validity flags read 'Y'. changePassword hands the new password to setNewCred, which encrypts it,
 * sends it to the change-password service and turns the reply's indicator bytes into exceptions.
 * Every request names its fields with SumConfig's prefix and carries the configured operator id
 * and transaction mode. Any failure while building or sending a request is written to the debug
 * log and rethrown as OperationException.
 */
package mellano.uamsx.sum.cred;

import mellano.seccry.jni.SecCryptExc;
import mellano.seccry.jni.SecCryptUtl;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.cred.CredentialsCallback;
import mellano.uamsx.external.sess.SessionValidationException;
import mellano.uamsx.sum.utils.SumConfig;
import mellano.uamsx.sum.utils.SumDebugLog;

/**
 * This class provides functionality for SUM password change and validation.
 * Configurable parameters:
 *  1. chgpass.servicename: name of the service to use for password change.
 *        default value: seChgPass00.
 *  2. gtsystdt.servicename: name of the service to use for getting the system date.
 *        default value: seGtSystDt00.
 *  3. cryp.flag: indicates if the password is encrypted before being sent to SUM. 
 *        default: Y (encryption activated).
 *  4. useid: indicates if the user is identified by a numeric user id (Y)
 *        or by the user short name (N). Default: Y.      
 *  5. veruser.servicename: name of the service used to validate user credentials.
 *        default: seVerUser00.
 *  6. use.pagination: determine if SUM's works wil pagination.
 *        default: Y.
 */
public class SumCredentialsCallback implements CredentialsCallback
{
    
    /**
     * Configuration key that getSumUser reads to decide whether the verification request carries
     * paging fields.
     */
    public static final String PN_USE_PAGINATION = "use.pagination";
    /**
     * set the overall number of records to be paged
     */
    protected int PAGE_SIZE = 50;
    /**
     * Fallback for use.pagination when the configuration does not set it; with true, paging fields
     * are sent unless the key turns them off.
     */
    protected boolean DEFAULT_PAGINATION = true;
    public SumCredentialsCallback()
    {
    }

    /**
     * Replaces the user's password with newPassword through setNewCred. SUM's verdict arrives only
     * as exceptions, so a normal return means the change was accepted.
     */
    public void changePassword(
        String token,
        String userName,
        char prevPassword[],
        char newPassword[])
        throws
            SessionValidationException,
            SecurityViolationException,
            IllegalArgumentException,
            ActivityNotSupportedException,
            OperationException
    {
        try
        {
            // The plain new password is passed on because setNewCred applies crypt itself;
            // encrypting here as well would encrypt it twice.
            setNewCred(new String(newPassword), userName);
        }
        catch (OperationException e)
        {
            throw e;
        }
    }//eo changePassword

    /**
     * Answers true only when SUM accepts both the user and the encrypted old password, and false
     * when either indicator is not 'Y'. Service errors are thrown rather than turned into false.
     */
    public boolean validatePassword(
        String token,
        String userName,
        char oldPassword[],
        char newPassword[])
        throws
            SessionValidationException,
            SecurityViolationException,
            ActivityNotSupportedException,
            OperationException
    {
        JoltResult res = null;
        try
        {
            // The old password goes through crypt first because getSumUser sends the password as
            // given in USERPASSWORD, so it must be in the form SUM stores.
            res = getSumUser(crypt(new String(oldPassword), userName), userName);
        }
        catch (OperationException e)
        {
            SumDebugLog.log(userName, e);
            throw e;
        }
        String prefix = SumConfig.getPrefix();
        // Missing indicator fields default to a space, so a reply without them fails the 'Y'
        // checks below and the password is reported invalid instead of accepted.
        byte b = res.getByteDef(prefix + "USERVALIDIND", (byte) ' ');
        byte b1 = res.getByteDef(prefix + "PASSVALIDIND", (byte) ' ');
        if (b != (byte) 'Y')
        {
            SumDebugLog.log(userName, "User is not valid");
            return false;
        }
        if (b1 != (byte) 'Y')
        {
            SumDebugLog.log(userName, "Password is not valid");
            return false;
        }
        return true;
    }//eo validatePassword

    /**
     * This method executes Tuxedo service that checks the correctness of a 
     * password and user name.
     * @param password the user's password
     * @param userName the user id or user short name
     * @return JoltResult
     * @throws OperationException
     */
    protected JoltResult getSumUser(String password, String userName)
        throws OperationException
    {
        String runDate = null;
        JoltAccessService sumAccess = null;
        JoltResult res = null;
        String serviceName =
            SumConfig.getString(
                "gtsystdt.servicename",
                "seGtSystDt00");
        //first verify that system date is fine
        JoltDataSet ds = new JoltDataSet(serviceName);
        String prefix = SumConfig.getPrefix();
        try
        {
            // Both service calls send the same operator id and transaction mode from SumConfig,
            // each under its prefixed field name.
            ds.addInt(prefix + "OPERATOR_ID", SumConfig.getOperatorId());
            ds.addByte(prefix + "TRANSACTION_MODE", SumConfig.getTransactionMode());
            sumAccess = SumConfig.getJoltAccess();
            res = sumAccess.callService(serviceName, ds);
        }
        catch (Exception e)
        {
            // Any exception from filling the data set or making the call is wrapped with its class
            // name and message. A failure here stops the method before user verification runs.
            OperationException o =
                new OperationException(
                    "SUM Tuxedo service "
                        + serviceName
                        + " thrown an exception: "
                        + e.getClass().getName()
                        + " : "
                        + e.getMessage());
            SumDebugLog.log(userName, e);
            throw o;
        }
        // The SUM system date becomes RUN_DATE in the verification request; if the reply lacks
        // SYSTEM_DATE, an empty string is sent.
        runDate = res.getStringDef(prefix + "SYSTEM_DATE", "");
        // now check the user validity
        String user = userName + password;
        ds = new JoltDataSet(user);
        serviceName =
            SumConfig.getString(
                "veruser.servicename",
                "seVerUser00");
        try
        {
            ds.addInt(prefix + "OPERATOR_ID", SumConfig.getOperatorId());
            ds.addByte(prefix + "TRANSACTION_MODE", SumConfig.getTransactionMode());

            ds.addString(prefix + "RUN_DATE", runDate);
            Byte useIdFlag = null;
            // useid decides how the user is identified: on, which is the default, sends a numeric
            // USERID, and off sends USER_SHORT_NAME.
            if (SumConfig.getBoolean("useid", true))
            {
                useIdFlag = new Byte((byte) 'Y');
            }
            else
            {
                useIdFlag = new Byte((byte) 'N');
            }
            ds.addByte(prefix + "USEID", useIdFlag);
            ds.addString(prefix + "USERPASSWORD", password);
            if (useIdFlag.byteValue() == (byte) 'Y')
            {
                // With useid on, a non-numeric name such as jsmith makes parseInt throw
                // NumberFormatException. The catch below wraps it as an OperationException that
                // names the service.
                int userID = Integer.parseInt(userName);
                ds.addInt(prefix + "USERID", userID);
            }
            else
            {
                ds.addString(prefix + "USER_SHORT_NAME", userName);
            }
            boolean usePagination = 
                SumConfig.getBoolean(PN_USE_PAGINATION, DEFAULT_PAGINATION);
            if(usePagination)
            {
                // Only the first page is requested, page 0 with PAGE_SIZE records (50 by default);
                // these two field names take no prefix.
                int page = 0;
                int pageSize = PAGE_SIZE;
                ds.addInt("PAGE", page);
                ds.addInt("PAGESIZE", pageSize);    
            }
            // The verification reply is returned without checks; callers such as validatePassword
            // read its indicator bytes.
            res = SumConfig.getJoltAccess().callService(serviceName, ds);
        }
        catch (Exception e)
        {
            OperationException o =
                new OperationException(
                    "SUM Tuxedo service "
                        + serviceName
                        + " thrown an exception: "
                        + e.getClass().getName()
                        + " : "
                        + e.getMessage());
            SumDebugLog.log(userName, e);
            throw o;
        }
        return res;
    }//eo getSumUser

    /**
     * The password as SUM keeps it: encrypted when cryp.flag is on (the default).
     */
    protected String crypt(String password, String userName) throws OperationException
    {
        // With cryp.flag off, the password is returned unchanged, so SUM receives and compares
        // plain text.
        if (!SumConfig.getBoolean("cryp.flag", true))
            return password;
        try
        {
            return SecCryptUtl.JSec3DesCryptApi(password);
        }
        catch (SecCryptExc e)
        {
            SumDebugLog.log(userName, e);
            // An encryption failure is logged and raised as OperationException, which every caller
            // already declares, instead of the library's SecCryptExc.
            throw new OperationException(
                "SUM password encryption failed: " + e.getMessage());
        }
    }

    /**
     * Sends the encrypted new password to the change-password service and returns normally only
     * when the reply shows neither a failure nor a reused password.
     */
    protected void setNewCred(String password, String userName) 
        throws OperationException
    {
        String serviceName = null;
        JoltAccessService access = null;
        JoltResult res = null;
        serviceName =
            SumConfig.getString(
                "chgpass.servicename",
                "seChgPass00");
        JoltDataSet dataSet = new JoltDataSet(serviceName);
        //prevent caching of credentials on the jolt server
        dataSet.setCacheable(false);
        String prefix = SumConfig.getPrefix();
        try
        {

            dataSet.addInt(prefix + "OPERATOR_ID", SumConfig.getOperatorId());
            dataSet.addByte(prefix + "TRANSACTION_MODE", SumConfig.getTransactionMode());
            Byte useIdFlag = null;
            if (SumConfig.getBoolean("useid", true))
            {
                useIdFlag = new Byte((byte) 'Y');
            }
            else
            {
                useIdFlag = new Byte((byte) 'N');
            }
            dataSet.addByte(prefix + "USEID", useIdFlag);

            // crypt runs inside the try, so its OperationException is caught below and wrapped
            // again with the service name.
            dataSet.addString(prefix + "USERPASSWORD", crypt(password, userName));

            if (useIdFlag.byteValue() == (byte) 'Y')
            {
                int userID = Integer.parseInt(userName);
                dataSet.addInt(prefix + "USERID", userID);
            }
            else
            {
                dataSet.addString(prefix + "USER_SHORT_NAME", userName);
            }
            access = SumConfig.getJoltAccess();
            res = access.callService(serviceName, dataSet);
        }
        catch (Exception e)
        {
            OperationException o =
                new OperationException(
                    "SUM Tuxedo service "
                        + serviceName
                        + " thrown an exception: "
                        + e.getClass().getName()
                        + " : "
                        + e.getMessage());
            SumDebugLog.log(userName, e);
            throw o;
        }
        // Indicator bytes default to 'Y', so a reply without PASSSUCCIND is not treated as failed;
        // only an explicit 'N' enters the failure branch.
        if (res.getByteDef(prefix + "PASSSUCCIND", (byte) 'Y')
            == (byte) 'N')
        {
            String errmsg = res.getStringDef(prefix + "ERRMSG", "");
            // Inside a failure, an absent reuse, rule or period indicator counts as 'Y', and the
            // service's ERRMSG is reported. Only when all three are present and none is 'Y' is the
            // error reported as unknown.
            if ((res.getByteDef(prefix + "PASSEXSTIND", (byte) 'Y')
                == (byte) 'Y')
                || (res.getByteDef(prefix + "PASSRULEIND", (byte) 'Y')
                    == (byte) 'Y')
                || (res.getByteDef(prefix + "PASSPERIODIND", (byte) 'Y')
                    == (byte) 'Y'))
            {
                String msg = "The change password is failed: " + errmsg;
                OperationException oe = new OperationException(msg);
                SumDebugLog.log(userName, oe);
                throw oe;
            }
            else
            { // unknown error happend
                OperationException oe =
                    new OperationException("Uknown error from CngPass Service");
                SumDebugLog.log(userName, oe);
                throw oe;
            }
        }
        else
        {
            // A reply that is not flagged as failed is still rejected when PASSEXSTIND reads 'Y',
            // with a message saying the new password was used before.
            if (res.getByteDef(prefix + "PASSEXSTIND", (byte) 'Y')
                == (byte) 'Y')
            {
                String msg =
                    "New credentials for user "
                        + userName
                        + " were in use before.";
                OperationException oe = new OperationException(msg);
                SumDebugLog.log(userName, oe);
                throw oe;
            }
        }
    }

}
