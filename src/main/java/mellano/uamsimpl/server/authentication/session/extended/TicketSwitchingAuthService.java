/*
 * Replaces the session name with a random value. Each value is turned into ticket info by the
 * configured generator and wrapped by the ticket helper. Construction runs the base constructor
 * and then init, which loads a crypto class, builds and seeds a SecureRandom from properties, and
 * fetches the ticket helper and generator; generateSessionName needs all of them.
 */
package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.authentication.session.base.AuthenticationService;
import mellano.uamsimpl.shared.utils.Base16;

import java.util.Properties;

public class TicketSwitchingAuthService extends AuthenticationService {
    
   /**
    * Property name ("authentication.session.random.provider"): specifies name of random provider 
    * (see java.security.Security.getProvider) Default: null; system default
    */
   public static final String PN_RANDOM_PROVIDER_NAME = "authentication.session.random.provider";
   /**
    * Null means no provider is named, and SecureRandom.getInstance picks one by algorithm alone.
    */
   protected static String DEFAULT_RANDOM_PROVIDER = null;
   
   /**
    * Property name ("authentication.session.random.algorithm"): specifies name of random generation algorithm 
    * (see java.security.SecureRandom) Default: SHA1PRNG;
    */
   public static final String PN_RANDOM_ALGORITHM_PN = "authentication.session.random.algorithm";
   protected static String DEFAULT_RANDOM_ALGORITHM = "SHA1PRNG";
  
   /**
    * Property name ("authentication.session.random.seedlength"): specifies random generator's seed length 
    */
   public static final String PN_SEED_LENGTH = "authentication.session.random.seedlength";
   /**
    * Number of seed bytes asked of generateSeed and added with setSeed.
    */
   protected static int DEFAULT_SEED_LENGTH = 4;
   
   /**
    * Property name ("authentication.session.random.length"): specifies random string length 
    */
   public static final String PN_RANDOM_LENGTH = "authentication.session.random.length";
   /**
    * Number of random bytes drawn for each session id before Base16 encoding.
    */
   protected static int DEFAULT_RANDOM_LENGTH= 16;

	protected java.security.SecureRandom randomGen = null;
	protected int randomLength;
   protected UamsTicketHelper tHelper = null;
   protected SessionTicketInfoGenerator infoGen = null;
    
  public TicketSwitchingAuthService() throws UamsException {
    super();
    init();
  }

  protected void init() throws UamsException {
    try {
        // Loading the class runs its static initialization; if it cannot be found or initialized,
        // construction fails with UamsOperationException.
        Class.forName("mellano.uamsimpl.crypto.CryptoSystem");
    } catch (Exception e) {
        String mess = UamsException.getNestedMessage("Initialization failure: ",e);
        System.out.println(mess); 
        throw new UamsOperationException(mess);
    }
    
    randomLength = UamsSystem.getPropertyInt(PN_RANDOM_LENGTH,DEFAULT_RANDOM_LENGTH);
    String providerName = UamsSystem.getProperty(PN_RANDOM_PROVIDER_NAME,DEFAULT_RANDOM_PROVIDER);
    String algorithm = UamsSystem.getProperty(PN_RANDOM_ALGORITHM_PN,DEFAULT_RANDOM_ALGORITHM);
    try {
        randomGen = (providerName == null) ? java.security.SecureRandom.getInstance(algorithm) :
                   java.security.SecureRandom.getInstance(algorithm,providerName);
    } catch (Exception e) {
        String mess= UamsException.getNestedMessage("ReplacedTicketsSessionAuth: failed to get " + 
                     algorithm+"/"+providerName +" randomizing.",e);
        System.out.println(mess); 
        throw new UamsOperationException(mess);
    }
    int s = UamsSystem.getPropertyInt(PN_SEED_LENGTH,DEFAULT_SEED_LENGTH);
    // let the generator seed itself first, so the extra seed only supplements its state
    randomGen.nextBytes(new byte[1]);
    // With the default of 4, generateSeed returns 4 bytes, and setSeed adds them to the
    // generator's state rather than replacing it.
    randomGen.setSeed(randomGen.generateSeed(s));
    // Fetched with m_secret, which the base class leaves null.
    tHelper = UamsAuthentication.getTicketHelper(m_secret);
    infoGen = SessionTicketInfoGenerator.getGenerator();
    
  }
  
  protected String generateSessionName(String uid, UamsPropertiesReader requestProperties, UamsAuthenticationContext delegatedAuthContext) {
  	byte[] buf = new byte[randomLength];
  	String ret = null;
  	UamsSession session = null;
  	Properties props = new Properties();
  	// Reads "uid" from the request properties; a null value makes Properties.setProperty throw
  	// NullPointerException.
  	props.setProperty("uid",(String)requestProperties.getProperty("uid"));
    // draw random session ids until one is not in use yet
    while (true) {
      // Each pass overwrites buf and replaces "sid", so every candidate name comes from fresh
      // random bytes.
      randomGen.nextBytes(buf);
      props.setProperty("sid",Base16.encode(buf));
      SessionTicketInfo stInfo = null;
      try {
      	stInfo = infoGen.getInstance(props);
      	ret = tHelper.wrap(null,stInfo.toByteArray());
      } catch (Exception e) {
         String mess = UamsException.getNestedMessage("generateSessionName: wrap() failed: ",e);
         System.out.println(mess);
         throw new Error(mess);
      }
      try {
         // A successful lookup means the name is taken and the loop continues. Any exception is
         // taken to mean the name is free, and that name is returned.
         session = sessionService.getSession(null,ret);
      }  catch (Exception expected) {
         return ret;
      }
    }
  }    


}
