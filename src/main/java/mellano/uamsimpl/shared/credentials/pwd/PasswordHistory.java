package mellano.uamsimpl.shared.credentials.pwd;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsVerificationException;
import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.credentials.DigestCredential;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class keeps the passwords (one way encryption) history.
 * Warning:
 * This class is not thread safe.
 */

public class PasswordHistory
    implements UamsSerializable, Serializable
{
    /**
     * m_data holds hashed passwords as byte arrays, oldest at index 0 and newest at m_free - 1.
     * Slots from m_free on are null.
     */
    static final long serialVersionUID = 668627620327814147L;
    
    /** The Dafault size of the password history */
    public static final int DAFAULT_SIZE = 12;
    /**
     * Password information.
     */
    protected Object[]    m_data = null;
   /**
     * The first free in the passwords history array.
     */
    protected int m_free = 0;
    
    /**
     * Constructor create array with the default size.
     */
    public PasswordHistory() { this(DAFAULT_SIZE); }
    /**
     * Construct new password history for the given number of passwords
     * @param size the number of passowrds to save
     */
    public PasswordHistory(int size)
    {
        m_data = new Object[size];
        for(int i = 0; i<size; i++ )
        {
            m_data[i] = null;
        }
    }

    /**
     * get the current history size
     * @return the history size
     */
    public int getSize(){ return m_data.length; }
    
    /**
     * update the current history size
     * @param historySize the new history size to update
     */
    public void updateSize(int historySize)
    {
        Object[] newdata = new Object[historySize];
        
        // Shrinking keeps the newest entries. With m_free 5 and historySize 3, entries 4, 3 and 2
        // move to slots 2, 1 and 0, and m_free becomes 3. Otherwise all entries are copied and
        // m_free is unchanged.
        int last = m_free -1;
        if (historySize <= last){
            for(int i = historySize-1; i >= 0; i-- )
            {   
                newdata[i] = m_data[last--];
            }
            m_free = historySize;
        }
        else if (historySize > last){
            for(int i = 0; i < historySize; i++ )
            {
                if (i<=last)
                    newdata[i] = m_data[i];
                else
                    newdata[i] = null;
            }
        }
        m_data = newdata;
    }
    
    /**
     * add password credential to the history with given seed.
     * The method counts a one way encryption in order to do that
     * @param pwdc a password credential to add to the history list.
     * @param seed the seed number for one way encryption
     * @exception UamsOperationException 
     */
    public void  addPassword(UamsPasswordCredential pwdc, int seed)
    throws UamsOperationException
    {
        DigestCredential digest = new DigestCredential(pwdc, seed);
        addPassword(digest);
    }
    
    /**
     * add password credential to the history.
     * @param digest a digest credential to add to the history list.
     * @exception UamsOperationException 
     */
    public void  addPassword(DigestCredential digest)
    throws UamsOperationException
    {
            // When full, the oldest entry is dropped by shifting the rest down one slot, and the
            // new hash goes last. Storing a clone keeps later changes to the digest's array out of
            // the history.
            if(m_free < m_data.length)
                m_data[m_free++] = digest.getHashedPassword().clone();
            else
            {
                m_free--;
                for(int i = 0; i < m_free; i++)m_data[i] = m_data[i+1];
                m_data[m_free] = digest.getHashedPassword().clone();
                m_free++;
            }
    }
    /**
     * Check if the given password complies with the password history.
     * The method performs one way encryption in order to do that.
     * @param pwd a password to check.
     * @param seed the seed number for one way encryption
     * @exception UamsVerificationException throwed when password verification error occures.
     * @exception UamsOperationException 
     */
    public void  checkPassword(UamsPasswordCredential pwd, int seed)
    throws UamsVerificationException, UamsOperationException
    {
        checkPassword( new DigestCredential(pwd,seed));
    }

    /**
     * Check if the given digest complies with the password history.
     * @param digest a digest to check.
     * @exception UamsVerificationException throwed when password verification error occures.
     */
    public void  checkPassword(DigestCredential digest)
    throws UamsVerificationException
     {
        boolean bTheSame = false;
        byte[] hashedPassword = digest.getHashedPassword();
        // Only filled slots are compared, and they are compared by array content.
        for(int i = 0; i < m_free; i++)
        {
            if (Arrays.equals((byte[]) m_data[i],hashedPassword))
                bTheSame = true;
        }
        if(bTheSame)
        {
            throw new UamsVerificationException("Password verification error: Password already exists in the password history.");
        }
    }
    /**
     * Get the current password from the password history.
     * i.e. the password to check in the UPC.
     * @return the last added password in the password history.
     */
    public Object  getCurrentPassword()
    {
        // On an empty history this returns slot 0, which is null.
        int last = m_free -1;
        if (last < 0) last =0 ;
        return m_data[last];
    }

    /**
     * Remove last password from the password history.
     * The method is being is being used in the cancel mode of setting a password operation.
     * The method returns the removed password (the current password)
     * @return the removed password -the current.
     * @exception UamsOperationException
     */
    public Object  removePassword()
        throws UamsOperationException
    {
        Object ans = null;
        // Undoes the last add. On an empty history m_free stays 0 and null is returned.
        m_free--;
        if(m_free < 0) m_free = 0;
        ans = m_data[m_free];
        m_data[m_free] = null; // erase
        return ans ;
    }
    
 } // PasswordHistory
