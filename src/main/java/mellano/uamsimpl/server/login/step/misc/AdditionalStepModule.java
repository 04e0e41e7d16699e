package mellano.uamsimpl.server.login.step.misc;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.UamsAdditionalLoginData;
import mellano.uamsimpl.shared.login.UamsAdditionalLoginParameter;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

import java.util.Vector;

/**
 * The aim of this step is to obligate a login request having always
 * more parameters besides username/password.
 */
public class AdditionalStepModule extends AbstractStepModule
{
    
    ///////////////////////////////////////////////////////////////////////////
    //          I N T E R F A C E    P R O P E R T I E S     SECTION         //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Property Name (PN) : additional.parameters
     * names of the input data parameters the login request has to provide.
     */
    public static String PN_ADDITIONAL_PARAMETERS= "additional.parameters";
    

    
    ///////////////////////////////////////////////////////////////////////////
    //          A T T R I B U T E S    S E C T I O N                         //
    ///////////////////////////////////////////////////////////////////////////
    
   /**
     * Additional parameters to check 
     */
    protected String[] m_additionalParameters;
    

    ///////////////////////////////////////////////////////////////////////////
    //                M E T H O D S                S E C T I O N             //
    ///////////////////////////////////////////////////////////////////////////
       
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
    {
        // call the init method of the superclass
        super.init(ctx,props);
        
        // extract configuration attributes (SIMPLE attributes not datastructure)
        m_additionalParameters = props.getStringArray(PN_ADDITIONAL_PARAMETERS,new String[0]);
    }
    
    public void terminate() throws UamsOperationException
    {
        // call the terminate of the superclass
        super.terminate();
    }
    
    protected UamsService createService() throws UamsOperationException
    {
        return new AdditionalStep();
    }
        
        //*************************************
        // THE STEP CONTEXT SERVICE ITSELF
    protected class AdditionalStep extends AbstractStep
    {
        /**
         * Every configured parameter name that is absent from the request's input data, or whose
         * value is null, is collected in configured order. Null input data marks all of them
         * missing. Any missing name sets status 2 and asks for those parameters. Otherwise status
         * 1 is set and the input data is passed through unchanged.
         */
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData indata)
        {
            
            Vector additionalLoginParameterList = new Vector();
            
            for (int i=0;i<m_additionalParameters.length;i++) {
                if (indata.getIndata() == null || indata.getIndata().get(m_additionalParameters[i])== null) {
                    // The parameter name fills both of the first two constructor arguments, and
                    // the third is fixed at 1.
                    additionalLoginParameterList.add(
                                        new UamsAdditionalLoginParameter(   m_additionalParameters[i],
                                                                            m_additionalParameters[i],
                                                                            1)
                                                     ); 
                }
            }
            
            if (additionalLoginParameterList.size()>0)
            {
                // The array is pre-sized so toArray fills and returns it with the element type the
                // cast expects.
                UamsAdditionalLoginParameter[] objs = new UamsAdditionalLoginParameter[additionalLoginParameterList.size()];
                return new SPResponse(setStatus(ctx,2),
                                      new UamsAdditionalLoginData("An additional data is required",(UamsAdditionalLoginParameter[])additionalLoginParameterList.toArray(objs))
                                     );
            }
            else
            {
                return new SPResponse(setStatus(ctx,1),indata);
            }                                                                                                       
        }
    }
    
}
