package mellano.uams;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * The password-based credential. It is a pair 'expiration'/'password'.
 * Used for PasswordCallback purposes.
 */
public	class UamsPasswordCredential
	implements UamsExpirableCredential, UamsExternalizable
{
	/**
	  * serial version id.
	  */
	static final long serialVersionUID = -7177957889152618447L;

	/**
	 * The property name that define
	 * a default expiration time of password <tt>90</tt> days by  default
	 */
	public static final String PN_EXPIRATION_TIME = "policy.password.expiration.time";

	/**
	 * The property name that define an expiring time of password <tt>14</tt> days by default
	 */
	public static final String PN_EXPIRING_TIME = "policy.password.expiring.time";

    /**
     * Password expiration period in days<br>
     * 90 days by default.
     */
    public static final int DEFAULT_EXPIRATION_TIME = 90;

	/**
	 * Time of time period when user should be warned that his password expires<br>
	 * 14 days by default.
	 */
	public static final int DEFAULT_EXPIRING_TIME = 14;
	/**
	 * The constant holds <tt>0</tt> value what signals to the UAMS that password never expired.
	 */
	public static final long NEVER_EXPIRED = 0L;

	/**
	 * The constant holds <tt>1</tt> value what means that password was expired for any attempt.
	 */
	public static final long ONE_TIME = 1L;

	/**
	 * The constants holds the expiration period between two date values in ms read from System properties.
	 */
	protected static long m_expiration_time = UamsSystem.getPropertyInt(PN_EXPIRATION_TIME, DEFAULT_EXPIRATION_TIME) * 24L * 3600L * 1000L;

	/**
	 * The constants holds the expiring period between two date values in ms read from System properties.
	 */
	protected static long m_expiring_time = UamsSystem.getPropertyInt(PN_EXPIRING_TIME, DEFAULT_EXPIRING_TIME) * 24L * 3600L * 1000L;

    /**
     * The constants holds the expiration period default value
     */
    protected long m_expiration = DEFAULT_EXPIRATION_TIME;

    /**
	 * The password
	 */
	protected String m_password;

	/**
	 * Default constructor
	 */
	public UamsPasswordCredential()
	{
	}

	/**
	 * Constructor
	 * @param password - a password.
	 */
	public UamsPasswordCredential(String password)
	{
		m_password = password;
		m_expiration = 	(m_expiration_time == 0)
			? 0
			: System.currentTimeMillis() + m_expiration_time;
	}

	/**
	 * Constructor
	 * @param password - a password.
	 * @param expiration - expiration time.
	 */
	public UamsPasswordCredential(String password, Date expiration)
	{
		this.m_password = password;
		m_expiration = expiration.getTime();
	}

	/**
	 * Constructor
	 * @param password - a password.
	 * @param expiration - expiration time.
	 */
	public UamsPasswordCredential(String password, long expiration)
	{
		this.m_password = password;
		this.m_expiration = expiration;
	}

	/**
	 * Check the credential object against some reference credential.
	 * Also validate the expiration time, if it enabled.
	 * @param arg - a credential, or null
	 * @return 0 if the credential is valid, 1 if it is expired, 2 if it does not match
	 */
	public int check(UamsCredential arg)
	{
		/* not interested. */
		if (!(arg instanceof UamsPasswordCredential))
		{
			return 2;
		}
		UamsPasswordCredential cmpeRef =
			(UamsPasswordCredential)arg;
		if (!m_password.equals(cmpeRef.m_password))
		{
			return 2;
		}
		return (isExpired())
			? 1
			: 0;
	}

	/**
	 * Compute current date and compare with this user credential expiration time
	 * @return true means that credential is expired
	**/
	public boolean isExpired()
	{
		return ((m_expiration != 0) && (m_expiration < System.currentTimeMillis()));
	}

	/**
	 * Compute current date and compare with this user credential expiration time
	 * @return <tt>true</tt>  means that credential is expiring soon.
	**/
	public boolean isExpiring()
	{
		long current = System.currentTimeMillis();
		return (m_expiration != 0) && (m_expiration >= current) && (m_expiration < (current + m_expiring_time)) ;
	}

	public String getPassword()
	{
		return m_password;
	}

	/**
	  * Get expiration time
	  */
	public long getExpiration() {
		return m_expiration;
	}

	/**
	 * Sets a new expiration date of password
	 * @param expir the new expiration date
	 */
	public void setExpiration( long expir ) {
		this.m_expiration = expir;
	}

	/**
	  * Clones the credential object.
	  */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw(new InternalError(UamsException.getNestedMessage(e)));
		}
	}


	/**
	 * Returns the distinguished name of the credential.
	 * @return name, or <code>null</code> if name does not exist for this credential
	 */
	public String getDN()
	{
		/* nothing */
		return null;
	}

	/*
	 * method to override equals for this class
	 */
	public boolean	equals(Object	pRef)
	{
		try{
			UamsPasswordCredential other = (UamsPasswordCredential)pRef;
			return m_password.equals(other.m_password) && m_expiration == other.m_expiration;
		} catch (Exception e){
			return false;
		}
	}

	/*
	 * method to override hashCode(): generate a hashcode
	 */
	public int	hashCode()
	{
		return  ((m_password!=null?m_password.hashCode():0))
				^ ((int)(m_expiration))
				^ ((int)(m_expiration >> 16));
	}


	private void	writeObject(ObjectOutputStream	out)
		throws IOException
	{
		byte[]	data = initData();
		out.writeShort((short)data.length);
		out.write(data);
	}

	private void	readObject(ObjectInputStream	in)
		throws IOException
	{
		byte[]	data = new byte[in.readShort()];
		in.readFully(data);
		init(data);
	}

	/*
	 * override writeExternal(), it is because the outer system
	 * use UamsObjectOutput do serialization, it handle
	 * object directly, mean it cannot redirect serialization
	 * request, and use writeObject().
	 */
	public void writeExternal(UamsObjectOutput out) throws IOException
	{
		out.writeArray(initData(), (String)null);
	}
	/*
	 * override readExternal(), it is because the outer system
	 * use UamsObjectOutput do serialization, it handle
	 * object directly, mean it cannot redirect serialization
	 * request, and use readObject().
	 */
	public Object	readExternal(UamsObjectInput in)
		throws IOException
	{
		init( (byte[]) in.readArray() );
		return	this;
	}


	/* fill data field with masked password data stream,
	   the stream format is: timeMasked[8]+passwordMask[Password(16BitEncoded).length]
	   used to store password, avoid store password plain text.
	 */
	protected	byte[]	initData()
	{
		/* expiration time as mask, big endian */
		byte[]	timeMask= new byte[8];
		for(int	j=0; j<8; j++)
		{
			timeMask[j] = (byte)(((m_expiration>>(8*(8-1-j))))&0xFF);
		}

		/* encrypt password */
		int	len = (m_password==null||m_password.length()==0)?
				0:m_password.length();
		char[]	pwdChars = new char[len];
		if (m_password != null)
			m_password.getChars(0, len, pwdChars, 0);
		int	pwdLen = len*2;
		byte[]	passwordMask = new byte[pwdLen];
		/* password 16 bit encoded, big endian */
		for(int	j=0; j<len; j++)
		{
			passwordMask[j*2] = (byte)((pwdChars[j]>>8)&0xFF);
			passwordMask[j*2+1] = (byte)((pwdChars[j])&0xFF);
		}

		/* exclusive OR time mask and password mask */
		byte[]	ret = new byte[pwdLen+8];
		/* copy time first */
		System.arraycopy(timeMask, 0, ret, 0, 8);
		for(int	j=0; j<pwdLen; j++)
		{
			ret[j+8] = (byte)((passwordMask[j]) ^// j%8-time mask next cycle index
			(timeMask[j%8]));
		}
		return	ret;
	}

	/*fill my internal external data with masked data*/
	protected	void	init(byte[]	in)
		throws	EOFException, IOException
	{
		int	len = in==null?0:in.length;
		if(in==null || in.length<8) throw(new EOFException("invalid indata length: "+len));
		/* read 8 byte of time mask */
		m_expiration = 0L;
		for(int	j=0; j<8; j++)
		{
			m_expiration = ((m_expiration<<8)|(in[j]&0xFF));
		}
		/* read masked password */
		int	pwdLen = len-8;
		byte[]	pwd_byte = new byte[pwdLen];
		for(int	j=0; j<pwdLen; j++)
		{
			pwd_byte[j] = (byte)((in[j+8])^(in[j%8])
			);
		}
		int	len2 = pwdLen/2;
		char[]	pwdChars = new char[len2];
		for(int	j=0; j<len2; j++)
		{
			pwdChars[j] = (char)(
				((pwd_byte[(2*j)]&0xFF)<<8)
				| ((pwd_byte[(2*j+1)]&0xFF)));
		}
		m_password = new String(pwdChars);
	}

	/**
	 * Returns the password expiring period (in ms)
	 * @return - time
	 */
	public static final long getPasswordExpiringTime()
	{
		return m_expiring_time;
	}

	/**
	 * Returns the password expiration period (in ms)
	 * @return - time
	 */
	public static final long getPasswordDefaultExpiration()
	{
		return m_expiration_time;
	}

   	/**
     * Reading password from command line with direct echoing
     * @return String typed password
     */
    public static String readPromptPassword(String prompt) throws IOException
    {
        String password = "";
        System.out.println(prompt);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        password = reader.readLine();
		return password;
    }

}
