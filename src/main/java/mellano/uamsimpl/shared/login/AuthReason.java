/*
 * Builds the rejection message for an account whose user status blocks login.
 * getMostSignificantKey reduces the status bits to one key. getMessage(Locale) then looks up a
 * localized format and a localized text for that key, falling back to English defaults. isFatal
 * separates a known-bad status from the plain wrong-credentials case.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

import java.text.MessageFormat;
import java.util.Locale;

public class AuthReason extends RejectReason
{
    static final long serialVersionUID = 3338378028954846605L;
    // Tranlation bundle keys suffix relect user statuses
    public static final String LOCKED_KEY = "locked";
    public static final String DISABLED_KEY = "disabled";
    public static final String EXPIRED_KEY = "expired";
    public static final String INEFFECTIVE_KEY = "ineffective";
    public static final String UNKNOWN_STATUS_KEY = "unknown_status";
    public static final String USER_PWD_KEY = "user_pwd";
    public static final String DEFAULT_WRONG_USER_OR_PWD_MSG =
            " unknown or password is wrong";
    public static final String MSG_FORMAT = "format";
    public static final String DEFAULT_MSG_FORMAT =
            "User account is {0}";
    public static final String AUTHREASON_PREFIX = "AUTHREASON.";
    
    /**
     * Holds the user status bit set. A value of 0 means no bit is set, which is reported as a
     * wrong user name or password and is not fatal.
     */
    protected long uStatus = 0;
    
    /**
     * For the UAMS object streams, which create the reason before they read its fields.
     */
    public AuthReason() {
    }

    public AuthReason(long uStatus)
    {
        this.uStatus = uStatus;
    }
    
    public String getMessage()
    {
        return getMessage(null);
    }
    
    public String getDefaultMessage()
    {
        String key = getMostSignificantKey();
        // Replace "user_pwd" with some real phrase
        if(USER_PWD_KEY.equals(key))
        {
            // Uses the readable phrase in place of the bare key, so the result reads as a sentence
            // instead of "User account is user_pwd".
            key = DEFAULT_WRONG_USER_OR_PWD_MSG;
        }
        return MessageFormat.format(DEFAULT_MSG_FORMAT, new Object[] {key});
    }
    
    public String getMessage(Locale l)
    {
        String format = getMessage(AUTHREASON_PREFIX + MSG_FORMAT,
                DEFAULT_MSG_FORMAT, l);
        
        String key = getMostSignificantKey();
        // Passes null as the default so that a missing translation can be detected below.
        String translated = getMessage(AUTHREASON_PREFIX + key, null, l);
        if(translated == null)
        {
            if(USER_PWD_KEY.equals(key))
            {
                translated = DEFAULT_WRONG_USER_OR_PWD_MSG;
            } else
            {
                // for invalid keys, probabbly caused by internal errors
                translated = key;
            }
            
        }
        String msg = MessageFormat.format(format,
                new Object[] {translated});
        return msg;
    }
    
    protected String getMostSignificantKey()
    {
        // Precedence runs expired (4), then disabled (1), then locked (2), then ineffective
        // (0x40). For example, 3 yields disabled, 0x42 yields locked, and 8, with no known bit,
        // yields unknown_status.
        boolean locked = (uStatus & 2L) != 0;
        boolean disabled = (uStatus & 1L) != 0;
        boolean expired = (uStatus & 4L) != 0;
        boolean ineffective = (uStatus & 0x40L) != 0;
        boolean unknown = uStatus == 0;
        String key;
        if(expired)
        {
            key = EXPIRED_KEY;
        } else if (disabled)
        {
            key = DISABLED_KEY;
        } else if (locked)
        {
            key = LOCKED_KEY;
        } else if (ineffective)
        {
            key = INEFFECTIVE_KEY;
        } else if (unknown)
        {
            key = USER_PWD_KEY;
        } else
        {
            // Invalid key. No message at all. Actually - should not occure
            key = UNKNOWN_STATUS_KEY;
        }
        return key;
    }
    
    public boolean isFatal()
    {
        // Returns true for any nonzero status, so only the user/password case (0) is non-fatal.
        return uStatus != 0;
    }
    
    protected static LocalizedResourceEntry[] getLocalizedResources()
    {
        LocalizedResourceEntry[] rr = null;
        try
        {
            rr = new LocalizedResourceEntry[] {
                new LocalizedResourceEntry(LOCKED_KEY,
                "Account Locked status translation") ,
                new LocalizedResourceEntry(DISABLED_KEY,
                "Account disabled status translation") ,
                new LocalizedResourceEntry(INEFFECTIVE_KEY,
                "Account ineffective status translation") ,
                new LocalizedResourceEntry(USER_PWD_KEY,
                "Wrong user/password") ,
                new LocalizedResourceEntry(MSG_FORMAT,
                "Message format. 1 arg is used. Default: "
                + DEFAULT_MSG_FORMAT)
            };
        } catch (UamsIllegalArgumentException ex)
        {
            // The entries above are fixed literals, so the checked exception is turned into an
            // Error instead of being declared.
            throw new Error("not expected");
        }
        return rr;
    }
}
