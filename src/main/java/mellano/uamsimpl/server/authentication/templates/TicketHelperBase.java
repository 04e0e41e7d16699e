package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.crypto.CipherFitter;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.SimpleResourcePoolBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * TicketHelperBase provides basic implementation of the ticket utility class. It only requires from inheritors
 * provide ticket type prefix and implementation of the ticket information class.
 */
public abstract class TicketHelperBase implements UamsTicketHelper {

    // PN_TICKET_INFO_CACHE_SIZE - number of ticket info cached internally, defined as ticket/ticket_info pairs
    public static final String PN_TICKET_INFO_CACHE_SIZE = "authentication.tickethelper.cachesize";
    // default value of ticket cache size
    protected static final int DEFAULT_TICKET_INFO_CACHE_SIZE = 20;

    // ticket info cache. Cached ticket info does not always reflect latest information about
    // ticket owner.
    protected static LRUTable m_ticketInfoCache = null;

    /* PN_KEY_FILE_NAME - file name used for reading, creating and storing encoding/decoding key
     */
    public static final String PN_KEY_FILE_NAME = "authentication.tickethelper.keyfile";
    // default file name used for reading, creating and storing encoding/decoding key
    protected static String DEFAULT_KEY_FILE_NAME = "key.tmp";

    /* TICKET SIGNATURE */
    protected static byte[]  TICKET_SIGNATURE_BYTES = { 0x10,0 }; // suggested not ASCII code
    protected       String  TICKET_SIGNATURE;
    protected       int     TICKET_SIGNATURE_LENGTH;
    protected static final int     INVALID_HEADER = -1;
    // To be overriden by concrete class implementation
    protected             String  m_ticketTypeId = "";

    /* PN_CIPHER_PROVIDER_NAME - crypto provider name used for initialization of Cipher object
     */
    public static final String PN_CIPHER_PROVIDER_NAME = "authentication.tickethelper.cipher.provider";
    // crypto provider name used for initialization of Cipher object
    protected static String DEFAULT_CIPHER_PROVIDER_NAME = null;

    public static final String PN_CIPHER_ALGORITHM_NAME = "authentication.tickethelper.cipher.algorithm";
    protected static String     DEFAULT_CIPHER_ALGORITHM_NAME = "TripleDES";

    // PN_XORKEY_ENCREASE - used in obfuscating the ticket string. increment in byte added at each consecutive byte
    public static final String PN_XORKEY_ENCREASE = "authentication.tickethelper.xorkey.encrease";
    // incremental constant added to the xor byte at every step on obfuscation
    protected static int DEFAULT_XORKEY_ENCREASE = 0x27;

    // crypto parameters and key used for encoding and decoding
    protected static String provider = null;
    protected static String algorithm = null;
    protected static Key m_des_key;
    static {
        try {
            Class.forName("mellano.uamsimpl.crypto.CryptoSystem");

            provider = UamsSystem.getProperty(PN_CIPHER_PROVIDER_NAME, DEFAULT_CIPHER_PROVIDER_NAME);
            algorithm = UamsSystem.getProperty(PN_CIPHER_ALGORITHM_NAME, DEFAULT_CIPHER_ALGORITHM_NAME);
            m_des_key = getKey();
        } catch (Exception irp) {
            String nestedMessage = UamsException.getNestedMessage("crypto initialization, could not initialize crypto system. ",irp);
            System.out.println(nestedMessage);
            throw new Error(nestedMessage);
        }
        // initialize ticket cache
        int cacheSize = UamsSystem.getPropertyInt(PN_TICKET_INFO_CACHE_SIZE, DEFAULT_TICKET_INFO_CACHE_SIZE);

        m_ticketInfoCache = new LRUTable(cacheSize);
    }
    protected Random      randomGen = null;
    protected SimpleResourcePoolBase encodersPool = null;
    protected SimpleResourcePoolBase decodersPool = null;

    // each byte is XORed with a key byte to hide it for external viewers;
    // the key is increased by <encrease-key> for every next byte
    protected int xorIncrease = 0;

    public TicketHelperBase() {
        //construction of necessary objects common for all accessors

        // store increment for data obfuscation
            xorIncrease = UamsSystem.getPropertyInt(PN_XORKEY_ENCREASE, DEFAULT_XORKEY_ENCREASE);
            if( xorIncrease == 0 ) {
                System.out.println("********* "+PN_XORKEY_ENCREASE+" property can't be zero");
                throw new RuntimeException(PN_XORKEY_ENCREASE+" property cant' be zero");
            }
            // initialize random generator with seed=system_time/xorincrease
            randomGen = new Random(System.currentTimeMillis()/xorIncrease);

        try {
            //ticket signature taken from array
            TICKET_SIGNATURE = bytesToString(TICKET_SIGNATURE_BYTES);
            TICKET_SIGNATURE_LENGTH = TICKET_SIGNATURE.length();

        } catch (Exception irp) {
            String nestedMessage = UamsException.getNestedMessage("TicketHelperBase: failed to init TICKET SIGN: ",irp);
            System.out.println(nestedMessage);
            throw new Error(nestedMessage);
        }

        encodersPool = new SimpleResourcePoolBase() {
            protected Object createResource() throws UamsException {
                try {
                    Cipher cipher;
                    if(provider == null)
                        cipher = Cipher.getInstance(algorithm);
                    else
                        cipher = Cipher.getInstance(algorithm, provider);
                    CipherFitter.fit(cipher);
                    cipher.init(Cipher.ENCRYPT_MODE, m_des_key);
                    return cipher;

                } catch (Exception irp) {
                    String nestedMessage = UamsException.getNestedMessage("Failed to get Cipher: ",irp);
                    System.out.println(nestedMessage);
                    throw new UamsOperationException(nestedMessage);
                }
            }
        };

        decodersPool = new SimpleResourcePoolBase() {
            protected Object createResource() throws UamsException {
                try {
                    Cipher cipher;

                    if(provider == null)
                        cipher = Cipher.getInstance(algorithm);
                    else
                        cipher = Cipher.getInstance(algorithm, provider);
                    CipherFitter.fit(cipher);
                    cipher.init(Cipher.DECRYPT_MODE, m_des_key);
                    return cipher;

                } catch (Exception irp) {
                    String nestedMessage = UamsException.getNestedMessage("Failed to get Cipher: ",irp);
                    System.out.println(nestedMessage);
                    throw new UamsOperationException(nestedMessage);
                }

            }
        };
    }


    // checks if the submitted string is in this ticket format.
    public boolean isTicket(Object context, String ticket) {
        if (ticket == null)
            return false;
        return (
                ticket.regionMatches(0,TICKET_SIGNATURE, 0, TICKET_SIGNATURE_LENGTH) &&
                ticket.regionMatches(TICKET_SIGNATURE_LENGTH,m_ticketTypeId , 0, m_ticketTypeId.length())
        );
    }

    public boolean isValid(Object context,String ticket) {
            TicketInfoBase info;
            return (isTicket(context, ticket) && (info = getTicketInfo(context, ticket)) != null && info.isValid());
    }

    public final String getPrincipalName(Object context,String ticket) throws UamsOperationException {
            TicketInfoBase info = getTicketInfo(context,ticket);
            if (info == null)
                throw new UamsOperationException("Invalid ticket: " + ticket);
            return info.getPrincipalName();
    }
    // Resets Idle time if supported by implementation
    public void resetIdleTime(Object context,String ticket) throws UamsSecurityException,UamsOperationException {
        //does not support IdleTime
    }

    //creates string presentation of the ticket string.
    public String wrap(Object context,byte[] data) {
        try {
            Cipher cipher = (Cipher)encodersPool.getResource();
            byte xorKey;
            short dataLength = (short)data.length;

            //get some ~ random value as seed for XOR
            xorKey = createXORbyte();

            int blockSize = cipher.getBlockSize();
            byte[] header = prepareCryptHeader(data);

            // the buffer holds the xor seed byte, the header, 2 bytes of data length and the data,
            // padded up to a multiple of the block size
            int skipByteAtEnd = (blockSize - (data.length + header.length + 1 + 2) % blockSize) % blockSize;

            byte[] in = new byte[header.length + 1 + 2 + data.length + skipByteAtEnd];

            int cryptIndex = 0;
            in[cryptIndex++] = xorKey;

            //add 'header' to all of data..
            for (int i = 0; i < header.length; i++ ) {
                xorKey = nextXORvalue(xorKey);
                in[cryptIndex++] = (byte)(header[i] ^ xorKey);
            }

            //add plain data length - 1st byte most significant, then 2nd byte
            xorKey = nextXORvalue(xorKey);
            in[cryptIndex++] = (byte)( (dataLength >> 8) & 0xff  ^ xorKey);
            xorKey = nextXORvalue(xorKey);
            in[cryptIndex++] = (byte)( dataLength & 0xff  ^ xorKey );

            // go through all userData
            for (int i = 0; i < dataLength ; i++) {
                xorKey = nextXORvalue(xorKey);
                in[cryptIndex++] = (byte)( data[i] ^ xorKey );
             }

            if ( cryptIndex < in.length) {
                xorKey = nextXORvalue(xorKey);
                in[cryptIndex++] = (byte)(skipByteAtEnd ^ xorKey);  //first byte in skip bytes sequence indicates the lengths
            }
            while( cryptIndex < in.length )
                in[cryptIndex++] = 0;  // other bytes could be left empty


            byte[] ticket = cipher.doFinal(in);
            encodersPool.releaseResource(cipher);
            String out = bytesToString(ticket);
            return TICKET_SIGNATURE + m_ticketTypeId + out;
        } catch (Exception irp) {
            String nestedMessage = UamsException.getNestedMessage("Failed to wrap: ",irp);
            System.out.println(nestedMessage);
            return null;
        }
    }


    /*
        extracts the byte array from the string presentation*/
    public byte[] unwrap(Object context,String ticket) {
        if (!isTicket(context,ticket))
            return null;

        try {
            byte[] code = stringToBytes(ticket.substring(TICKET_SIGNATURE_LENGTH+m_ticketTypeId.length()));
            Cipher cipher = (Cipher)decodersPool.getResource();
            byte[] data =cipher.doFinal(code);
            decodersPool.releaseResource(cipher);

            int i = 0;
            //first byte is the XOR seed
            byte a0;
            a0 = data[i++];

            // go decrypt all userData
            for (int j = i; j < data.length ; j++) {
                a0 = nextXORvalue(a0);
                data[j] = (byte)( data[j] ^ a0);
            }
            int crPos = i;

            int headerLength = checkCryptHeader(data, crPos);
            if( headerLength == INVALID_HEADER ) {
                throw new UamsOperationException("Inconsistent ticket encryption/decription keys.");
            }
            crPos += headerLength;

            //data length, first byte stored is most significant "Big-endian" byte order
            short lengthPlainData = (short)((data[crPos++] << 8) + (data[crPos++] & 0xff)); // b2 + (b1 << 8);
            if( lengthPlainData + crPos == data.length || (lengthPlainData + crPos < data.length && lengthPlainData + crPos + data[lengthPlainData + crPos] ==data.length) ) {
                byte[] plainData = new byte[lengthPlainData];
                System.arraycopy(data, crPos, plainData, 0, lengthPlainData);
                return plainData;
            }else {
                throw new UamsOperationException ("Inconsistent ticket data length: "+lengthPlainData+" <-> "+(data.length - crPos));
            }

        }catch (Exception irp) {
            irp.printStackTrace();
        }
        return null;
    }

    // creates and returns the new XOR value to mask real data.
    protected byte createXORbyte() {
           byte a0 = (byte)((System.currentTimeMillis() & 0xff) + randomGen.nextInt());
        return a0;
    }
    // gets next XOR value used to mask hidden data by 'value', derived from the previous value
    protected byte nextXORvalue(byte prevValue) {
        return (byte)(prevValue + xorIncrease);
    }


    //=============================================
    // crypto header handling
    //=============================================
    // this 'crypto header' is placed before the ticket data and checked at decryption
    // by checkCryptHeader() to detect mismatching keys
    protected byte[] prepareCryptHeader(byte[] plainData) {
        // the generated array should not be changed after use
        return TICKET_SIGNATURE_BYTES;
    }
    //returns header length, or INVALID_HEADER in case of header mismatch (e.g. incorrect key)
    //WARNING - should be coordinated with prepareCryptHeader() !!!
    protected int checkCryptHeader(byte[] data) {
       return checkCryptHeader(data, 0);
    }

    //returns header length, or INVALID_HEADER in case of header mismatch (e.g. incorrect key)
    //WARNING - should be coordinated with prepareCryptHeader() !!!
    protected int checkCryptHeader(byte[] data, int startPos) {
        for (int i = 0; i < TICKET_SIGNATURE_BYTES.length; i++ ) {
            if (data[i+startPos] != TICKET_SIGNATURE_BYTES[i] )
                return INVALID_HEADER;
        }
        return TICKET_SIGNATURE_BYTES.length;
    }


    // retrieves cached info object or create new one by internal logic
    protected TicketInfoBase getTicketInfo(Object context, String ticket) {
        TicketInfoBase info;

        CacheResult cr = m_ticketInfoCache.get(ticket);
        if (cr == null) { // not in cache - create new one.
            byte[] ticketData = unwrap(context,ticket);
            if (ticketData == null)
                return null;
            info = createTicketInfo(ticketData);
            m_ticketInfoCache.put(ticket, info);
        }else
            info = (TicketInfoBase)cr.getObject();
        return info;
    }

    protected String bytesToString(byte[] in) {
        return (NonRFCBase64.encode(in));
    }

    protected byte[] stringToBytes(String in) {
        try {
            return (NonRFCBase64.decode(in));

        } catch (Exception ex) {
            String nestedMessage = UamsException.getNestedMessage("Decode failed: ", ex);
            System.out.println(nestedMessage);
            throw new RuntimeException(nestedMessage);
        }
    }


    // implemented by inheritors, assumed that the value of the array has been
    // generated by the scheme using wrap()
    protected abstract TicketInfoBase createTicketInfo(byte[] unWrappedTicket);

    // reads the key from the key file, or generates a new one and stores it in the key file
    private static Key getKey() throws Exception {
        String      fileName = UamsSystem.getProperty(PN_KEY_FILE_NAME, DEFAULT_KEY_FILE_NAME);
        Key         key = null;
        String      keyHome = System.getProperty("mellano.system.home","");

        if( !keyHome.equals("") && !keyHome.endsWith("/") && !keyHome.endsWith("\\") )
            keyHome += "/";
        File        keyFile = new File(keyHome + fileName);
        if( keyFile.exists() ) { // read it from file
            FileInputStream fis = new FileInputStream(keyFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            ois.close();
            fis.close();
            key = (Key)obj;
        }else { // create new one
            KeyGenerator keyGenerator;
            if(provider == null)
                keyGenerator = KeyGenerator.getInstance(algorithm);
            else
                keyGenerator = KeyGenerator.getInstance(algorithm, provider);
            SecretKey secretKey;
                keyGenerator.init(new SecureRandom());
                secretKey = keyGenerator.generateKey();
            FileOutputStream fos = new FileOutputStream(keyHome+fileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(secretKey);
            oos.flush();
            oos.close();
            fos.close();
            key = secretKey;
        }

        return key;
    }

}
