/*
 * Copies configured values from the login shared state onto the login ticket as ticket attributes.
 * init reads the helper service name and the list of attribute names from the configuration and
 * looks up the helper. createService then returns either a plain step or a tracing step. Each
 * login builds one attribute per present String value, hands them all to the helper together with
 * the current ticket, and returns a context that carries the ticket the helper gives back. init
 * must run before login, because login depends on tktAttrHelper and attrNames.
 */
package mellano.uamsimpl.server.login.step.extticket;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This service provider populates ticket attributes with data from the shared state.
 * <p>
 * <b>Note:</b> This service provider will check its configurable attribute
 * names and will retrieve their values from the shared-state.
 */

public class ExtTicketStepModule extends AbstractStepModule
{
    /**
     * Configuration property name of ticket attribute helper service name.
     */
    public static final String PN_UAMS_TICKET_ATTR_HELPER = "tkt.attr.service";

    /**
     * Configuration property name of the array of attribute names whose
     * shared-state values are set as ticket attributes.
     */
    public static final String PN_OBJECT_MANAGER = "attr.names";


    /**
     * an object with methods for manipulations with tickets
     */
    protected UamsTicketAttrHelper tktAttrHelper = null;
    
    /**
     * Names of the shared-state values to be set as ticket attributes
     */
    protected String[] attrNames = null;

    /**
     * Init method of an instance part.
     * @see mellano.uams.module.UamsModule#init(UamsModuleManagmentContext, UamsConfigProperties)
     * @param ctx Modules management context.
     * @param config Config properties.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config)
        throws UamsOperationException
    {
        super.init(ctx, config);

        String tactName = config.getString(PN_UAMS_TICKET_ATTR_HELPER, null);
        // A missing helper name makes init fail with a configuration exception, so no step is
        // created without a helper.
        if (tactName == null) {
            throw new UamsConfigurationException(
                    "Ticket attribute helper is not configured : " + 
                    PN_UAMS_TICKET_ATTR_HELPER);
        }
        // If the service found under this name is not a UamsTicketAttrHelper, the cast throws
        // ClassCastException.
        tktAttrHelper =  (UamsTicketAttrHelper) ctx.lookup(tactName);

        if (tktAttrHelper == null) {
            throw new UamsOperationException("Ticket attribute helper is not found: " + tactName);
        }

        // attrNames may stay null, and login then treats it as an empty list.
        attrNames = config.getStringArray(PN_OBJECT_MANAGER, null);

    }

    /** Terminate 
     * @see mellano.uams.module.UamsModule#terminate()
     */
    public void terminate()
        throws UamsOperationException
    {
        super.terminate();
    
        // Only the helper reference is released, so init has to run again before the next login.
        tktAttrHelper = null;
    }

    /** Create service instance
     * @see mellano.uams.module.UamsModule#createService()
     */
    protected UamsService createService()
        throws UamsOperationException
    {
        // The tracing subclass only wraps login with entry and exit debug logs.
        if (toTrace) {
            return new TraceExtTktStep();
        }
        
        return new ExtTktStep();
    }


    protected class ExtTktStep extends AbstractStep
    {

        /**
         * Constructs.
         */
        protected ExtTktStep()
        {
            super();
        }    
    
    
        public UamsLoginSPResponse login(
           StepLoginContext ctx, 
           UamsLoginInputData info)
        {
            // Collects the attributes for values that are present; its final size fixes the length
            // of the array passed to the helper.
            Vector attrsTemp = new Vector();

            UamsTicketAttribute[] attrs = null;
            String ticket = null;
     
            
            int i = 0;
            Hashtable shared = getSharedState(ctx);
            String arg = null;
            //Check which configured attributes have values in the shared state
            for (i = 0; attrNames !=null && i < attrNames.length; i++) {
                try {
                    // A non-String value under a configured name throws ClassCastException here.
                    // That ends the whole step with status 3 and exception code 100012, which
                    // carries the offending name.
                    arg = (String)shared.get(attrNames[i]);
                } catch (ClassCastException ex) {
                    String[] msg = {attrNames[i]};
                    UamsOperationException opEx = new UamsOperationException(
                        100012,
                        msg,
                        ex);

                     DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, opEx);
        
                     return new SPResponse(
                        setStatus(ctx, 3),
                        opEx);
                }

                // Names that are absent or null in the shared state are skipped silently. For
                // example, attrNames {"a","b"} with only "b" set produces one attribute.
                if (arg != null) {
                    //add ticket attribute with the shared-state value
                    UamsTicketAttribute attr = new UamsTicketAttributeImpl(attrNames[i]);
                    
                    try {
                        // If add rejects the value, the step ends with status 3 and any attributes
                        // already built are dropped.
                        attr.add(arg);
                    } catch (UamsIllegalArgumentException ie) {
                        //implementation doesn't support a specified value type
                        if (toTrace) {
                            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Implementation doesn't support a specified value type: "+arg);
                        }

                        return new SPResponse(
                            setStatus(ctx, 3),
                            ie);
                    }
                    
                    attrsTemp.add(attr);
                }
            }

            // With nothing to set, the helper is never called and the context keeps its original
            // ticket.
            if (attrsTemp.size() == 0) {
                //we don't have any relevant parameters to set ticket attribute

                return new SPResponse(
                    setStatus(ctx, 1), null);
            }

            // Copies the Vector into the typed array that setAttributes takes, keeping the
            // configured order.
            attrs = new UamsTicketAttribute[attrsTemp.size()];
            for ( int s=0; s<attrsTemp.size(); s++ ) {
                attrs[s] = (UamsTicketAttribute)attrsTemp.elementAt(s);
            }
            
            //Set attributes
            UamsException exception = null;
            try {
                // The helper receives the current ticket and returns the ticket string that
                // replaces it further down.
                ticket = tktAttrHelper.setAttributes(
                         null,
                         ctx.getTicket(),
                         attrs,
                         null);    

            } catch (UamsException e) {
                String[] tmp = {attrs.toString(), ctx.getTicket()};
                // Wrapped with code 1700007 and the current ticket; the status 3 response keeps
                // the unchanged context.
                exception = new UamsException(
                    1700007,
                    tmp,
                    e);
                
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, exception);

                return new SPResponse(
                    setStatus(ctx, 3),
                    exception);
            }

            // Records the ticket held before the replacement; this must come before setTicket
            // while ctx still holds the old ticket.
            getSharedState(ctx).put(
                "login.session.id", 
                ctx.getTicket());  
    
            // setTicket returns a new context, and the status is set on that context so the engine
            // receives the new ticket.
            StepLoginContext newCtx = setTicket(ctx, ticket);
            
            return new SPResponse(
                setStatus(newCtx, 1),
                null);     
        }
    }
    
    protected class TraceExtTktStep extends ExtTktStep {

        protected TraceExtTktStep() {
            super();
        }
        
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData info) {
            // isLoggable is checked first, so the debug maps are only built when debug logging is
            // enabled.
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable debugInfo = new Hashtable();
                debugInfo.put("ctx"  , (ctx == null)  ? "null" : ctx);
                debugInfo.put("data" , (info == null) ? "null" : info);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", debugInfo);
            }
            
            // All login behaviour comes from ExtTktStep; this subclass only adds logging around
            // the call.
            UamsLoginSPResponse response = super.login(ctx, info);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable debugInfo = new Hashtable();
                debugInfo.put("returnObject", (response== null) ? "null" : response);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", debugInfo);
            }
        
            return response;
        }

    }
}
