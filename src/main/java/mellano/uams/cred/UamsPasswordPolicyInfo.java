package mellano.uams.cred;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * Password policy settings used when generating or verifying passwords. Every numeric rule treats
 * zero as switched off, and every string or array rule treats null as switched off. No setter
 * checks ranges or consistency, such as the minimum length not being above the maximum.
 */
public final class UamsPasswordPolicyInfo implements Cloneable,
    Serializable, UamsSerializable {
    /** Minimum length of password an user may have. */
    private int m_minLen;
    /** Maximum length of password an user may have. */
    private int m_maxLen;
    /**
     * Minimum number of lowercase characters. Zero value is default meaning that the password should not have to
     * obey this request.
     */
    private int m_lowCaseMin;
    /**
     * Minimum number of uppercase characters. Zero value is default meaning that the password should not have to
     * obey this request.
     */
    private int m_upCaseMin;
    /**
     * Minimum number of numeric characters. Zero value is default meaning that the password should not have to
     * obey this request.
     */
    private int m_numericMin;
    /**
     * Minimum number of non alphanumeric characters. Zero value is default meaning that the password should not
     * have to obey this request.
     */
    private int m_nonAlphaMin;
    /**
     * Maximum number of the same consecutive characters to be used in the password string. For example - problem
     * occurs when the maximum item is set to 2 and the password chosen is AAAtest. Zero value is default meaning
     * that the password should not have to obey this request.
     */
    private int m_consecCharsNum;
    /*
     * Maximum number of ASCII table contiguous letters, digits and special chars in the password string.
     * Contiguous number of characters which after comparing the ASCII table ASCII values are sequenced one after
     * the other. Zero value is default meaning that the password should not have to obey this request.
     */
    private int m_ascendCharsNum;
    /** Names of the physical properties that the password must not be equal to. */
    private String[] m_propsForCheck = null;
    /**
     * Contain if or not to to check the appearnce of a user id (case insensetive) in a password.
     */
    private boolean m_checkUserId;
    /** The file path for the bad paterns file. */
    private String m_filePath;
    /** Contains the password regular expression. */
    private String m_regexp;
    /** The number of history password to save to prevent the ability to repeat password. */
    private int m_pwdHistorySize;

    /**
     * Creates a policy with no restrictions except the default maximum length.
     */
    public UamsPasswordPolicyInfo() {
        // Only the maximum length is non-zero, so a fresh policy limits nothing but length, up to
        // 240 characters.
        this.m_minLen = 0;
        // This is the UAMS defaulf maximum password length.
        this.m_maxLen = 240;
        this.m_lowCaseMin = 0;
        this.m_upCaseMin = 0;
        this.m_numericMin = 0;
        this.m_nonAlphaMin = 0;
        this.m_consecCharsNum = 0;
        this.m_ascendCharsNum = 0;
        this.m_propsForCheck = null;
        this.m_checkUserId = false;
        this.m_filePath = null;
        this.m_regexp = null;
        this.m_pwdHistorySize = 0;
    }

    /**
     * Allows to set the minimal number of characters allowed for a password.
     * 
     * @param minLen minimal number of characters to be set.
     */
    public void setMinimalLength(int minLen) {
        // Zero, the default, sets no lower bound.
        m_minLen = minLen;
    }

    /**
     * Returns the minimal number of characters allowed for a password.
     * 
     * @return the minimal number of characters allowed for a password.
     */
    public int getMinimalLength() {
        return m_minLen;
    }

    /**
     * Allows to set the maximal number of characters allowed for a password.
     * 
     * @param maxLen maximal number of characters to be set.
     */
    public void setMaximalLength(int maxLen) {
        // Replaces the default of 240; the value is not compared with the minimum.
        m_maxLen = maxLen;
    }

    /**
     * Returns the maximal number of characters allowed for a password.
     * 
     * @return the maximal number of characters allowed for a password.
     */
    public int getMaximalLength() {
        return m_maxLen;
    }

    /**
     * Allows to set the minimal number of lower case characters that must be included in a password.
     * 
     * @param lowCaseMin minimal number of lower case characters to be set.
     */
    public void setLowerCaseMin(int lowCaseMin) {
        // Zero turns this rule off; the same holds for the upper-case, digit and non-alphanumeric
        // minimums.
        m_lowCaseMin = lowCaseMin;
    }

    /**
     * Returns the minimal number of lower case charactres allowed for a password.
     * 
     * @return the minimal number of lower case charactres allowed for a password.
     */
    public int getLowerCaseMin() {
        return m_lowCaseMin;
    }

    /**
     * Allows to set the minimal number of upper case characters that must be included in a password.
     * 
     * @param upCaseMin minimal number of upper case characters to be set.
     */
    public void setUpperCaseMin(int upCaseMin) {
        m_upCaseMin = upCaseMin;
    }

    /**
     * Returns the minimal number of upper case charactres allowed for a password.
     * 
     * @return the minimal number of upper case charactres allowed for a password.
     */
    public int getUpperCaseMin() {
        return m_upCaseMin;
    }

    /**
     * Allows to set the minimal number of digit characters that must be included in a password.
     * 
     * @param numericMin minimal number of digit characters to be set.
     */
    public void setNumericMin(int numericMin) {
        m_numericMin = numericMin;
    }

    /**
     * Returns the minimal number of digit charactres allowed for a password.
     * 
     * @return the minimal number of digit charactres allowed for a password.
     */
    public int getNumericMin() {
        return m_numericMin;
    }

    /**
     * Allows to set the minimal number of non alphanumeric characters that must be included in a password.
     * 
     * @param nonAlphaMin minimal number of non alphanumeric characters that must be included in a password to
     *            be set.
     */
    public void setNonAlphaNumMin(int nonAlphaMin) {
        m_nonAlphaMin = nonAlphaMin;
    }

    /**
     * Returns the minimal number of non alphanumeric characters allowed for a password.
     * 
     * @return the minimal number of non alphanumeric characters allowed for a password.
     */
    public int getNonAlphaNumMin() {
        return m_nonAlphaMin;
    }

    /**
     * Allows to set the maximal number of permitted consecutive occurances of the same character in a
     * password.
     * 
     * @param consecCharsNum maximal number of permitted consecutive occurances of the same character in a
     *            password to be set.
     */
    public void setConsecCharsNum(int consecCharsNum) {
        // Zero turns the rule off. With 2, 'AAtest' has two equal characters in a row and keeps
        // the rule, while 'AAAtest' has three and breaks it.
        m_consecCharsNum = consecCharsNum;
    }

    /**
     * Returns the maximal number of permitted consecutive occurances of the same character in a password.
     * 
     * @return the maximal number of permitted consecutive occurances of the same character in a password.
     */
    public int getConsecCharsNum() {
        return m_consecCharsNum;
    }

    /**
     * Allows to set the maximal number of ASCII table contiguous letters, digits and special chars in the
     * password string.
     * 
     * @param ascendCharsNum contains the maximal number of ASCII table contiguous letters, digits and special
     *            chars in the password string defined by the user.
     */
    public void setAscendCharsNum(int ascendCharsNum) {
        // Counts runs whose character codes rise by one at each step: 'abc' is codes 97, 98, 99, a
        // run of 3, so a limit of 2 rejects it. Zero turns the rule off.
        m_ascendCharsNum = ascendCharsNum;
    }

    /**
     * Returns the maximal number of ASCII table contiguous letters, digits and special chars in the password
     * string.
     * 
     * @return the maximal number of ASCII table contiguous letters, digits and special chars in the password
     *         string.
     */
    public int getAscendCharsNum() {
        return m_ascendCharsNum;
    }

    /**
     * Allows to set the if or not to to check appearance of a user id (case insensetive) in a password.
     * 
     * @param checkUserId indicates if to check or not to check appearance of a user id (case insensetive) in a
     *            password.
     */
    public void setCheckUserId(boolean checkUserId) {
        // False, the default, leaves the user id check off.
        m_checkUserId = checkUserId;
    }

    /**
     * Returns whether to check the appearance of a user id in a password.
     * 
     * @return the if or not to to check appearance of a user id (case insensetive) in a password.
     */
    public boolean getCheckUserId() {
        return m_checkUserId;
    }

    /**
     * Sets the file path for the bad paterns file.
     * 
     * @param filePath the file path for the bad paterns file to be set.
     */
    public void setBadPatternsFile(String filePath) {
        // Null, the default, means no bad patterns file is named.
        m_filePath = filePath;
    }

    /**
     * Returns the file path for the bad paterns file.
     * 
     * @return the file path for the bad paterns file.
     */
    public String getBadPatternsFile() {
        return m_filePath;
    }

    /**
     * Allows to set the regular expression to which a password must confirm.
     * 
     * @param regexp the regular expression to which a password must confirm to be set.
     */
    public void setRegExpPattern(String regexp) {
        // Null, the default, means no regular expression is set.
        m_regexp = regexp;
    }

    /**
     * Returns the regular expression to which a password must confirm.
     * 
     * @return the regular expression to which a password must confirm.
     */
    public String getRegExpPattern() {
        return m_regexp;
    }

    /**
     * Allows to set the maximal number of password history to save to prevent the ability to repeat password.
     * 
     * @param pwdHistorySize the maximal number of password history to save to prevent the ability to repeat
     *            password to be set.
     */
    public void setCredHistorySize(int pwdHistorySize) {
        // Zero, the default, keeps no password history.
        m_pwdHistorySize = pwdHistorySize;
    }

    /**
     * Returns maximal number of password history to save to prevent the ability to repeat password.
     * 
     * @return maximal number of password history to save to prevent the ability to repeat password.
     */
    public int getCredHistorySize() {
        return m_pwdHistorySize;
    }

    /**
     * Allows to set the names of the physical properties that the password must not be equal to.
     * 
     * @param propsForCheck the names of the physical properties that the password must not be equal to to be
     *            set.
     */
    public void setPropsForCheck(String[] propsForCheck) {
        // The array is kept by reference, not copied, so later changes by the caller show through
        // this policy and any clone of it. Null means no properties are checked.
        m_propsForCheck = propsForCheck;
    }

    /**
     * Returns the names of the physical properties that the password must not be equal to.
     * 
     * @return the names of the physical properties that the password must not be equal to.
     */
    public String[] getPropsForCheck() {
        // Returns the stored array itself, so changes to it alter this policy.
        return m_propsForCheck;
    }

    /**
     * Clones this object.
     * 
     * @return the new object as clone of the current object.
     * @throws CloneNotSupportedException if cloning of this object is not supported.
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields one by one: primitives and strings are independent
        // afterwards, but the props array is shared with the original. Since the class is final
        // and Cloneable, the declared exception is never thrown here.
        return super.clone();
    }
}
