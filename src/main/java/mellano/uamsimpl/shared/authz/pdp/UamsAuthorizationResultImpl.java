/*
 * Carries an authorization decision with an optional expiry, a one-time flag, an access level and
 * an access context. The setters adjust these values until setReadOnly is called, after which only
 * the access context can still change. Shared GRANT, DENY and INDIFFERENT instances are built once
 * for callers that need no extra data.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;

public class UamsAuthorizationResultImpl
    implements UamsAuthorizationResult
{

    public UamsAuthorizationResultImpl()
    {
        this(INDIFFERENT);
    }

    /**
     * Copies only the decision of r; every other field starts at its default.
     */
    UamsAuthorizationResultImpl(UamsAuthorizationResult r)
    {
		readOnly=false;
		context = null;
		expiration = 0L;
		oneTime = false;
		accessLevel = 0;
        decision = r.getDecision();
    }

    public UamsAuthorizationResultImpl(int decision)
    {
        readOnly = false;
        context = null;
        expiration = 0L;
        oneTime = false;
        accessLevel = 0;
        this.decision = decision;
    }

    public UamsAuthorizationResultImpl(int decision, UamsAccessContext context)
    {
        readOnly = false;
        this.context = null;
        expiration = 0L;
        oneTime = false;
        accessLevel = 0;
        this.decision = decision;
        this.context = context;
    }

    /**
     * expiration and oneTime are taken as given, while the access level stays 0.
     */
    public UamsAuthorizationResultImpl(int decision, long expiration, boolean oneTime, UamsAccessContext context)
    {
        readOnly = false;
        this.context = null;
        this.expiration = 0L;
        this.oneTime = false;
        accessLevel = 0;
        this.decision = decision;
        this.context = context;
        this.expiration = expiration;
        this.oneTime = oneTime;
    }

    public int getDecision()
    {
        return decision;
    }

    public boolean isOnetime()
    {
        return oneTime;
    }

    public long getExpiration()
    {
        return expiration;
    }

    public int getAccessLevel()
    {
        return accessLevel;
    }

    public UamsAccessContext getAccessContext()
    {
        return context;
    }

    public void setOneTime()
    {
        if(readOnly)
        {
            return;
        } else
        {
            oneTime = true;
            return;
        }
    }

    public void setExpiration(long e)
    {
        if(readOnly)
            return;
        // Zero means no expiry yet, and otherwise only a later time replaces the current one: from
        // 0, setting 500 gives 500, then 300 leaves 500, and 800 gives 800.
        if(expiration < e || expiration == 0L)
            expiration = e;
    }

    public void setAccessLevel(int level)
    {
        if(readOnly)
            return;
        // Negative levels are ignored, so the level stays at 0 or at whatever was set before.
        if(level < 0)
        {
            return;
        } else
        {
            accessLevel = level;
            return;
        }
    }

    public void setAccessContext(UamsAccessContext context)
    {
        // Not blocked by readOnly.
        this.context = context;
    }

    public void setReadOnly()
    {
        readOnly = true;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("UamsAuthorizationResultImpl:\n");
        sb.append("\t").append("decision=").append(decision);
        // Values other than the three known decisions print as the bare number.
        if(decision == GRANT)
            sb.append("-GRANT");
        else
        if(decision == DENY)
            sb.append("-DENY");
        else
        if(decision == INDIFFERENT)
            sb.append("-INDIFFERENT");
        sb.append("\n");
        sb.append("\t").append("oneTime=").append(oneTime).append("\n");
        sb.append("\t").append("expiration=").append(expiration).append("\n");
        sb.append("\t").append("context=").append(context).append("\n");
        return sb.toString();
    }

    static final long serialVersionUID = 8491631628854694578L;
    /**
     * Once true, setOneTime, setExpiration and setAccessLevel return without changing anything.
     */
    protected boolean readOnly;
    protected int decision;
    protected UamsAccessContext context;
    protected long expiration;
    protected boolean oneTime;
    protected int accessLevel;
    public static final UamsAuthorizationResult GRANT_RESULT = new UamsAuthorizationResultImpl(GRANT);
    public static final UamsAuthorizationResult DENY_RESULT = new UamsAuthorizationResultImpl(DENY);
    public static final UamsAuthorizationResult INDIFFERENT_RESULT = new UamsAuthorizationResultImpl(INDIFFERENT);

}
