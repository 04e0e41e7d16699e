package mellano.uamsimpl.server.login.step.spnego.token;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * SPNEGO token carrying a Kerberos mech token.
 * 
 * The inner class SPNEGODiscriminateState just holds state for a discrim operation. It is "protected" so that
 * subclasses may use it.
 * 
 */
public class SPNEGONegotiateToken extends NegotiateToken {

    // cached user name, set once the security context is established
    private String username = null;

    // parser
    private SPNEGODiscriminateState parseInfo = null;

    // cached GSS API objects
    private GSSManager gssManager = null;

    // whether further exchanges with the client are needed
    private boolean requiresMore = true;

    // this variable is sent out on an additional request
    private String outputToken;

    // OID for SPNEGO
    private static final byte[] SPNEGO_OID =
            { (byte) 0x06, (byte) 0x06, (byte) 0x2b, (byte) 0x06, (byte) 0x01, (byte) 0x05, (byte) 0x05, (byte) 0x02 };

    // Private OID for Microsoft Kerberos
    private static final byte[] MS_KERBEROS_OID = { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48,
            (byte) 0x82, (byte) 0xf7, (byte) 0x12, (byte) 0x01, (byte) 0x02, (byte) 0x02 };

    // Negotiate result element header
    private static final byte[] NEGOTIATE_RESULT_ELEMENT =
            { (byte) 0xa0, (byte) 0x03, (byte) 0x0a, (byte) 0x01 };

    /**
     * Constructor must be passed raw (non-Base-64 bytes) and Base-64 encoded bytes. The third, parsedTokenInfo is
     * acutally a SPNEGODiscriminateState object, but here it is considered to be an generic object until checked.
     * 
     */
    protected SPNEGONegotiateToken(byte[] rawBytes, String base64EncodedBytes, Object parsedTokenInfo)
            throws UamsVerificationException {
        // super() has already run validate(), so null bytes are rejected before the parsed-info
        // type is checked.
        super(TOKEN_TYPE_SPNEGO, base64EncodedBytes, rawBytes);

        // First, ensure that we have the right type of Object...
        if ((parsedTokenInfo == null) || (!(parsedTokenInfo instanceof SPNEGODiscriminateState))) {
            throw new UamsVerificationException("While trying to construct SPNEGO token, "
                    + "invalid parsed information encountered.");
        }

        parseInfo = (SPNEGODiscriminateState) parsedTokenInfo;
    }

    /**
     * Parser method that determines whether the the specified byte array is an SPNEGO type token by finding the SPNEGO
     * OID and does the partial decoding, and returns parsed information. The parsed information includes the mech token
     * and (optionally) context flags. All that is returned in the State object is whatever ASN information was available
     * - it is up to the user of this class to verify that the returned object is actually something that can be worked
     * with.
     */
    public static Object discriminate(byte[] tokenBytes) throws UamsVerificationException, UamsOperationException {

        // parser vars and return object
        int pTag = 0;

        int realOidLen = 0;
        Object realOid = null;
        Object oid2 = null;
        Object oid3 = null;
        Object mechListData = null;
        byte[] mechOidArray = null;
        byte[] mechTokenArray;
        int mechTypeListLen = 0;
        ByteArrayInputStream mechOid;

        Object result = null;

        // first check the incoming token...
        if (tokenBytes == null) {
            throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                    + "no bytes to discriminate, not SPNEGO");
        }

        // 1) now pull apart the GSS-API wrapper...
        ByteArrayInputStream tokenBuf = new ByteArrayInputStream(tokenBytes);

        // This tag check sits outside the try block, so a wrong first byte surfaces as
        // UamsVerificationException. On empty input read() gives -1 and takes the same path. Every
        // later failure is rewrapped by the catch below.
        pTag = tokenBuf.read();
        if (pTag != 0x60) {
            throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                    + "not Application Constructed Object, not SPNEGO NegTokenInit token");
        }

        try {
            // The outer length is consumed only to advance the stream past it.
            getLengthDER(tokenBuf);

            // 2) then pull the SPNEGO MechToken sent by the client
            // first, read in the OID

            byte SpnegoOid[] = new byte[SPNEGO_OID.length];

            // bytesread is just used to capture the return of read()
            int bytesRead = tokenBuf.read(SpnegoOid, 0, SPNEGO_OID.length);

            // check EOF
            if (bytesRead == -1) {
                throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                        + "OID array not found, not SPNEGO");
            }

            if (!Arrays.equals(SpnegoOid, SPNEGO_OID)) {
                throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                        + "SPNEGO OID not found, not SPNEGO");
            }

            /****************************************************************************
             * pull this off the stream and ignore it...
             ***************************************************************************/
            pTag = tokenBuf.read();
            if (pTag != 0xa0) {
                throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: " + "Not a NegTokenInit");
            }

            getLengthDER(tokenBuf);

            /****************************************************************************
             * pull off the sequence and ignore it.
             ***************************************************************************/
            pTag = tokenBuf.read();
            // 48 is 0x30, the DER SEQUENCE tag.
            if (pTag != 48) {
                // bad construction
                throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                        + "Invalid token format, sequence not found");
            }

            getLengthDER(tokenBuf);

            /****************************************************************************
             * If you have the built in optional value, then you have to hit the a0 and the extract the Mech list and
             * ignore it.
             ***************************************************************************/
            pTag = tokenBuf.read();

            if (pTag == -1) {
                throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                        + "Invalid token format, choice not found");
            }

            // if you hit it...
            if (pTag == 0xa0) {
                // The optional a0 element holds the mechanism list. It is only checked for shape
                // and then skipped.
                getLengthDER(tokenBuf);

                // get the sequence and ignore it ...
                pTag = tokenBuf.read();
                if (pTag != 48) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Mech list invaid, not a sequence");
                }

                mechTypeListLen = getLengthDER(tokenBuf);

                int mechTypeOffset;

                // This is the current position in tokenBytes, derived from what the stream has
                // left. For example, a 120-byte token with 100 bytes still available gives offset
                // 20.
                mechTypeOffset = tokenBytes.length - tokenBuf.available();

                // parse each mech OID to check the list is well formed
                mechOid = new ByteArrayInputStream(tokenBytes, mechTypeOffset, mechTypeListLen);
                // Each Oid built from the stream consumes one DER-encoded OID. A malformed entry
                // throws, and the catch below turns it into UamsOperationException. The parsed
                // values are not kept.
                while (mechOid.available() > 0) {
                    realOid = new Oid(mechOid);

                }

                // mechOid is a separate stream over the same array, so tokenBuf has not moved past
                // the list until this skip.
                tokenBuf.skip(mechTypeListLen);

                // if you hit the a0, read the next value
                pTag = tokenBuf.read();
                if (pTag == -1) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Invalid token format, invalid choice");
                }

            }

            // Flags the token does not carry stay false, so getUsername requests none of those
            // services.
            SPNEGODiscriminateState state = new SPNEGODiscriminateState();
            // an a1 element may carry context flags
            if (pTag == 0xa1) {
                // yank off 3 bytes
                pTag = tokenBuf.read();
                if (pTag != 0x04) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Context flags not a bit string");
                }
                // The a1 element (length 4) holds a BIT STRING: its tag, its length and its count
                // of unused bits are skipped, then the single flag byte is read.
                tokenBuf.skip(3);

                /* read in the real flag */
                pTag = tokenBuf.read();
                if (pTag == -1) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Context flags not found");
                }

                // Each bit maps to one request made in getUsername. For example, a flag byte of
                // 0x60 sets only mutual and replay (bit 0, deleg, is the most significant).
                if ((pTag & 0x80) != 0) {
                    state.contextFlagDeleg = true;
                }
                if ((pTag & 0x40) != 0) {
                    state.contextFlagMutual = true;
                }
                if ((pTag & 0x20) != 0) {
                    state.contextFlagReplay = true;
                }
                if ((pTag & 0x10) != 0) {
                    state.contextFlagSequence = true;
                }
                if ((pTag & 0x08) != 0) {
                    state.contextFlagAnon = true;
                }
                if ((pTag & 0x04) != 0) {
                    state.contextFlagConf = true;
                }
                if ((pTag & 0x02) != 0) {
                    state.contextFlagInteg = true;
                }

                // read a tag again!
                pTag = tokenBuf.read();
                if (pTag == -1) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Invalid token format, invalid choice");
                }
            }

            // Without an a2 element mechToken stays null, and getUsername then fails with
            // UamsOperationException.
            if (pTag == 0xa2) {
                getLengthDER(tokenBuf); // mechToken header length...
                pTag = tokenBuf.read(); // OCTET STRING
                if (pTag != 0x04) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Mech token invalid, not octet string");
                }

                int mechTokenEntryLen = getLengthDER(tokenBuf);
                // A negative value can come from a long-form length decoded by getLengthDER. The
                // upper bound keeps the allocation within the bytes actually left.
                if ((mechTokenEntryLen < 0) || (mechTokenEntryLen > tokenBuf.available())) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Mech token invalid length");
                }
                // get the length and try to read that many bytes
                mechTokenArray = new byte[mechTokenEntryLen];
                // A ByteArrayInputStream returns at most what is available, and the bound above
                // makes that the full length.
                if (tokenBuf.read(mechTokenArray, 0, mechTokenEntryLen) == -1) {
                    throw new UamsVerificationException("SPNEGONegotiateToken.discriminate: "
                            + "Mech token invalid EOF");
                }
                state.mechToken = mechTokenArray;
            }

            result = state;

        } catch (Exception ex) {
            // Every failure in the block leaves here as UamsOperationException. This includes the
            // UamsVerificationExceptions thrown above and Oid parse errors.
            throw new UamsOperationException("SPNEGONegotiateToken.discriminate: "
                    + "Failure parsing token:" + ex);
        }
        return result;
    }

    /**
     * Accepts the Kerberos mech token with the credentials of the given server SPN and returns the name of the
     * authenticated user without the realm. Returns null if the security context is not yet established.
     */
    public String getUsername(String targetSPN) throws Exception {

        // The name is cached once a context is established. Later calls ignore targetSPN and do no
        // GSS work.
        if (username != null) {
            return this.username;
        }

        try {

            gssManager = GSSManager.getInstance();

            // A null targetSPN fails here with NullPointerException, which the catch below
            // rewraps. The check only requires the string to start with "HTTP".
            if (!(targetSPN.startsWith("HTTP"))) {
                throw new UamsVerificationException("The webserver's SPN is not set correctly: " + targetSPN
                        + ". Format should be: HTTP/machine.domain@DOMAIN");
            }

            GSSName serverName = gssManager.createName(targetSPN, null);

            // The same Oid serves as the name type for canonicalize and as the mechanism of the
            // accept-only credential.
            Oid krbName = new Oid("1.2.840.113554.1.2.2");

            GSSCredential BOOSGSSCredential =
                    gssManager.createCredential(serverName.canonicalize(krbName), GSSCredential.INDEFINITE_LIFETIME,
                            krbName, GSSCredential.ACCEPT_ONLY);

            // A fresh credential and context are built on every call that has not yet produced a
            // name.
            GSSContext BOOSGSSContext = gssManager.createContext(BOOSGSSCredential);

            // parser requests
            if (parseInfo.contextFlagDeleg) {
                BOOSGSSContext.requestCredDeleg(true);
            }
            if (parseInfo.contextFlagMutual) {
                BOOSGSSContext.requestMutualAuth(true);
            }
            if (parseInfo.contextFlagReplay) {
                BOOSGSSContext.requestReplayDet(true);
            }
            if (parseInfo.contextFlagSequence) {
                BOOSGSSContext.requestSequenceDet(true);
            }
            if (parseInfo.contextFlagAnon) {
                BOOSGSSContext.requestAnonymity(true);
            }
            if (parseInfo.contextFlagConf) {
                BOOSGSSContext.requestConf(true);
            }
            if (parseInfo.contextFlagInteg) {
                BOOSGSSContext.requestInteg(true);
            }

            // The whole mech token is consumed from offset 0. A null mechToken throws here.
            byte[] gssServerToken =
                    BOOSGSSContext.acceptSecContext(parseInfo.mechToken, 0, parseInfo.mechToken.length);

            // determine if the context is established
            boolean establishedStatus = BOOSGSSContext.isEstablished();

            // there is a token to encode
            if ((gssServerToken != null) && (parseInfo.contextFlagMutual)) {
                // A reply is wrapped only when the client asked for mutual authentication.
                // Otherwise outputToken keeps its previous value.
                outputToken = encodeNegTokenTarg(gssServerToken, establishedStatus);
            }

            // An unfinished handshake returns null with requiresMore true and no cached name, so
            // the next call runs acceptSecContext again.
            if (!establishedStatus) {
                requiresMore = true;
                return null;
            }

            String userDomain = BOOSGSSContext.getSrcName().toString();

            // user@REALM
            int index = userDomain.indexOf('@');

            if (index != -1) {
                username = userDomain.substring(0, index);
            } else {
                username = userDomain;
            }

            requiresMore = false;
        } catch (Exception ex) {
            // Failure ends the exchange. requiresMore is false, so callers should not expect
            // another round from this token.
            requiresMore = false;
            throw new UamsOperationException("Error while authenticating user with KDC: "
                    + ex);
        }

        return this.username;
    }

    /**
     * Returns whether the token requires additional exchanges with the client (for handshake, challenge response, other
     * tokens...). You'll want to check this after a call to getUsername() - set variable based on that.
     */
    public boolean getRequiresMore() {
        // This starts true, so before getUsername is called it reports that more exchanges are
        // needed.
        return this.requiresMore;
    }

    /**
     * Returns whether the token requests mutual authentication or not.
     */
    public boolean getContextFlagMutual() {
        return this.parseInfo.contextFlagMutual;
    }

    /**
     * Returns the Base64 encoded SPNEGO token produced by acceptSecContext that is to be sent back to the client, or
     * null if there is none.
     */
    public String getOutputToken() {
        return this.outputToken;
    }

    /**
     * Wraps a Kerberos token into a Base64 encoded SPNEGO NegTokenTarg.
     * 
     */
    private String encodeNegTokenTarg(byte[] kerberosToken, boolean fCompleteNegotiation) {
        // Layers are built inside out because each DER header needs the byte length of what it
        // wraps. For example, a 200-byte token becomes 04 81 C8 plus 200 bytes (203), then a2 81
        // CB plus those 203 (206).
        if (kerberosToken == null) {
            System.out.println("No Kerberos token to encode in SPNEGO");
            return null;
        }
        try {
            // Encode the kerberos token
            System.out.println("Encoding the Kerberos token data");
            ByteArrayOutputStream kerberosTokenBuf = new ByteArrayOutputStream();
            kerberosTokenBuf.write(0x04);
            encodeLength(kerberosTokenBuf, kerberosToken.length);
            encodeBytes(kerberosTokenBuf, kerberosToken);
            byte[] kerberosTokenBin = kerberosTokenBuf.toByteArray();

            // Encode the real KERBEROS message as the response token
            System.out.println("Encoding the responseToken sequence element, encapsulated data length is: "
                    + kerberosTokenBin.length);
            ByteArrayOutputStream responseTokenBuf = new ByteArrayOutputStream();
            responseTokenBuf.write(0xa2);
            encodeLength(responseTokenBuf, kerberosTokenBin.length);
            encodeBytes(responseTokenBuf, kerberosTokenBin);
            byte[] responseTokenBin = responseTokenBuf.toByteArray();

            // Encode the Microsoft Kerberos supported mech
            System.out.println("Encoding the supportedMech sequence element, encapsulated data length is: "
                    + responseTokenBin.length);
            ByteArrayOutputStream supportedMechBuf = new ByteArrayOutputStream();
            supportedMechBuf.write(0xa1);
            encodeLength(supportedMechBuf, MS_KERBEROS_OID.length);
            // The a1 length counts only the OID bytes. The response element is then appended after
            // it in the same buffer.
            supportedMechBuf.write(MS_KERBEROS_OID);
            encodeBytes(supportedMechBuf, responseTokenBin);
            byte[] supportedMechBin = supportedMechBuf.toByteArray();

            // negResult value
            System.out.println("Encoding the negResult, encapsulated data length is: " + supportedMechBin.length);
            ByteArrayOutputStream negResultBuf = new ByteArrayOutputStream();
            // The result header is followed by exactly one value byte, which completes the
            // element.
            encodeBytes(negResultBuf, NEGOTIATE_RESULT_ELEMENT);
            if (fCompleteNegotiation) {
                negResultBuf.write((byte) 0x00); // 0 is success
            } else {
                negResultBuf.write((byte) 0x01); // 1 is incomplete
            }
            encodeBytes(negResultBuf, supportedMechBin);
            byte[] negResultBin = negResultBuf.toByteArray();

            // Encode the NegTokenTarg as a sequence
            System.out.println("Encoding the constructed sequence, encapsulated data length is: "
                    + negResultBin.length);
            ByteArrayOutputStream negTokenTargBuf = new ByteArrayOutputStream();
            // The sequence wraps the result, the supported mech and the response token, in that
            // order.
            negTokenTargBuf.write(0x30);
            encodeLength(negTokenTargBuf, negResultBin.length);
            encodeBytes(negTokenTargBuf, negResultBin);
            byte[] negTokenTargBin = negTokenTargBuf.toByteArray();

            // Encode the NegTokenTarg
            System.out.println("Encoding the SPNEGO NegTokenTarg, encapsulated data length is: "
                    + negTokenTargBin.length);
            ByteArrayOutputStream negTokenTargHeader = new ByteArrayOutputStream();
            // The outer a1 marks the whole sequence as the NegTokenTarg.
            negTokenTargHeader.write(0xa1);
            encodeLength(negTokenTargHeader, negTokenTargBin.length);
            encodeBytes(negTokenTargHeader, negTokenTargBin);
            byte[] negTokenTargHeaderBin = negTokenTargHeader.toByteArray();

            String returnValue = base64Encode(negTokenTargHeaderBin);

            return returnValue;

        } catch (IOException ioe) {
            // An IOException yields null, the same as a missing token, so getOutputToken cannot
            // tell the two apart.
            ioe.printStackTrace();
            System.out.println("Failed to encode into SPNEGO NegTokenTarg");
            return null;
        }
    }

    private void encodeBytes(ByteArrayOutputStream bufferStream, byte[] dataBin) {
        // Null data writes nothing, so a layer built from null holds only its header.
        if (dataBin == null) {
            return;
        }
        for (int i = 0; i < dataBin.length; i++) {
            bufferStream.write(dataBin[i]);
        }
    }

    /**
     * Utility function to write a length element for an ASN.1 encoded object
     * 
     */
    private void encodeLength(ByteArrayOutputStream bufferStream, int length) {
        // Lengths 0 to 127 use one byte. Longer ones use 0x80 plus the count of big-endian bytes
        // that follow: 127 gives 7F, 128 gives 81 80, and 300 gives 82 01 2C.
        if ((length < 128) && (length >= 0)) {
            bufferStream.write((byte) length);
            return;
        }
        if (length >= 0x1000000) {
            bufferStream.write(0x84);
            bufferStream.write((byte) (length >> 24));
            bufferStream.write((byte) (length >> 16));
            bufferStream.write((byte) (length >> 8));
        } else if (length >= 0x10000) {
            bufferStream.write(0x83);
            bufferStream.write((byte) (length >> 16));
            bufferStream.write((byte) (length >> 8));
        } else if (length >= 0x100) {
            bufferStream.write(0x82);
            bufferStream.write((byte) (length >> 8));
        } else {
            bufferStream.write(0x81);
        }
        bufferStream.write((byte) length);
    }

    /**
     * Reads one DER length and leaves the stream positioned just after it.
     */
    private static int getLengthDER(ByteArrayInputStream bais) {
        int bodyLength = bais.read();

        if ((bodyLength & 0x80) != 0) {
            // long form: the low bits give the number of length bytes that follow
            byte[] bodyLengthArray = new byte[(bodyLength & 0x7f) + 1];
            bais.read(bodyLengthArray, 1, bodyLengthArray.length - 1);
            bodyLength = new BigInteger(bodyLengthArray).intValue();
            System.out.println("The returned value is:" + bodyLength);
        } else {
            System.out.println("The length is:" + bodyLength);
        }
        return bodyLength;
    }

    /**
     * ASN.1 (DER) decoded information acquired - this is the return object for the discriminate operation. This is
     * basically a C-style struct.
     * 
     * 
     */
    protected static class SPNEGODiscriminateState {

        // mech token that we need to parse...
        protected byte[] mechToken = null;

        // context flags - determines type of operations to request
        protected boolean contextFlagDeleg = false;
        /**
         * discriminate fills these and getUsername reads them. False means the client did not ask
         * for that service.
         */
        protected boolean contextFlagMutual = false;
        protected boolean contextFlagReplay = false;
        protected boolean contextFlagSequence = false;
        protected boolean contextFlagAnon = false;
        protected boolean contextFlagConf = false;
        protected boolean contextFlagInteg = false;

    }

}
