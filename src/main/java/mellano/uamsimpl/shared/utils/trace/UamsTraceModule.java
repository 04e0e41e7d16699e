/*
 * Base for modules that add a trace switch on top of the common module setup: init runs the
 * superclass setup first, then reads the boolean "trace" property into toTrace, which subclasses
 * can read to decide whether to trace.
 */
package mellano.uamsimpl.shared.utils.trace;

import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

public abstract class UamsTraceModule extends UamsAbstractModule 
{
    public final static String PN_TRACE = "trace";
    public final static boolean DEFAULT_TRACE = false;

    /**
     * Stays false until init reads the property, and a missing property also gives false.
     */
    protected boolean toTrace = DEFAULT_TRACE;

    public UamsTraceModule()
    {
        super();
    }

    //******************************************************************************

    /****************************************************************************
     * UamsModule
     ****************************************************************************/

    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException
    {
        //Call Super
        super.init(context, properties);

        //Set Trace
        toTrace = properties.getBoolean(PN_TRACE, DEFAULT_TRACE);
    }

}
