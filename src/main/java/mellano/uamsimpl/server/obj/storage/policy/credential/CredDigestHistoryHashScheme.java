/*
 * Converts a credential history to and from one string entry in a Hashtable, keyed by the object's
 * name. setObject writes each digest's raw bytes as NonRFCBase64 text followed by ';'. getObject
 * splits the entry on ';' and decodes each token back into a digest, in the same order. Both
 * entryKey overloads return the plain name, so a history stored under an object's name is found
 * again by that name.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.obj.storage.file.DefaultHashSchemaLink;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.util.Hashtable;
import java.util.StringTokenizer;

// mellano.uamsimpl.server.obj.storage.policy.credential.CredDigestHistoryHashScheme

public class CredDigestHistoryHashScheme extends DefaultHashSchemaLink {

	protected String entryKey( UamsObject object )
	{
		return object.getName();
	}

	protected String entryKey( String name )
	{
		return name;
	}

	public UamsObject getObject( Hashtable data , String name )
		throws UamsNotFoundException , UamsOperationException
	{
		String str = (String)data.get( this.entryKey( name ) );
		if ( str == null )
			throw new UamsNotFoundException( "name=" + name );

		UamsCredentialHistory history = new UamsCredentialHistory( name );
		// StringTokenizer skips empty tokens, so the trailing ';' written by setObject adds no
		// token: an entry holding two encoded digests, each followed by ';', yields exactly two
		// digests, and an entry with no tokens yields a history with no digests.
		StringTokenizer tokenizer = new StringTokenizer( str , ";" );

		while ( tokenizer.hasMoreTokens() )
		{
			String str2 = tokenizer.nextToken();
			byte[] ba;
			try
			{
				ba = NonRFCBase64.decode( str2 );
			}
			catch ( UamsIllegalArgumentException uamsIllegalArgumentException )
			{
				String msg = UamsException.getNestedMessage( "digest data corrupted: ", uamsIllegalArgumentException );
				System.out.println( msg );
				throw new UamsOperationException( msg );
			}
			history.add( new UamsCredentialDigest( ba ) );
		}

		return history;
	}

	public void setObject( Hashtable data , UamsObject object )
		throws UamsOperationException
	{
		StringBuffer sbuff = new StringBuffer();
		UamsCredentialHistory history = (UamsCredentialHistory)object;

		UamsCredentialDigest[] digests = history.getDigests();

		for ( UamsCredentialDigest digest : digests )
		{
			String digestStr = NonRFCBase64.encode( digest.getRawData() );
			sbuff.append( digestStr ).append( ';' );
		}

		String entryData = sbuff.toString();
		String key = this.entryKey( history );
		data.put( key , entryData );
	}

}
