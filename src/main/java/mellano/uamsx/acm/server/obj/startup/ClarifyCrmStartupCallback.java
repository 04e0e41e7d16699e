package mellano.uamsx.acm.server.obj.startup;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

/**
 * Implementation of UamsStartupCallback performing initial UAMS DB
 * prefill
 * <p>Configuration properties:
 * <li><b>delete.first</b> optional configuration parameter of boolean type, with
 * 'false' default value; instructs to delete all objects first and only then
 * insert, this is for the DB refresh mode
 */
public class ClarifyCrmStartupCallback implements UamsStartupCallback 
{
    /** CRM namespace name */
    public static final String CLARIFY_NS  = "ClarifyCRM";
    /** Environment name */
    public static final String CLARIFY_ENV = "Env_" + CLARIFY_NS;
    /** Logic environment name for SecAdmin role */
    public static final String CLARIFY_LE  = "LE_" + CLARIFY_ENV;
    /** Security admin username */
    public static final String CLARIFY_USERNAME = "sa";
    /** Security admin password */
    public static final String CLARIFY_USERPWD  = "CHANGE_ME";
    /**
     * This optional configuration parameter of boolean type, with
     * 'false' default value, instructs to delete all objects first
     * and only then insert, this is for the DB refresh mode
     */
    public static final String PN_DELETE_FIRST = "delete.first";
    
    /** Caller object */
    protected Object caller = null;
    
    /** Creates a new instance of ClarifyCrmStartupCallback */
    public ClarifyCrmStartupCallback() {}
    
    /**
     * @see mellano.uamsimpl.shared.startup.UamsStartupCallback#onStartup(mellano.uams.UamsProperties, mellano.uams.module.UamsConfigProperties)
     */
    public void onStartup(UamsProperties uamsCtx, UamsConfigProperties props)
    	throws UamsOperationException, UamsSecurityException
    {
        // get the data manager
        UamsDataManager udm = (UamsDataManager)uamsCtx.get("UamsDataManager");
        // get the Name helper
        UamsObjectNameHelper namehelper =
            (UamsObjectNameHelper)uamsCtx.get("UamsObjectNameHelper");
        // get the delete prefilter flags
        boolean deleteFirst = props.getBoolean(PN_DELETE_FIRST,false);
        
        // Both come from the startup context under fixed keys; either one missing aborts before
        // anything is written.
        if ( udm == null || namehelper == null )
        {
            throw new UamsOperationException("ClarifyCrmStartupCallback error: "
            	+"failed to obtain UAMS Data Manager or Name Helper");
        }
        
        // Objects are written in reference order: namespace, environment, the logic environment
        // that names the environment, then the user whose role names the logic environment. Any
        // UamsException ends the prefill, and objects already written stay.
        try
        {
            // get the type IDs from the data manager
            int tidNS = udm.getTypeId(UamsNamespace.class.getName());
            int tidUser = udm.getTypeId(UamsUser.class.getName());
            int tidLE = udm.getTypeId(ACMLogicEnvironment.class.getName());
            int tidEnv = udm.getTypeId(ACMEnvironment.class.getName());
            
            // create a new namespace object
            UamsNamespace ns = (UamsNamespace)udm.newObject( caller, CLARIFY_NS, tidNS);
            ns.setProperty("DisplayableName", CLARIFY_NS);
            ns.setProperty("description", CLARIFY_NS);
            // refresh mode: delete
            if ( deleteFirst )
            {
                try
                {
                    // A missing object is ignored here; any other removal failure aborts the
                    // whole prefill.
                    udm.removeObject(caller, ns.getName(), tidNS);
                }
                catch(UamsNotFoundException err) { /* must ignore */ }
            }
            // Ignoring duplicates lets the callback run again without delete.first and not fail on
            // objects already present.
            try
            {
            // add the namespace
                udm.addObject(caller, ns, tidNS);
            }
            catch(UamsDuplicationException err) { /* must ignore */ }

            // create environment object and populate its properties
            ACMEnvironment env = (ACMEnvironment)udm.newObject( caller, CLARIFY_ENV, tidEnv);
            // create the logical environment object and populate its properties
            ACMLogicEnvironment le = (ACMLogicEnvironment)udm.newObject( caller, CLARIFY_LE, tidLE);
            // The logic environment refers to its environment by name.
            le.setEnvironment(env.getName());
            // The business entity is the namespace the name helper derives from the logic
            // environment's name.
            le.setBusinessEntity(namehelper.getObjectNamespace(le.getName()));

            // refresh mode: delete
            if ( deleteFirst )
            {
                try
                {
                    udm.removeObject(caller, env.getName(), tidEnv);
                }
                catch(UamsNotFoundException err) { /* must ignore */ }
            }
            try
            {
                // add the environment
                udm.addObject(caller, env, tidEnv);
            }
            catch(UamsDuplicationException err) { /* must ignore */ }

            // refresh mode: delete
            if ( deleteFirst )
            {
                try
                {
                    udm.removeObject(caller, le.getName(), tidLE);
                }
                catch(UamsNotFoundException err) { /* must ignore */ }
            }
            try
            {
                // add the logical environment
                udm.addObject(caller, le, tidLE);
            }
            catch(UamsDuplicationException err) { /* must ignore */ }

            //      create user object and populate its properties
            String sauname = namehelper.toCanonicalForm(CLARIFY_NS, CLARIFY_USERNAME);
            // The user name is the canonical form of the admin username within the CRM namespace.
            UamsUser sa = (UamsUser)udm.newObject( caller, sauname, tidUser);
            sa.setCredentials(new UamsPasswordCredential(CLARIFY_USERPWD));
            // The role joins logic environment and role with "&", giving
            // "LE_Env_ClarifyCRM&SecAdmin".
            sa.addRole( CLARIFY_LE + "&SecAdmin" );
            sa.setProperty("FullName", "Clarify CRM security administrator");
            // refresh mode: delete
            if ( deleteFirst )
            {
                try
                {
                    udm.removeObject(caller, sa.getName(), tidUser);
                } catch(UamsNotFoundException err) { /* must ignore */ }
            }
            try
            {
                // add the starting user SecAdmin
                udm.addObject(caller, sa, tidUser);
            }
            catch(UamsDuplicationException err) { /* must ignore */ }
        }
        catch(UamsException err)
        {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new UamsOperationException("ClarifyCrmStartupCallback error: "+err.getMessage());
        }
    }
}
