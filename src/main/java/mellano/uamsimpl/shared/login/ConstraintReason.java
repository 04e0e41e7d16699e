/*
 * Builds the message shown when a session login constraint rejects a login, keyed by the
 * constraint's class name. getMessage(Locale) prefers a localized pattern, formatted with the
 * constraint's data. Otherwise it uses a built-in English pattern from the shared static map, or a
 * generic pattern naming the constraint.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConstraintReason extends RejectReason
{
    static final long serialVersionUID = -7766724045989803188L;
    /**
     * Maps constraint class name to its English pattern. Filled once in the static block and
     * shared by all instances.
     */
    protected static Map constraintsFormat = new HashMap();
    protected static String UNKNOWN_CONSRT_FORMAT;
    public static final String CONSTRAINTREASON_PREFIX = "CONSTRAINTREASON.";
    
    static
    {
        
        constraintsFormat.put(
                "mellano.uamsimpl.server.sessionctrl.constraint.LimitedSessionsNumberConstraint",
                "Maximal opened user sessions limit was reached");
        constraintsFormat.put(
                "mellano.uamsimpl.server.sessionctrl.constraint.LastLoginDateConstraint",
                "User last login date preceded the allowed date");
        constraintsFormat.put(
                "mellano.uamsimpl.server.sessionctrl.constraint.LoginTimeConstraint",
                "Login time restricted to working hours only");
        
        UNKNOWN_CONSRT_FORMAT = "Login constraint has been fired: {0}";
    }
    
    protected String constraint;
    protected Object [] data;
    
    /**
     * For the UAMS object streams, which create the reason before they read its fields.
     */
    public ConstraintReason() {
    }

    public ConstraintReason(String constraint, Object [] data)
    {
        this.constraint = constraint;
        this.data = data;
    }
    
    public String getMessage()
    {
        return getMessage(null);
    }
    
    public String getDefaultMessage()
    {
        // A name not in the map, such as "x.Foo", yields "Login constraint has been fired: x.Foo".
        // So does a null constraint from the no-argument constructor, which is reported as "null".
        String pat = (String)constraintsFormat.get(constraint);
        if(pat == null)
        {
            // unknown constraint: report its name
            return MessageFormat.format(UNKNOWN_CONSRT_FORMAT, new Object[] {constraint});
        }
        // None of the built-in patterns has a placeholder, so data does not appear in these
        // defaults.
        return MessageFormat.format(pat, data);
    }
    
    public String getMessage(Locale l)
    {
        String key = CONSTRAINTREASON_PREFIX + constraint;
        String translated = getMessage(key, null, l);
        if(translated == null)
        {
            return getDefaultMessage();
        } else
        {
            // A localized pattern may refer to the elements of data as {0}, {1} and so on.
            return MessageFormat.format(translated, data);
        }
    }
    

    protected static LocalizedResourceEntry[] getLocalizedResources()
    {
        LocalizedResourceEntry[] rr = null;
        try
        {
            rr = new LocalizedResourceEntry[] {
                new LocalizedResourceEntry(
                "mellano.uamsimpl.server.sessionctrl.constraint.LimitedSessionsNumberConstraint",
                "'Too many opened connections' message")
            };
        } catch (UamsIllegalArgumentException ex)
        {
            // The entry is a fixed literal, so the checked exception is turned into an Error.
            throw new Error("not expected");
        }
        return rr;
    }
}
