/*
 * Builds the rejection message for a credential whose status bits block login, in the same way as
 * the user-status reason. getMostSignificantKey picks one key from the bits. getMessage fills a
 * localized or default format with the key's translation, and isFatal treats only a bare expiry as
 * recoverable.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

import java.text.MessageFormat;
import java.util.Locale;

public class CredReason extends RejectReason
{
    static final long serialVersionUID = -8209194278755900893L;
    // Tranlation bundle keys suffix relect credential statuses
    public static final String DISABLED_KEY = "disabled";
    public static final String EXPIRED_KEY = "expired";
    public static final String INEFFECTIVE_KEY = "ineffective";
    public static final String UNKNOWN_STATUS_KEY = "unknown_status";
    public static final String MSG_FORMAT = "format";
    public static final String DEFAULT_MSG_FORMAT =
            "User credentials are {0}";
    public static final String CREDREASON_PREFIX = "CREDREASON.";
    
    /**
     * Holds the credential status bit set. Here, 8 is disabled, 4 is ineffective and 1 is expired.
     */
    protected long credStatus = 0;
    /**
     * For the UAMS object streams, which create the reason before they read its fields.
     */
    public CredReason() {
    }

    public CredReason(long credStatus)
    {
        this.credStatus = credStatus;
    }
    
    public String getMessage()
    {
        return getMessage(null);
    }
    
    public String getDefaultMessage()
    {
        String key = getMostSignificantKey();
        if(UNKNOWN_STATUS_KEY.equals(key))
        {
            // Only the unknown key is replaced, so the default reads "User credentials are
            // invalid".
            key = "invalid";
        }
        return MessageFormat.format(DEFAULT_MSG_FORMAT, new Object[] {key});
    }
    
    public String getMessage(Locale l)
    {
        String format = getMessage(CREDREASON_PREFIX + MSG_FORMAT,
                DEFAULT_MSG_FORMAT, l);
        
        String key = getMostSignificantKey();
        String translated = getMessage(CREDREASON_PREFIX + key, null,
                l);
        if(translated == null)
        {
            // Any key without a translation, including expired, is shown as "invalid" here, unlike
            // getDefaultMessage.
            translated = "invalid";
        }
        String msg = MessageFormat.format(format,
                new Object[] {translated});
        return msg;
    }
    
    protected String getMostSignificantKey()
    {
        // Precedence runs disabled, then ineffective, then expired. For example, 5 (4|1) yields
        // ineffective, and 2, with no known bit, yields unknown_status.
        boolean disabled = (credStatus & 8L) != 0;
        boolean expired = (credStatus & 1L) != 0;
        boolean ineffective = (credStatus & 4L) != 0;
        
        String key;
        if(disabled)
        {
            key = DISABLED_KEY;
        } else if (ineffective)
        {
            key = INEFFECTIVE_KEY;
        } else if (expired)
        {
            key = EXPIRED_KEY;
        } else
        {
            // Invalid key. No message at all. Actually - should not occure.
            key = UNKNOWN_STATUS_KEY;
        }
        return key;
    }
    
    public boolean isFatal()
    {
        // Only a value of exactly 1, expired alone, is non-fatal. A value of 5 (expired plus
        // ineffective) and a value of 0 are both fatal.
        return credStatus != 1L;
    }
    
    protected static LocalizedResourceEntry[] getLocalizedResources()
    {
        LocalizedResourceEntry[] rr = null;
        try
        {
            rr = new LocalizedResourceEntry[] {
                new LocalizedResourceEntry(DISABLED_KEY,
                "Credentails disabled status translation") ,
                new LocalizedResourceEntry(INEFFECTIVE_KEY,
                "Credentails ineffective status translation") ,
                new LocalizedResourceEntry(EXPIRED_KEY,
                "Credentails expired status translation") ,
                new LocalizedResourceEntry(MSG_FORMAT,
                "Message format. 1 arg is used. Default: "
                + DEFAULT_MSG_FORMAT)
            };
        } catch (UamsIllegalArgumentException ex)
        {
            throw new Error("not expected");
        }
        return rr;
    }
}
