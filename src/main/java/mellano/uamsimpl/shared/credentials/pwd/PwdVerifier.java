package mellano.uamsimpl.shared.credentials.pwd;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.util.BitSet;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * PwdVerifier is the component which performs password verification.
 * It contains the rules for the password format like:
 * minimal length, maximal length,
 * numer of different characters, non identical consecutive characters,
 * bad patterns dictionary, user identity .
 * Note that the class this class contains password verification rules
 * only. Once the verification fails the exception is thrown.
 */
public class PwdVerifier
{
  /** Passwords must contain at least this much chars */
    int       m_length = 0;
    /** Passwords must contain at most this much chars */
    int       m_maxLength = 0;
    /** Minimal number of lower case alphabetic letters (0 = not checked). */
    int       m_alph_lower_num = 0;
    /** Minimal number of upper case alphabetic letters (0 = not checked). */
    int       m_alph_capital_num = 0;
    /** Minimal number of numeric characters (0 = not checked). */
    int       m_numeric_num = 0;
    /** Minimal number of non-alphanumeric characters (0 = not checked). */
    int       m_non_alph_num = 0;
    /** Password must not contain user id info. */
    boolean   m_idCheck;
    /** Password must not contain consecutive identical characters; this field's
        value is the length of a consecutive series that is rejected. A value of less than
        2 indicates that this parameter is not active. */
    int       m_check_consec_chars;
    /** the HashMap of Bad Patterns to check against */
    HashMap   m_map = null;
    /** the bitset of lengths of all active elements in the map */
    BitSet    m_lengths = null;
    /** the pwd regexp pattern */
    String  m_pwdRegexpPattern = null;
    
    /**
     * Constructor that takes all properties
     * @param minLength
     * @param maxLength
     * @param alphLower
     * @param alphCapital
     * @param numeric
     * @param nonAlph
     * @param idCheck
     * @param consecCharNum
     * @param lengths
     * @param map
     * @param pwdRegexpPattern
     */
    public PwdVerifier(int minLength, int maxLength, int alphLower, int alphCapital,
                       int numeric,int nonAlph, boolean idCheck,int consecCharNum, 
                       BitSet lengths,
                       HashMap map, String pwdRegexpPattern) 
    {
        m_length = minLength;
        m_maxLength = maxLength;
        m_alph_lower_num = alphLower;
        m_alph_capital_num = alphCapital;
        m_numeric_num = numeric;
        m_non_alph_num = nonAlph;
        m_idCheck = idCheck;
        m_check_consec_chars = consecCharNum;
        m_lengths = lengths;
        m_map = map;
        m_pwdRegexpPattern = pwdRegexpPattern;
    }
    
     /**
     * Constructor without maximal length, consecutive characters and regexp pattern
     * @param minLength
     * @param alphLower
     * @param alphCapital
     * @param numeric
     * @param nonAlph
     * @param idCheck
     * @param lengths
     * @param map
     */
    public PwdVerifier(int minLength, int alphLower, int alphCapital,
                       int numeric,int nonAlph, boolean idCheck,
                       BitSet lengths,
                       HashMap map) 
    {
        // m_maxLength is left unbounded and m_pwdRegexpPattern stays null, so checkRegexpPatterns
        // accepts any password.
        m_length = minLength;
        m_maxLength = Integer.MAX_VALUE;
        m_alph_lower_num = alphLower;
        m_alph_capital_num = alphCapital;
        m_numeric_num = numeric;
        m_non_alph_num = nonAlph;
        m_idCheck = idCheck;
        m_check_consec_chars = 0;
        m_lengths = lengths;
        m_map = map;
    }
    
    /**
     * Check the password length
     * @param password
     * @throws UamsVerificationException
     */
    public void checkLength(String password)
        throws UamsVerificationException
    {
        int length = password.length();
        // The minimum is checked before the maximum, and both bounds are inclusive.
        if(length < m_length)
        { 
            throw new  UamsVerificationException("Password verification error: Password should contain at least " + m_length + " characters.");
        }
        if (length > m_maxLength)
        { 
            throw new  UamsVerificationException("Password verification error: " +
            		                             "Password should contain not more than " + 
                                                 m_maxLength + " characters."); 
        }
    }
    
    /**
     * Check the number of characters of each type
     * @param password
     * @throws UamsVerificationException
     */
    public void countCharTypes( String password)
        throws UamsVerificationException
    {
        int capital = 0;
        int lower = 0;
        int numeric = 0;
        int nonalnum = 0;
        
        for(int i = 0; i< password.length(); i++)
        {
            char ch = password.charAt(i);
            // Letters that have no case fall through to the non-alphanumeric count. isDigit also
            // counts non-ASCII digits.
            if (Character.isLetter(ch) && Character.isLowerCase(ch)){
                lower++;
            }
            else if (Character.isLetter(ch) && Character.isUpperCase(ch)){
               capital++;
            }
            else if (Character.isDigit(ch))
               numeric++;
           else 
               nonalnum++;
        }
        
        // Shortfalls are checked in the order lower, capital, numeric, non-alphanumeric, and only
        // the first one is reported.
        if(lower < m_alph_lower_num && m_alph_lower_num != 0)
        { 
            throw new  UamsVerificationException("Password verification error: Password should contain at least " + m_alph_lower_num + " lower alphabetic characters."); 
        }
        
        if(capital < m_alph_capital_num && m_alph_capital_num != 0)
        { 
            throw new  UamsVerificationException("Password verification error: Password should contain at least " + m_alph_capital_num + " capital alphabetic characters."); 
        }
        
        if (numeric < m_numeric_num && m_numeric_num != 0)
        { 
            throw new  UamsVerificationException("Password verification error: Password should contain at least " + m_numeric_num + " numeric characters."); 
        }
        
        if (nonalnum < m_non_alph_num && m_non_alph_num != 0 )
        { 
            throw new  UamsVerificationException("Password verification error: Password should contain at least " + m_non_alph_num + " non alphanumeric characters."); 
        }
    }
    /**
     * Check password against the bad patterns map.
     * @param password to check
     * @throws UamsVerificationException
     */
    public void checkBadPatterns( String password) 
         throws UamsVerificationException
    {
        int length = password.length();
        String sb;
        int id;
        Object badPattern = null;
        // Only substring lengths whose bit is set in m_lengths are scanned, and m_lengths and
        // m_map must not be null. For "Ab1Cd" and length 2, the keys looked up are "ab", "b1",
        // "1c" and "cd".
        for(int l = 1; l<=length; l++){
          if (!m_lengths.get(l))  continue;
          for (id = 0; id+l <= length; id++)
              {
              sb = password.substring(id,id+l);
              // Substrings are trimmed and lowercased before lookup, so map keys must be stored in
              // that form to match.
              if ((badPattern = m_map.get(sb.trim().toLowerCase())) != null)
                    throw new  UamsVerificationException("Password verification error: Password should not contain  : " + sb); 
              }
        } // for l
    
    }
    /**
     * @param password
     * @throws UamsVerificationException
     */
    public void checkRegexpPatterns( String password) 
     throws UamsVerificationException
    {
        boolean regexpPatternOK = true;
     
        if(m_pwdRegexpPattern != null ){ // we have regexp pwd pattern
      
            try{
                // Pattern.matches needs the whole password to match, not just a part of it. The
                // pattern is compiled on every call.
                regexpPatternOK = Pattern.matches(m_pwdRegexpPattern, password);
            }catch(PatternSyntaxException pse){
                throw new UamsVerificationException("PwdVerifier >>> :The Password Regular-Expresion pattern is illegal:"
                                                    +m_pwdRegexpPattern);
            }
            if(!regexpPatternOK ){
                throw new UamsVerificationException("PwdVerifier >>> :Password should be composed of the regular expresion pattern.");
            }
        } 
    } // checkRegexpPatterns
 
    /**
     * check if user id exists in the password.
     * @param password to check
     * @throws UamsVerificationException throwed in fail case
     */
    public void checkUserId(String password, UamsUser userId)
        throws UamsVerificationException
    {
        // A case-insensitive substring test that runs only when m_idCheck is set. An empty user
        // name matches every password.
        if (m_idCheck && password.toLowerCase().indexOf(
                userId.getName().toLowerCase()) != -1
           )
        {
             throw new  UamsVerificationException("Password verification error: Password should not contain user id ."); 
        } 
    }

    /**
     * Check password history for the given seed.
     * @param history - a password history to check and add the passowrd to
     * @param pwd a password to check against a History
     * @param userId the user whose name hash is used as the seed number
     * @exception UamsOperationException
     */
    public void checkPasswordHistory( PasswordHistory history, UamsPasswordCredential pwd, UamsUser userId)
         throws UamsVerificationException,  UamsOperationException
    {
        // The user name's hashCode is the seed, so checks and adds for one user use the same seed.
        int seed = userId.getName().hashCode();
        // Checking before adding keeps the new password from matching itself. A rejected password
        // is never added, because the exception leaves before the add.
        history.checkPassword(pwd, seed);
        history.addPassword(pwd, seed);
    }
    
    /**
     * Check if we have a series of identical consecutive characters
     * reaching the configured length.
     *
     * @param password to check
     * @throws  UamsVerificationException throwed in fail case
     */
     public void checkConsecutiveChars(String password)
                               throws UamsVerificationException
    {
     // Values below 2 turn the check off.
     if(m_check_consec_chars <= 1 )
         return;
     
     int len = password.length();
     // currSize is the length of the current run of equal characters. With a limit of 3, "aab"
     // passes and "aaab" fails at the third 'a'.
     int currSize = 1;
     for (int i=0; i < len-1; i++){
         if (password.charAt(i) == password.charAt(i+1))
            currSize++;
         else
            currSize = 1;
         if (currSize == m_check_consec_chars)
             throw new  UamsVerificationException("Password verification error: " +
             		"Password should not contain "+m_check_consec_chars +
             		" identical consecutive characters");
     }        
    }
}
