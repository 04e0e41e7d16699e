package mellano.uamsimpl.shared.credentials.pwd;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.security.SecureRandom;
import java.util.BitSet;

/**
 * This class provides the functionality of a password generator.
 * An instance of this class is initialized with a {@link PwdVerifier} instance,
 * and it is assumed that the caller also has a UserId instance.
 * With these two data elements, the class provides a method to produce
 * a password that is compliant with the verifier data and the user id data.
 */

public class PwdGenerator {

    protected static final String CAP_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";             //$NON-NLS-1$
    protected static final String LOW_CHARS = "abcdefghijklmnopqrstuvwxyz";             //$NON-NLS-1$
    protected static final String NUM_CHARS = "1234567890";                             //$NON-NLS-1$
    /**
     * Used only for the required non-alphanumeric characters. The template never contains these.
     */
    protected static final String NONALPHA_CHARS = "~!@#$%^&*()_+|=-[]{}'.,:;?<>"; //$NON-NLS-1$
    protected static final String ALGORITHM = "SHA1PRNG";                           //$NON-NLS-1$

    /** The total candidate characters for the password. This is used to form the password template */
    protected static final String ALL_CHARS = CAP_CHARS + LOW_CHARS + NUM_CHARS ; 
    
    /**
     * The name of the property which defines the random algorithm name.
     */
    public final String PN_RANDOM_ALGORITHM_NAME = "pwd.generator.random.algorithm";
    /**
     * The default value of the property.
     */
    protected String DEFAULT_RANDOM_ALGORITHM =  ALGORITHM;
    
    /** The verifier to generate the password for. We assume that all characters
        will be uppercase, lowercase, numeric or non alphabetic,
        and that all non-alpha characters will be listed among the
        NONALPHA_CHARS string. */
    PwdVerifier  m_verifier;

    /** The password length that will be generated. */
    int     m_length;
    /**
     * Size of ALL_CHARS: 26 + 26 + 10 = 62.
     */
    int     m_allLength;
    /** The randomizer used by the template and password generation methods. */
    SecureRandom m_rand;

    /**
     * Create a new password generator with the given verifier instance.
     * @param verifier the password verifier. It is assumed that the
     *        caller builds the verifier from a constant length
     *        specification. Changing the properties of the verifier
     *        (and the respective <i>m_xxx</i> fields of the verifier)
     *        during the work with the generator, might create
     *        inconsistency between the verifier and the generator.
     *        We strongly recommend creating a new generator after
     *        each change in the properties of the verifier.
     * @exception UamsOperationException
     */
    public PwdGenerator(PwdVerifier verifier)  throws UamsOperationException {
        // The algorithm name comes from a system property and defaults to SHA1PRNG. An unknown
        // name fails construction with UamsOperationException.
        String algName = UamsSystem.getProperty(PN_RANDOM_ALGORITHM_NAME, 
                                                DEFAULT_RANDOM_ALGORITHM);
        try
        {
            m_rand = SecureRandom.getInstance(algName);
        }
        catch(Exception e)
	    {
            String errMsg = UamsException.getNestedMessage(
                    " PwdGenerator >> Cann't create random instance .",e); //$NON-NLS-1$
            System.out.println(errMsg);
            throw new UamsOperationException(errMsg);
	    }
        m_verifier = verifier;
        // Length is the larger of the minimum length and the sum of the per-type minimums, so all
        // required characters fit. Minimums 2+2+1+1 with length 8 give 8; with length 4 they give
        // 6.
        m_length = Math.max(m_verifier.m_alph_capital_num + m_verifier.m_alph_lower_num +
                            m_verifier.m_non_alph_num + m_verifier.m_numeric_num,
                           verifier.m_length);
         m_allLength = CAP_CHARS.length() + LOW_CHARS.length() + NUM_CHARS.length();
    }
    
    /**
     * Put all the pattern characters (capitals, lowers, ...) into random
     * free locations of the buffer.
     * @param locations the array that we put the characters to
     * @param used the used locations
     */
    protected void GeneratePwd(StringBuffer locations, BitSet used)
    {
        // Put random characters in the locations we still have.
        SetChars(m_verifier.m_alph_capital_num,CAP_CHARS,locations,used);
        // Positions claimed by earlier calls stay set in used, so later character classes never
        // overwrite them. Positions left unclaimed keep their template character.
        SetChars(m_verifier.m_alph_lower_num,LOW_CHARS,locations,used);
        SetChars(m_verifier.m_numeric_num,NUM_CHARS,locations,used);
        SetChars(m_verifier.m_non_alph_num,NONALPHA_CHARS,locations,used);
    }
    
     /**
     * Produce a password template. The method returns a template
     * of random capital, lower and numeric characters.
     * The method produces a different result
     * for each call. The amount of different strings that this method
     * can create is AlphabeticChars^Length.
     *
     * @param newPwdLength the length of the template to create
     * @return the password template
     */
    public String generatePwdTemplate(int newPwdLength)
    {
        String ydmbl="";

        for (int dlt = 0; dlt < newPwdLength; dlt++)
        {
            // Each template position is drawn from letters and digits only. A length of 0 gives an
            // empty string.
            ydmbl += ALL_CHARS.charAt(Math.abs( NextRandInt(m_allLength)));
        }
        return ydmbl;
    }
    
    /**
     * get the new generated password including the user id.
     * The method produces different password then before for each call
     * @param userId the user identity object
     * @return the new password
     */
    public String GeneratePassword(UamsUser userId)
    {
        // A fresh template is built for each round, and the required characters are placed over
        // it. Length and per-type minimums hold by construction, so only
        // bad patterns and the user id are checked.
        StringBuffer sbLocations;
        String newPwd;
        BitSet used = new BitSet(m_length);
        boolean bInvalid;
        do {
            bInvalid = true;
            // XOR with itself clears every bit, so each round picks fresh positions.
            used.xor(used);
            sbLocations = new StringBuffer(generatePwdTemplate(m_length));
            GeneratePwd(sbLocations, used);
            // Make sure this is a legal password.
            newPwd = sbLocations.toString();
            try {
                m_verifier.checkBadPatterns(newPwd);
                m_verifier.checkUserId(newPwd,userId);
                bInvalid =  false;
            }
            catch (UamsVerificationException s) {
                bInvalid = true;
            }
        } while (bInvalid);
        return newPwd;
    }

    /**
     * Get the next free location in the string.
     * We want to make sure we don't override the pattern characters, so
     * we use 'used' to keep track of these locations.
     * @param used the used locations
     * @return an integer which is the next location
     */
    protected int NextLocation(BitSet used)
    {
        // Probes forward from a random start, wrapping at m_length. It needs a free position,
        // which the sizing in the constructor provides.
        int ans = NextRandInt(m_length);
        while(used.get(ans)) ans = ++ans % m_length;
        used.set(ans);
        return ans;
    }

    /**
     * Get the next random integer which is strictly less than <i>num</i>
     * @param num the upper bound (exclusive) for the requested random
     * @return the random number
     */
    protected int NextRandInt(int num)
    {
        
         // num must be positive; zero throws ArithmeticException.
         return (m_rand.nextInt() & Integer.MAX_VALUE)%num;
    }
    
    /**
     * Put <i>num</i> characters from <i>chars</i> in random locations in
     * <i>locations</i>. In the process, update <i>used</i> which is always
     * the locations that are already used.
     * @param num number of characters to set
     * @param chars the characters to put in the string
     * @param locations the list of locations to put them in
     * @param used the locations already assigned
     */
    protected void SetChars(int num, String chars, StringBuffer locations, BitSet used)
    {
        int cLen = chars.length();
        // Each character is chosen at random from chars and placed at a distinct free position.
        while (num-- > 0)
            locations.setCharAt(NextLocation(used),chars.charAt(NextRandInt(cLen)));
    }
}
