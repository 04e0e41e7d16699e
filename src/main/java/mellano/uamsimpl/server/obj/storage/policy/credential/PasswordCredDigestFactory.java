/*
 * Turns a password credential into a digest of the password, reusing MessageDigest instances from
 * a pool. init reads the algorithm (default MD5) and an optional provider. It must run before the
 * first createDigest, because the pool creates each digest object from those fields on demand.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.SimpleResourcePoolBase;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;

// mellano.uamsimpl.server.obj.storage.policy.credential.PasswordCredDigestFactory

public class PasswordCredDigestFactory
	implements CredentialDigestFactory , UamsInitializable
{

	public static final String PN_DIGEST_ALGORITHM = "passwd.digestfactory.algorithm";
	public static final String PN_DIGEST_PROVIDER = "passwd.digestfactory.provider";

	protected static String DEFAULT_DIGEST_ALGORITM = "MD5";
	protected static String DEFAULT_DIGEST_PROVIDER = null;

	protected String algorithm = null;
	protected String provider = null;

	protected SimpleResourcePoolBase digestsPool = new SimpleResourcePoolBase()
	{

		protected Object createResource()
			throws UamsException
		{
			try
			{
				// With no provider configured, the JCA picks any installed provider that offers
				// the algorithm.
				return provider == null ? MessageDigest.getInstance( algorithm ) : MessageDigest.getInstance( algorithm , provider );
			}
			catch ( Exception e )
			{
				String msg = UamsException.getNestedMessage( "Failed to get Digest: " , e );
				System.out.println( msg );
				throw new UamsOperationException( msg );
			}
		}

		public void releaseResource( Object resource )
		{
			((MessageDigest)resource).reset();
			super.releaseResource( resource );
		}
	};

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.shared.utils.UamsInitializable#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init( UamsModuleManagmentContext context , UamsConfigProperties properties )
		throws UamsOperationException
	{
		this.algorithm = properties.getString( PN_DIGEST_ALGORITHM , DEFAULT_DIGEST_ALGORITM );
		this.provider = properties.getString( PN_DIGEST_PROVIDER , DEFAULT_DIGEST_PROVIDER );
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.credential.CredentialDigestFactory#createDigest(mellano.uams.UamsCredential)
	 */
	public UamsCredentialDigest createDigest( UamsCredential credential )
	{
		try
		{
			MessageDigest digestGenerator = (MessageDigest)this.digestsPool.getResource();
			try
			{
				String passwd = ((UamsPasswordCredential)credential).getPassword();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream( baos );
				// writeUTF puts a two-byte length in front of the modified UTF-8 bytes, so "abc"
				// is hashed as the five bytes 00 03 61 62 63 rather than the three bytes of the
				// password. A password whose encoding exceeds 65535 bytes makes it throw.
				dos.writeUTF( passwd );
				dos.flush();
				byte[] digestData = digestGenerator.digest( baos.toByteArray() );
				return new UamsCredentialDigest( digestData );
			}
			finally
			{
				// The digest object goes back to the pool even when hashing fails.
				this.digestsPool.releaseResource( digestGenerator );
			}
		}
		catch ( Exception e )
		{
			String msg = UamsException.getNestedMessage( "Failed " , e );
			System.out.println( msg );
			// Any failure, including a credential that is not a password credential, is reported
			// as an unchecked Error, since createDigest declares no checked exception.
			throw new Error( msg );
		}
	}

}
