/*
 * Checks that a logical-environment object is named after the environment it refers to, and
 * returns the object unchanged when it is. init must run first: it reads the helper service name
 * from the configuration and looks the service up. verify then uses that helper to split both
 * names into namespace and object name. The object must sit in the environment's namespace, and
 * its object name must be LENV_PREFIX plus the environment's object name; for an environment whose
 * object name is Prod, only LE_Prod passes.
 */
package mellano.uamsx.acm.server.storage.policy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsx.acm.shared.obj.ACMConstants;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

/**
 * checks that all the elements of acm logical environment  
 * are valid.
 */
public class ACMLenvPolicyImpl implements InitializableObjectPolicy
{
    public static final String PN_OBJECT_NAME_HELPER = "object.name.helper";
    /**
     * Stays null until init succeeds, and verify calls through it without a check.
     */
    protected UamsObjectNameHelper helper = null;

    public void init(UamsModuleManagmentContext mgmtCntx,
            UamsConfigProperties configProps) throws UamsOperationException
    {
        //look up the configured object name helper service
        String helperName = configProps.getString(PN_OBJECT_NAME_HELPER, null);
        // A missing setting and a lookup that returns null both end init with a configuration
        // error, so helper is set whenever init returns normally.
        if (helperName == null)
        {
            throw new UamsConfigurationException("Service "
                    + PN_OBJECT_NAME_HELPER + " was not configured.");
        }
        helper = (UamsObjectNameHelper) mgmtCntx.lookup(helperName);
        if (helper == null)
        {
            throw new UamsConfigurationException("Service " + helperName
                    + " was not found.");
        }
    }

    public int getPolicyEvents()
    {
        // verify does not read its event argument, so every event selected by this value gets the
        // same checks.
        return 6;
    }

    public UamsObject verify(Object execCntx, UamsObject tObj, UamsObject cObj,
            int event) throws UamsVerificationException, UamsOperationException
    {
        if (!(tObj instanceof ACMLogicEnvironment))
        {
            throw new UamsOperationException(
                    "Illegal object type " + tObj.getClass().getName() + 
                    " for ACM LEnv Object Policy");
        }

        ACMLogicEnvironment vObj = (ACMLogicEnvironment) tObj;

        // check ACMLEnv name fields consistency
        String envNameFilter = vObj.getEnvironment();
        if (envNameFilter == null)
        {
            throw new UamsVerificationException(
                    "Illegal environement for ACMLogicEnvironment "
                            + vObj.getName());
        }

        String envNamespace = helper.getObjectNamespace(envNameFilter);
        String objNamespace = helper.getObjectNamespace(vObj.getName());
        // Namespaces are compared first, so a name in another namespace fails here even when its
        // object name would match.
        if (!envNamespace.equals(objNamespace))
        {
            throw new UamsVerificationException(
                    "Illegal ACMLogicEnvironment name : " + vObj.getName());
        }

        String envName = helper.getObjectName(envNameFilter);
        String objName = helper.getObjectName(vObj.getName());
       
        String envFilterSignature = 
            ACMConstants.LENV_PREFIX.concat(envName);
        // The comparison is exact and case-sensitive: for environment object name Prod, both
        // le_Prod and LE_Prod2 are rejected.
        if (!objName.equals(envFilterSignature))
        {
            throw new UamsVerificationException(
                    "Illegal ACMLogicEnvironment name : " + vObj.getName());
        }

        return tObj;
    }

}
