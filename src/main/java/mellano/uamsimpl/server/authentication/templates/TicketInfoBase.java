package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.SimpleResourcePoolBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Base Class of TicketInfo's
 * The current implementation separates the TicketInfo to Its Properties and separates the generated algorithm Digest ,
 * which is always defined as last element in the binary representation
 * The digest is calculated over the ticket properties when the ticket is first serialized and set in the digest variable.
 * 
 */
public class TicketInfoBase {

	public static final long NEVER_EXPIRED				= 0L;

	/**
	 * Configuration DEFAULTS ...
	 */
	protected static final String PN_MESSAGE_DIGEST_PROVIDER_NAME	= "authentication.ticketinfo.digest.provider";
	protected static String DEFAULT_MESSAGE_DIGEST_PROVIDER_NAME	= null;
	private static final String PN_MESSAGE_DIGEST_ALGORITHM_NAME	= "authentication.ticketinfo.digest.algorithm";
	private static String DEFAULT_MESSAGE_DIGEST_ALGORITHM			= "MD5";

	protected String m_name				= null;
	protected long   m_ticketId			= 0;
	protected long   m_expiration		= NEVER_EXPIRED;
	protected byte[] m_digest			= null;

	//--- Common Configuration Properties
	protected static String provider			= UamsSystem.getProperty(PN_MESSAGE_DIGEST_PROVIDER_NAME, DEFAULT_MESSAGE_DIGEST_PROVIDER_NAME	);
	protected static String algorithm			= UamsSystem.getProperty(PN_MESSAGE_DIGEST_ALGORITHM_NAME, DEFAULT_MESSAGE_DIGEST_ALGORITHM	);

	protected static MessageDigestPool digestsPool	= new MessageDigestPool();


	static class MessageDigestPool extends SimpleResourcePoolBase
	{
		protected Object createResource() throws UamsException 
		{
			try 
			{
				return provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
			}
			catch(Exception e)
			{
				String msg = UamsException.getNestedMessage("Failed to get Digest: ", e);
				System.out.println(msg);
				throw new UamsOperationException(msg);
			}
		}

		public void releaseResource(Object resource) 
		{
			((MessageDigest)resource).reset();
			super.releaseResource(resource);
		}
	}
	
	protected TicketInfoBase(String name, long expiration) 
	{
		m_name      = name;
		m_expiration= expiration;

		m_ticketId = getNewTicketId();
	}

	protected TicketInfoBase()
	{
	}

	protected TicketInfoBase init(InputStream input) throws IOException
	{
		readTicketData(input);
		m_digest = new byte[readLength(input)];
		input.read(m_digest);
		
		return this;
	}

	public String getPrincipalName()
	{
		return m_name;
	}

	public void setPrincipalName(String name)
	{
		m_name = name;
	}

	public long getExpiration() 
	{
		return m_expiration;
	}

	public void setExpiration(long expiration) 
	{
		m_expiration = expiration;
	}

	public long getTicketId() 
	{
		return m_ticketId;
	}

	/**
	 * returns true if the ticket is valid
	 * currently , the algorithm checks that the ticket expiration date has not passed and that 
	 * the ticket digest is equal to the digest calculated out of the remaining ticket params.
	 *
	 * This function can be extended in case more validity checks for a ticket are required.
	 */
	public boolean isValid() 
	{
		if (m_digest == null)
			return false;

		byte[] newDigest = getDigest();
		if (newDigest == null || newDigest.length != m_digest.length)
			return false;
		for(int i=0; i<newDigest.length; i++)
		{
			if (newDigest[i] != m_digest[i])
				return false;
		}
			
		if ((m_expiration != NEVER_EXPIRED) && (System.currentTimeMillis() > m_expiration))
			return false;

		return true;
	}

	protected byte[] getDigest()
	{
		return getDigest(new NullOutputStream());
	}

	protected byte[] getDigest(OutputStream output) 
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTicketData(out);
			byte[] bytes = out.toByteArray();
			out.close();

			MessageDigest digest = (MessageDigest)digestsPool.getResource();
			digest.update(bytes);
			byte[] digested = digest.digest();
			digestsPool.releaseResource(digest);

			return digested;
		}
		catch(Exception e)
		{
			String msg = UamsException.getNestedMessage("getDigest failed (Ignoring and continuing): ", e);
			System.out.println(msg);

			return null;
		}
	}

	public byte[] toByteArray() throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		writeTicketData(output);

		if (m_digest == null)
			m_digest = getDigest();
		if (m_digest == null)
			throw new IOException("Failed to compute ticket digest");

		writeInt(output, m_digest.length);
		output.write(m_digest);

		byte[] retValue = output.toByteArray();
		output.close();

		return retValue;
	}

	protected void writeTicketData(OutputStream output) throws IOException
	{
		writeString(output, m_name);
		writeLong(output, m_ticketId);
		writeLong(output, m_expiration);
	}

	protected void readTicketData(InputStream input) throws IOException
	{
		m_name = readString(input);
		m_ticketId = readLong(input);
		m_expiration = readLong(input);
	}

	protected String readString(InputStream input) throws IOException
	{
		byte[] buff = new byte[readLength(input)];
		input.read(buff);

		return new String(buff);
	}

	/**
	 * Reads a length that must fit the data left, as it does in any ticket this class wrote.
	 */
	protected int readLength(InputStream input) throws IOException
	{
		int length = readInt(input);
		if (length < 0 || length > input.available())
			throw new IOException("Inconsistent ticket data length: " + length);
		return length;
	}

	protected void writeString(OutputStream output, String value) throws IOException
	{
		byte[] buff = value.getBytes();

		writeInt(output, buff.length);
		output.write(buff);
	}

	protected long readLong(InputStream input) throws IOException
	{
		return ((long)readInt(input) << 32) | ((long)readInt(input) & 0xFFFFFFFFL);	
	}

	protected void writeLong(OutputStream output, long l) throws IOException
	{
		writeInt(output, (int)((l >> 32) & (0xFFFFFFFFFFFFFFFFL >> 32)));
		writeInt(output, (int)(l & (0xFFFFFFFFFFFFFFFFL >> 32)));
	}

	protected int readInt(InputStream input) throws IOException
	{
		int i = 0;
		i = (i | input.read())  << 8;
		i = (i | input.read())  << 8;
		i = (i | input.read())  << 8;
		i = (i | input.read()) ;
		
		return i;
	}

	protected void writeInt(OutputStream output, int integer) throws IOException
	{
		output.write((integer >> 24) & 0xFF);
		output.write((integer >> 16) & 0xFF);
		output.write((integer >> 8 ) & 0xFF);
		output.write( integer        & 0xFF);
	}

	private static long m_newId = System.currentTimeMillis();

	synchronized private static final long getNewTicketId()
	{
		return m_newId++;
	}
}
