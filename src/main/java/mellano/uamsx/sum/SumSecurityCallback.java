package mellano.uamsx.sum;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.jolt.JoltAccessServiceImpl;
import mellano.uamsimpl.shared.utils.jolt.WlJoltAccessServiceImpl;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.cred.CredentialsCallback;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;
import mellano.uamsx.sum.cred.SumCredentialsCallback;
import mellano.uamsx.sum.log.SumMessageLog;
import mellano.uamsx.sum.utils.SumConfig;
import mellano.uamsx.sum.utils.SumDebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class SumSecurityCallback implements SecurityCallback
{
    // callback name
    public static final String m_name = "SUM";

    // configurable properties names
    public static final String PN_LOGIN_CAlLBACKS = "login.callbacks";
    public static final String PN_JOLT_ACCESS_CLASSNAME = "jolt.access.classname";
    public static final String PN_PASSWORD_CHANGE_CALLBACK = "password.change.callback";
    public static final String PN_PROPERTIES_FILE_NAME = "sum_config.properties";
    public static final String PN_MELLANO_SYSTEM_HOME = "mellano.system.home";

    // configurable properties default values
    public static final String DEFAULT_JOLT_ACCESS_CLASSNAME = JoltAccessServiceImpl.class.getName();
    public static final String WL_JOLT_ACCESS_CLASSNAME = WlJoltAccessServiceImpl.class.getName();

    public static final String[] DEFAULT_LOGIN_CAlLBACKS = {
            "mellano.uamsx.sum.login.steps.SumCryptoLoginCallback",
            "mellano.uamsx.sum.login.steps.SumAuthLoginCallback",
            "mellano.uamsx.sum.login.steps.SumEnvLoginCallback",
            "mellano.uamsx.sum.login.steps.SumProfileLoginCallback"
    };


    /**
     * array containing login callback steps objects
     */
    protected LoginCallback m_loginCallbacks[];

    /**
     * 
     * called to initialize the SecurityCallback with given 
     * configuration properties
     * 
     * This callback reads configuration parameters from two property
     * sets: 1) properties directly configured in UAMS Master Properties
     * 2) properties configured in the SUM config properties file.
     * SUM properties override UAMS properties with the same name.
     * @param name callback name
     * @param source callback configuration properties
     * @throws OperationException
     */
    public void init(String name, Properties source) throws OperationException
    {

        // get the SUM config properties and add them to the UAMS properties
        Map sumProperties = getSumConfigProperties();
        if (sumProperties != null)
            source.putAll(sumProperties);
        // now use the merged properties
        SumConfig.init(source, getSumJoltAccess(source));
        // instantiate the login callback steps classes
        String loginCbNames[] =
            SumConfig.getStringArray(
                PN_LOGIN_CAlLBACKS,
                DEFAULT_LOGIN_CAlLBACKS);
        m_loginCallbacks = new LoginCallback[loginCbNames.length];
        for (int i = 0; i < loginCbNames.length; i++)
            try
            {
                m_loginCallbacks[i] =
                    (LoginCallback) Class
                        .forName(loginCbNames[i])
                        .newInstance();
            }
            catch (Exception e)
            {
                throw new OperationException(
                    "Unable to instantiate SUM login callback step: "
                        + loginCbNames[i]);
            }

        // instantiate password change callback if activity supported
        // (16 is the change password activity bit)
        if (checkSupportedActivities(PASSWORD_CHANGE_ACTIVITIES))
        {
            String cpCbName =
                SumConfig.getString(
                    PN_PASSWORD_CHANGE_CALLBACK,
                    SumCredentialsCallback.class.getName());
            try
            {
                SumConfig.setPasswordCallback(
                    (CredentialsCallback) Class
                        .forName(cpCbName)
                        .newInstance());
            }
            catch (Exception e)
            {
                throw new OperationException(
                    "Unable to instantiate SUM password callback : "
                        + cpCbName);
            }
        }
        // initialize debug log
        SumDebugLog.init();
        if(sumProperties == null)
        {
            SumDebugLog.log("N/A", "SUM properties file doesn't exist or can not be read");
        }
        
    } // init

    /**
     * create Jolt access object
     * @param uamsProperties
     * @return JoltAccessService 
     */
    protected JoltAccessService getSumJoltAccess(Properties uamsProperties)
        throws OperationException
    {
        JoltAccessService joltAccess = null;
        String joltAccessClassName =
            (String) uamsProperties.get(PN_JOLT_ACCESS_CLASSNAME);
        if (joltAccessClassName == null)
            joltAccessClassName = DEFAULT_JOLT_ACCESS_CLASSNAME;
        joltAccessClassName = joltAccessClassName.trim();
        
        //use internal jolt pool impl
        if(joltAccessClassName.equals(DEFAULT_JOLT_ACCESS_CLASSNAME))
        {
            // create Jolt connections pool
            JoltConnectionPool joltPool = new JoltConnectionPool();
            joltPool.init(uamsProperties);
            try
            {
                joltPool.createConnections();
            }
            catch (UamsOperationException uamsX)
            {
                throw new OperationException(
                    "Unable to create connections to the Jolt pool");
            }
            joltAccess = new JoltAccessServiceImpl(joltPool);
       }
       //use native Weblogic provided pool
       else if (joltAccessClassName.equals(WL_JOLT_ACCESS_CLASSNAME)) 
       {
            String poolNameKey = "pool.name";
            String poolName = (String)uamsProperties.get(poolNameKey);
            if(poolName==null)
                throw new OperationException("WL Jolt Pool Name is not configured: " + poolNameKey);
            
            joltAccess =  new WlJoltAccessServiceImpl(poolName);
        }
        //use custom user provided implementation
        else
        {
            try
            {
                joltAccess = (JoltAccessService) Class
                        .forName(joltAccessClassName)
                        .newInstance();
            }
            catch (Exception e)
            {
                throw new OperationException(
                    "Unable to instantiate Jolt access class: "
                        + joltAccessClassName);
            }     
        }

        return joltAccess;
    }
    /**
     * gets the SUM configuration properties from the SUM properties file
     * @return a Map containing the SUM configuration properties
     * @throws OperationException
     */
    protected Map getSumConfigProperties() throws OperationException
    {
        Properties sumConfigProperties = new Properties();
        // open properties file
        File propertiesFile = null;
        String mellanoSystemHome = System.getProperty(PN_MELLANO_SYSTEM_HOME);
        if(mellanoSystemHome != null)
        {
            propertiesFile = new File(mellanoSystemHome, PN_PROPERTIES_FILE_NAME);
        }
        else
        {
            propertiesFile = new File(PN_PROPERTIES_FILE_NAME);
            
        }
        if (propertiesFile.exists() && propertiesFile.canRead())
            try
            {
                // read the properties
                FileInputStream propertiesIn = new FileInputStream(propertiesFile);
                try
                {
                    sumConfigProperties.load(propertiesIn);
                }
                finally
                {
                    propertiesIn.close();
                }
            }
            catch (IOException e)
            {
                throw new OperationException(
                    "Failed to read SUM properties file: " + e.getMessage());
            }
        else
            // we should not fail here, just notify the caller that there are 
            // no SUM configuration properties. That is, if SUM also reads 
            // configuration from the UAMS properties.
            sumConfigProperties = null;
        return sumConfigProperties;
    } // getSumConfigProperties

    public void terminate() throws OperationException
    {
        SumConfig.terminate();
        SumDebugLog.terminate();
    } //terminate

    public boolean checkSupportedActivities(long activities)
    {
        long sumActivities = SumConfig.getActivities();

        //get bits which set in activities, but not set in sumActivities.
        activities &= (~sumActivities);

        return (activities == 0) ? true : false;
    }

    public String bind(String authToken, String appSessId)
        throws SessionValidationException, OperationException
    {
        return null;
    }

    public Object getSessionObject(String appSessId)
        throws SessionValidationException, OperationException
    {
        return null;
    }

    public String getUserName(String token)
        throws SessionValidationException, OperationException
    {
        return null;
    }

    public boolean isTokenValid(String token) throws OperationException
    {
        return true;
    }

    /**
     * login callback.
     * 
     * This callback executes a series of login steps configured in the
     * 'Login steps' array when SUM is initialized. Each step represents
     * a login callback implementation.
     * See documentation on LoginCallback interface for more details
     * 
     * */
    public SecurityLoginResponse login(
        SecurityLoginContext slc,
        SecurityLoginInputData sli)
        throws ActivityNotSupportedException
    {
        SecurityLoginResponse retResponse = new SecurityLoginResponse(slc);
        // the login data that the SUM log reports, and the user profile that the steps fill
        if (sli.getUsername() != null)
            slc.getProperties().put("login.username", sli.getUsername());
        if (sli.getProperty("client.host") != null)
            slc.getProperties().put("client.host", sli.getProperty("client.host"));
        if (slc.getUserProfile() == null)
            slc.setUserProfile(new Hashtable());
        String userName = (String) slc.getProperties().get("login.username");
        for (int i = 0; i < m_loginCallbacks.length; i++)
        {
            retResponse = m_loginCallbacks[i].login(slc, sli);
            // status 1 means the step passed
            if (retResponse.getLoginContext().getStatus()
                != SecurityLoginContext.COMPLETE)
            {
                writeSumLog(
                    slc.getProperties(),
                    null,
                    "Login for user <" + userName + "> FAILED");
                //not passed ==> break
                return retResponse;
            }
        }
        //all login steps passed => login completed successfully
        writeSumLog(
            slc.getProperties(),
            null,
            "Login for user <" + userName + "> COMPLETE");

        return retResponse;

    } //login

    /**
     * writes a piece of info to the SUM access log 
     * @param props map which contains login data.
     *        will be used only if it is not null
     * @param sessionTocken a batch id of this login session
     *        will be used only if props is null
     * @param message a message to the log
     */
    protected void writeSumLog(Map props, String sessionTocken, String message)
    {
        // check if log is required.
        if (!SumConfig.writeSumLog())
            return;

        String clientHost = "";
        String userShortName = "";
        String env = "";
        if (props != null)
        {
            clientHost = (String) props.get("client.host");
            userShortName = (String) props.get("login.username"); // passage user
            env = (String) props.get("sum.login.env");
            if (env == null)
            {
                env = " ";
            }
            // in case when standard login failed we do not have "user"; therefore
            // login_username is the only that available to us
        }
        else
            userShortName = sessionTocken;
        SumMessageLog.logMessage(clientHost, userShortName, env, message);

    }

    public boolean logout(String token) throws ActivityNotSupportedException
    {
        // Assumption: all logout operations should return true only if the 
        //             logout operation performed was successful.
        
        boolean logoutType = true;

        for (int i = 0; i < m_loginCallbacks.length; i++)
        {
            logoutType = m_loginCallbacks[i].logout(token);
            if (!logoutType)
            {
                writeSumLog(
                    null,
                    token,
                    "Logout for SUM session <" + token + "> FAILED");
                //not completed ==> no use to continue to next steps
                return logoutType;
            }
        }
        //all login steps completed successfully
        writeSumLog(
            null,
            token,
            "Logout for SUM session <" + token + "> COMPLETE");

        return logoutType;
    }

    public AuthorizationResult getAuthzDecision(
        String token,
        String operationName,
        Map props)
        throws
            SessionValidationException,
            ActivityNotSupportedException,
            OperationException
    {
        throw new ActivityNotSupportedException(
            "SUM Security callback does not support authorization activity");
    }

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
        SumConfig.getPasswordCallback().changePassword(
            token,
            userName,
            prevPassword,
            newPassword);
    }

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
        return SumConfig.getPasswordCallback().validatePassword(
            token,
            userName,
            oldPassword,
            newPassword);
    }

    public Map getUserProfile(String token)
        throws SessionValidationException,
            ActivityNotSupportedException,
            OperationException
    {
        throw new ActivityNotSupportedException(
            "SUM Security callback does not support profile activity");
    }

    public void refreshSession(String token)
        throws SessionValidationException,
            ActivityNotSupportedException,
            OperationException
    {
    	// currently no implementation for this method
    }
    

}
