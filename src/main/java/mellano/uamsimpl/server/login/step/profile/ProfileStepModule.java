package mellano.uamsimpl.server.login.step.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Module retrieving the profile from a UAMS profile service and setting
 * it on the login context.
 */
public class ProfileStepModule extends AbstractStepModule
{
    ///////////////////////////////////////////////////////////////////////////
    //          P R O P E R T I E S     S E C T I O N                       //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     *  Property Name (PN) : profile.service
     *  Name of the profile service, located in the current context
     */
    public static final String PN_PROFILE_SERVICE  =  "profile.service";
    
    
    ///////////////////////////////////////////////////////////////////////////
    //          A T T R I B U T E S    S E C T I O N                         //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Profile service. 
     * The service is used to get contextual profile from the system
     */
    protected UamsProfileService profileService = null;
        
    ///////////////////////////////////////////////////////////////////////////
    //                M E T H O D S                S E C T I O N             //
    ///////////////////////////////////////////////////////////////////////////

    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) 
            throws UamsOperationException
    {
        // call the init method of the superclass
        super.init(ctx,props);
                
        // extract configuration attributes (SIMPLE properties not datastructure)
        String profileServiceName = props.getString(PN_PROFILE_SERVICE,null);
        // The profile service is mandatory. A missing name or a failed lookup aborts init, so
        // steps can call profileService without a null check.
        if (profileServiceName==null) {
            throw new UamsConfigurationException("Profile service not configured : "+PN_PROFILE_SERVICE);
        }
        profileService = (UamsProfileService)ctx.lookup(profileServiceName);
        if (profileService==null) {
            throw new UamsConfigurationException("Profile service "+profileServiceName+" was not found.");
        }    
    }
    
    public void terminate() throws UamsOperationException
    {
        // call the terminate of the superclass
        super.terminate();
        
        // release resources under this instance
        profileService = null;
    }
     
    /**
     * The traced variant only adds entry and exit debug records around the same ProfileStep
     * behaviour.
     */
    protected UamsService createService() throws UamsOperationException
    {
        if (toTrace) {
            return new TraceProfileStep();
        }
        return new ProfileStep();
    }
            
            //*************************************
            // THE STEP CONTEXT SERVICE ITSELF
    protected class ProfileStep extends AbstractStep
    {
        /**
         * The profile is fetched by ticket alone. On failure the exception is returned in the
         * response with status 3 instead of being thrown. Unlike the memory variant, it is neither
         * wrapped nor logged here.
         */
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData indata){
            Hashtable profile = null;
            try {
                profile = profileService.getProfile(ctx.getTicket());
            }
            catch (UamsException x) {
                return new SPResponse(setStatus(ctx,3),x);
            }
            
            // The value returned by setProfile becomes the response status, and no error is
            // attached.
            return new SPResponse(
                            setProfile(ctx,profile),null);            
        }   
    }
    
     
    /**
     * Records are built only when level 32 is loggable, and nulls are stored as the string "null"
     * because Hashtable rejects null values. The wrapped login always runs.
     */
    protected class TraceProfileStep extends ProfileStep
    {
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData indata){
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                p.put("ctx", (ctx==null) ?"null":ctx);
                p.put("data", (indata==null) ?"null":indata);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry",p);            
            }
            
            UamsLoginSPResponse returnObject = super.login(ctx,indata);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                p.put("returnObject",(returnObject==null) ?"null":returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit",p);           
            }
            return returnObject;
        }   
    }

}
