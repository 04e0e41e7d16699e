/*
 * Non-interactive counterpart that extends the inherited quiet collector: it adds a configured
 * application id under "appId" to the login indata and answers an environment-selection response
 * from configuration instead of asking a user. init reads both the application id and the
 * environment property, and the inner collector uses them through the enclosing module. When a
 * response arrives it must carry EnvironmentAdditionalData; the parent then gets the first chance
 * to answer, and only if it returns null is the configured environment checked against the offered
 * list and sent back.
 */
package mellano.uamsx.acm.client.login.interactive;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;

import java.util.Hashtable;

public class QuietACMDataCollectorModule
    extends
      mellano.uamsimpl.client.login.interactive.QuietDataCollectorModule
{
    /**
     * Property name for the environment.
     */
    public static final String PN_ENVIRONMENT = "environment";
    /**
     * Property name for the application Id.
     * 
     */
    public static final String PN_APPLICATION_ID = "application.id";

    /**
     * The application Id
     */
    protected String applicationId = null;
    
    /**
     * The configured environment from the properties file 
     */
    protected String m_env = null;

    public void init(UamsModuleManagmentContext uamsModuleManagmentContext,
                     UamsConfigProperties configProperties)
        throws UamsOperationException
    {
        super.init(uamsModuleManagmentContext, configProperties);
        applicationId = configProperties.getString(PN_APPLICATION_ID, null);
        // Passed along to getProperty when the environment is looked up during a login.
        m_env = configProperties.getString(PN_ENVIRONMENT, null);
    }

    /**
     * Create a quiet collector.
     */
    protected UamsService createService()
    {
        return new QuietACMDataCollector();
    }

    protected class QuietACMDataCollector
        extends
        mellano.uamsimpl.client.login.interactive.QuietDataCollectorModule.QuietCollector
    {
        protected QuietACMDataCollector()
        {
            super();
        }

        protected boolean checkKnownResponseTypes(UamsLoginSPResponse previousResponse)
        {
            // The parent's check is not consulted, so only environment responses are accepted and
            // any other response type makes collectLoginData(response) throw before the parent is
            // called.
            return previousResponse.getInteractionData() instanceof EnvironmentAdditionalData ;
        }
        
        /**
         * Collect the initial login data, adding the configured application id
         */
        public UamsLoginInputData collectLoginData()
            throws UamsOperationException
        {
            UamsLoginInputData loginInputData = super.collectLoginData();
            if(applicationId == null) {
                return loginInputData;
            }
            // The existing table is filled when present, else a new one is made; either way a new
            // LoginInputData is built around it, copying the other fields.
            Hashtable indata = loginInputData.getIndata();
            if(indata == null) {
                indata = new Hashtable();
            }

            indata.put("appId", applicationId);
            loginInputData = new LoginInputData(loginInputData.getName(),
                                                loginInputData.getCredential(),
                                                loginInputData.getTarget(), loginInputData
                                                    .getRequestedFlags(),
                                                loginInputData.getClientHost(),
                                                loginInputData.getAccessPointHost(), indata);

            return loginInputData;
        }

        /**
         * Collect data based on a previous login attempt
         */
        public UamsLoginInputData collectLoginData(UamsLoginSPResponse response)
            throws UamsOperationException
        {
            if(!checkKnownResponseTypes(response)) {
                throw new UamsOperationException("Unknown LoginSP response type");
            }
            // Runs only after the type check, so the parent only sees environment responses.
            UamsLoginInputData loginInputData = super.collectLoginData(response);
            if(loginInputData != null) {
                if(applicationId == null) {
                    return loginInputData;
                }
                Hashtable indata = loginInputData.getIndata();
                // If the parent's data has no indata table, it is returned without the application
                // id.
                if(indata != null) {
                    indata.put("appId", applicationId);
                }
                return loginInputData;
            }
            
            Object interactionData = response.getInteractionData();
            // The cast cannot fail because the check at 245 admits only
            // EnvironmentAdditionalData.
            String[] envs = (((EnvironmentAdditionalData)interactionData).getEnvironments());
            //interacting
            String selectedEnv;
            try {
                // Asks the inherited getProperty for the environment property with m_env passed
                // along; its not-found error is rewrapped as UamsOperationException.
                selectedEnv = getEnvironment();
            }
            catch(UamsNotFoundException e1) {
                throw new UamsOperationException(UamsException.getNestedMessage(null, e1));
            }
            
            //find the configured environment 
            boolean notFound = true;
            // Linear scan that stops at the first match: for offered {"dev","prod"} and "prod",
            // i=0 leaves notFound true, i=1 sets it false and the loop ends. An empty list or no
            // match leaves it true.
            for(int i = 0; i < envs.length && notFound; i++) {
                notFound = !selectedEnv.equals(envs[i]);
            }
            if(notFound) {
                // A configured environment the server did not offer is rejected instead of being
                // sent.
                throw new UamsOperationException("Illegal configured environment " + selectedEnv);
            }
                
            Hashtable inDataHashRet = new Hashtable(1);
            inDataHashRet.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedEnv);
            // Same shape as the interactive answer: only the selected environment in indata under
            // SELECTED_USER_ENV_KEY, identity fields null, flags 0, localHost for both hosts.
            return (UamsLoginInputData)new LoginInputData(null, // userName
                                                          null, // credentials
                                                          null, // token
                                                          0, // requestedFlags
                                                          localHost, // clientHost
                                                          localHost, // accessPointHost
                                                          inDataHashRet);
        }
        
        private String getEnvironment() throws UamsNotFoundException {
        	return getProperty(PN_ENVIRONMENT, m_env);
        }
    }

}
