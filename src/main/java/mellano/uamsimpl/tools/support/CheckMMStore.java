/*
 * Checks the system credential held in a properties file, by default "uams_mm.store" in the
 * working directory. main loads the file with getFileContent and reads "uams.syscred", then
 * checkCredential turns that value into a user object through str2obj. It prints the credential's
 * expiration and, when a second argument is given, whether that plain-text credential matches. A
 * missing file, unreadable file or blank property ends the run with exit status 0; any failure
 * during the check is printed and then rethrown as UamsOperationException.
 */
package mellano.uamsimpl.tools.support;

import mellano.uams.UamsException;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsUser;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

/**
 * The utility check uams master machine store credential for correctness and validity
 *
 *
 */
public class CheckMMStore
{

	/**
	 * 	CheckMMStore tool main entry. 
	 *	The utility create credential from string one , set it expiration 
	 *  to 0 , and checks the old credential against it to make sure  
	 *  old credential is valid .
	 *  
	 *	@param args
	 *	@throws UamsException
	 *	@throws IOException 
	 */
	public static void main (String [] args) throws UamsException, IOException {

		//validate input parameters
		if (args.length == 0){
			// This only prints usage and does not stop, so the run goes on with the default file
			// name.
			System.out.println("Can be used with followinbg parameters: <uams_mm.store file full path> <plain text credential for compare>");
		}
		// Both no arguments and an empty first argument fall back to "uams_mm.store".
		String fileName = (args.length != 0 && args[0] != null && args[0].length() != 0 ? args[0] : "uams_mm.store");	
		Properties props = getFileContent (fileName);	
		String sysCredProperty = "uams.syscred";
		String uamsSysCred =  props.getProperty(sysCredProperty);			
		if (uamsSysCred == null || uamsSysCred.trim().length() == 0){
			System.out.println("The uams_mm.store file doesn't contain credentials for "+sysCredProperty );
			System.exit(0);
		}

		String inputCred = null;
		
		if (args.length > 1){
			// A second argument made only of whitespace counts as absent, so then only the
			// expiration is printed.
			inputCred =  (args[1] != null && args[1].trim().length() != 0 ?  args[1].trim() : null);					
		}
		
		try {
			checkCredential(uamsSysCred , inputCred);
						
		} catch (Exception e) {
			// The same nested message is printed and also carried by the exception thrown next, so
			// a failed check still ends main with an exception.
			String stack = UamsException.getNestedMessage(e);
			System.out.println(stack);
			throw new UamsOperationException(stack);
		} 

	}

	/** 
	 * 	Check the credential
	 *  @param encodedCredential encoded uams system credential */
	private static void checkCredential(String encodedCredential , String inputCred ) throws Exception {	
		
		UamsPasswordCredential  inputPassword = null;
		if (inputCred != null){
			// The input is wrapped with expiration 0L, so that only its value is compared with the
			// stored credential.
			inputPassword = new UamsPasswordCredential (inputCred, 0L);
		}
		
		// The stored value must deserialize to a UamsUser whose credentials are a
		// UamsExpirableCredential; otherwise these casts throw ClassCastException, which main
		// catches.
		UamsObject uamsSysUser = (UamsObject) str2obj(encodedCredential.trim());
		UamsUser user = (UamsUser) uamsSysUser;

		UamsExpirableCredential syscred = (UamsExpirableCredential) user.getCredentials();
		// Date(long) reads the expiration as milliseconds since the epoch.
		Date exp = new Date (syscred.getExpiration());
		System.out.println("Credential expiration is: " + exp.toString());
		
		if (inputPassword != null){
			
			// A result of 0 counts as a match, and any other value counts as a mismatch.
			int res = syscred.check (inputPassword);
			if (res != 0){
				System.out.println("The input credential doesn't fit the stored one");
			}
			else{
				System.out.println("The input credential fits the stored credential");
			}
		}			
	}

	/** 
	 * 	Read the given mm.store file. 
	 *	@return Properties 
	 *	@throws FileNotFoundException 
	 *	@throws IOException */
	private static Properties getFileContent(String fileName) throws FileNotFoundException, IOException {					
		if (fileName == null || fileName.length() == 0){
			System.out.println( "The uams_mm.store file can not be found or read");
			System.exit(0);
		}		
		File file = new File (fileName);
		// A path that does not exist or cannot be read exits with status 0 after the message.
		if (!file.exists() || !file.canRead()){
			System.out.println( "The uams_mm.store file can not be found or read");
			System.exit(0);			
		}
		Properties props = new Properties ();
		BufferedInputStream bis = new BufferedInputStream (new FileInputStream (file));
		props.load(bis);
		bis.close();	
		return props;		
	}

		/**
		 * Undoes the stored form in reverse order: NonRFCBase64 decode, then gunzip, then Java
		 * deserialization of one object.
		 */
		private static Object 	str2obj (String comStr) throws Exception 
		{	
		    byte[] b = NonRFCBase64.decode(comStr);		
		    ByteArrayInputStream bin = new ByteArrayInputStream(b);				    
		    GZIPInputStream zin = new GZIPInputStream(bin);
		    ObjectInputStream obin = new ObjectInputStream (zin);									
			return obin.readObject();
		}	
}
