package mellano.uamsimpl.server.login.step.spnego.token;

import mellano.uams.UamsException;
import mellano.uams.UamsVerificationException;

import java.io.IOException;

import java.util.Base64;

/**
 * Base class for tokens received in an "Authorization: Negotiate" header.
 * 
 */

public class NegotiateToken {
    // possible values for 'type'
    public static final int TOKEN_TYPE_UNKNOWN = 0;
    public static final int TOKEN_TYPE_SPNEGO = 1;
    public static final int TOKEN_TYPE_NTLM = 2;

    // ---- protected vars ----
    protected int tokenType;
    protected String base64EncodedBytes = null;
    protected byte[] rawBytes = null;

    /**
     * Public class factory to create instances of the appropriate subtype of NegotiateToken based on a incoming Base64
     * encoded "Authorization: Negotiate" header value.
     */
    public static NegotiateToken getInstance(String base64Encoded) throws UamsException {
        // Null is returned only when base64 decoding fails. A token that decodes but is not SPNEGO
        // makes the parser throw, so callers must handle both outcomes.
        NegotiateToken instance = null; // we'll return this in the end...

        // first base64 decode it
        byte[] rawBytes = base64Decode(base64Encoded);
        if (rawBytes == null) {
            return null; // data is corrupt, return null
        }

        // figure out how to discriminate this incoming token
        instance = discriminateAndCreate(rawBytes, base64Encoded);

        return instance;
    }

    /**
     * Returns a string description of the token type for this instance
     * 
     */
    public String getTokenTypeName() {
        // Any value other than the three constants, including one set by a subclass, is reported
        // as "UNKNOWN".
        switch (tokenType) {
        case (TOKEN_TYPE_UNKNOWN):
            return "UNKNOWN";
        case (TOKEN_TYPE_SPNEGO):
            return "SPNEGO";
        case (TOKEN_TYPE_NTLM):
            return "NTLM";

        default:
            return "UNKNOWN";
        }
    }

    /**
     * Constructor takes at least the Base64 encoded bytes. Optionally, the raw bytes may also be supplied. When a
     * public class factory needs to create a token of a particular sub-type, it can optionally supply the raw bytes to
     * avoid having to Base64 decode the Base64 bytes again - that saves some performance.
     */
    protected NegotiateToken(int type, String base64EncodedBytes, byte[] rawBytes)
            throws mellano.uams.UamsVerificationException {
        // validate() runs here, inside the base constructor, so a subclass override of validate()
        // would see its own fields still at their defaults. Nothing checks that rawBytes is the
        // decoding of base64EncodedBytes, so callers must keep the two matched.
        tokenType = type;
        setBase64EncodedAndRaw(base64EncodedBytes, rawBytes);
    }

    // --- protected methods to enforce interface ---------------------------
    /**
     * Defaults the "tokenType" var to TOKEN_TYPE_UNKNOWN.
     * 
     */
    protected NegotiateToken() {
        // This constructor leaves both byte fields null and does not validate. A setter must be
        // called before the token is usable.
        tokenType = TOKEN_TYPE_UNKNOWN;
    }

    /**
     * Sets a Base64 encoded token on the token object. The raw bytes are then decoded and the object validated.
     * 
     */
    public void setBase64TokenValue(String base64EncodedBytes) throws Exception {
        setBase64Encoded(base64EncodedBytes);
    }

    /**
     * Returns the Base64 encoded bytes for this token. Normally the Base-64 encoded version of the token is what is
     * sent back over HTTP.
     * 
     */
    public String getBase64Encoded() {
        return this.base64EncodedBytes;
    }

    /**
     * Returns the raw (Base64 decoded) bytes of this token.
     */
    public byte[] getRawBytes() {
        // Returns the stored array itself, not a copy, so writing to it changes this token.
        return this.rawBytes;
    }

    /**
     * Returns the token type for this instance.
     * 
     */
    public int getTokenType() {
        return this.tokenType;
    }

    // --- protected and private methods ---------------------
    /**
     * For a set of raw bytes setting them on the instance variables and validating them at the same time. This method
     * is only useful when the raw Base64 decoded value is known. Otherwise, use setBase64Encoded().
     */
    private void setBase64EncodedAndRaw(String base64EncodedBytes, byte[] rawBytes)
            throws mellano.uams.UamsVerificationException {
        // The fields are assigned before validate(), so on failure the object keeps the null value
        // that caused it.
        this.base64EncodedBytes = base64EncodedBytes;
        this.rawBytes = rawBytes;
        validate();
    }

    /**
     * Determines the type of NegotiateToken to create based on the incoming Base-64 decoded bytes of a NegotiateToken.
     * Constructs the appropriate instance of the NegotiateToken and then returns it, or null if the type is not
     * supported. Throws UamsException if an error was encountered discriminating the type, or decoding the token.
     */
    private static NegotiateToken discriminateAndCreate(byte[] rawBytes, String base64EncodedBytes)
            throws UamsException {
        NegotiateToken instance = null;
        Object parsedInfo = null;

        // see if it is an SPNEGO token
        parsedInfo = SPNEGONegotiateToken.discriminate(rawBytes);
        // With the shown parser, discriminate either returns a state object or throws, so the null
        // path is reached only if that contract changes.
        if (parsedInfo != null) {
            // this is a supported token...
            instance = new SPNEGONegotiateToken(rawBytes, base64EncodedBytes, parsedInfo);
            return instance;
        }

        return instance;
    }

    /***************************************************************************
     * Sets a Base64 encoded token on the token object. The raw bytes are then decoded and the object validated.
     */
    protected void setBase64Encoded(String base64EncodedBytes) throws Exception {
        // The string is stored before decoding. If decoding fails, rawBytes becomes null,
        // validate() throws, and the object keeps the new string with null bytes.
        this.base64EncodedBytes = base64EncodedBytes;
        this.rawBytes = base64Decode(this.base64EncodedBytes);

        validate();
    }

    /***************************************************************************
     * Sets a raw token on the token object. The bytes are then Base64 encoded and the object validated.
     */
    protected void setBase64Encoded(byte[] rawBytes) throws Exception {
        // Null raw bytes give a null encoding, which validate() then rejects.
        this.rawBytes = rawBytes;
        this.base64EncodedBytes = base64Encode(this.rawBytes);

        validate();
    }

    /**
     * Simple function that takes a string that is Base-64 encoded and returns the raw bytes. Returns null if the input
     * is null or an error was encountered base-64 decoding it.
     */
    public static byte[] base64Decode(String base64_encoded_bytes) {
        // Null is returned both for null input and for undecodable input, so callers cannot tell
        // the two apart.
        byte[] return_bytes = null;
        if (base64_encoded_bytes == null) {
            return null;
        }

        try {

            return_bytes = Base64.getMimeDecoder().decode(base64_encoded_bytes);

        } catch (IllegalArgumentException t) {
            // decoding failed, null is returned
        }

        return return_bytes;
    }

    /**
     * Simple function that takes raw bytes and returns them Base-64 encoded. Returns null if the input is null.
     */
    public static String base64Encode(byte[] raw_bytes) {
        if (raw_bytes == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(raw_bytes);
    }

    /**
     * Called once the base64EncodedBytes and rawBytes are set on this object. If one of the byte arrays is NULL, then
     * an exception is thrown.
     */
    protected void validate() throws mellano.uams.UamsVerificationException {
        // Both fields must be non-null after every setter. This is the only consistency check, and
        // it does not compare the two values.
        if ((this.rawBytes == null) || (this.base64EncodedBytes == null)) {
            throw new mellano.uams.UamsVerificationException(
                    "The internal state of the token is not consistent, possibly due to a failure during "
                            + "encoding/decoding the token");
        }
    }
}
