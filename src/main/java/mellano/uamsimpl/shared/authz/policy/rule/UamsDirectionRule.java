/*
 * Abstract base for policy rules that are switched on or off per direction, with helpers that
 * record deny reasons in the policy context and log them when tracing is on. Subclasses check
 * hasAuthzDirection first and return indifferent for directions that are switched off.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.authz.pdp.UamsDirection;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.authz.policy.UamsExtendedPolicyContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.Serializable;

public abstract class UamsDirectionRule implements UamsPolicyRule, UamsSerializable, Serializable
{


    
	static final long serialVersionUID = 1098541102569400504L;
	/**
	 * Indexed by the direction's hashCode, so every direction used must hash to 0, 1 or 2, or an
	 * ArrayIndexOutOfBoundsException follows. The first two slots start enabled and the third
	 * starts disabled.
	 */
	protected boolean authzDirections[] = { true, true, false };
    
    public void addAuthzDirection (UamsDirection direction) { authzDirections[direction.hashCode()] = true; }
    public void removeAuthzDirection (UamsDirection direction) { authzDirections[direction.hashCode()] = false; }
    public boolean hasAuthzDirection (UamsDirection direction) { return authzDirections[direction.hashCode()]; }
    
    /**
     * Appends rather than overwriting, unlike the strategies. Example: an existing "A" plus
     * message "B" becomes "A, B".
     */
    protected void traceAuthorizationDeny(UamsPolicyOperationalContext pctx, String message)
    {
        //append the message to any fired rule information already present
        String firedRule = (String)  pctx.getProperty("authz.fired.rule", "");
        if (!firedRule.equals(""))
            firedRule = firedRule + ", ";
        pctx.setProperty("authz.fired.rule", firedRule + message);
        
        
        if (isTraceInabled(pctx))
        {
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
                    message);
        }
    }
    
    protected void traceAuthorizationIndifferent(UamsPolicyOperationalContext pctx, String message)
    {
        if (isTraceInabled(pctx))
        {
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
                    message);
        }
    }
    
    protected boolean isTraceInabled(UamsPolicyOperationalContext pctx)
    {
        // Tracing is on only for an extended policy context whose isInAuthzTrace is true; any
        // other context never logs.
        return (pctx instanceof UamsExtendedPolicyContext && ((UamsExtendedPolicyContext)pctx).isInAuthzTrace());
    }
    
    
}
