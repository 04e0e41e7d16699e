package mellano.uamsx.sum.log;

import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsx.sum.utils.SumConfig;
import mellano.uamsx.sum.utils.SumDebugLog;

/**
 * Writes the login and logout events of the SUM security callback to the SUM log (the log of
 * the maintenance activities on profiles), through the Tuxedo service of
 * <code>insrtlog.servicename</code> (default gnInsrtLog00). A failed write goes to the SUM debug log.
 */
public class SumMessageLog
{
    public static void logMessage(String clientHost, String user, String env, String message)
    {
        String prefix = SumConfig.getPrefix();
        String service = SumConfig.getString("insrtlog.servicename", "gnInsrtLog00");
        String applicationId = SumConfig.getString("appid", "UAMS");
        JoltDataSet dataSet = new JoltDataSet(service);
        dataSet.setCacheable(false);
        dataSet.addInt(prefix + "OPERATOR_ID", SumConfig.getOperatorId());
        dataSet.addByte(prefix + "TRANSACTION_MODE", SumConfig.getTransactionMode());
        dataSet.addString(prefix + "EFFECTED_USER_ID", user);
        dataSet.addString(prefix + "APPLICATION_ID", applicationId);
        dataSet.addString(prefix + "APPLICATION_NAME", applicationId);
        dataSet.addString(prefix + "COMPUTER_LOCATION", clientHost);
        dataSet.addString(prefix + "EFFECTED_ENVIRONMENT", env);
        dataSet.addString(prefix + "EFFECTED_PROFILE_ID", "****");
        dataSet.addString(prefix + "EVENT_DESCRIPTION", message);
        dataSet.addShort(prefix + "EVENT_SEVERITY", (short) SumConfig.getInt("event.severity", 2));
        dataSet.addByte(prefix + "DELETE_INDICATOR", SumConfig.getBoolean("delete.indicator", false) ? (byte) 'Y' : (byte) 'N');
        try
        {
            SumConfig.getJoltAccess().callService(service, dataSet);
        }
        catch (Exception e)
        {
            SumDebugLog.log(user, e);
        }
    }
}
