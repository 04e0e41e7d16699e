/*
 * Builds crypto key objects from one of two spec kinds. A crypto key spec is copied field by field
 * into a new key, filling in a default algorithm, mode, padding and creation time, and generating
 * key bytes through the JCA KeyGenerator when none are supplied; generated bytes are
 * password-encrypted when init enabled that and the spec carries PBE parameters. A hashtable spec
 * is applied to an empty key by the key updater. Any other spec, including null, yields null.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.server.crypto.UamsCryptoKeyImpl;
import mellano.uamsimpl.server.crypto.UamsCryptoKeySpec;
import mellano.uamsimpl.server.crypto.UamsPBECryptoKeySpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.impl.UamsDefCryptoKeyUpdator;
import mellano.uamsimpl.shared.service.crypto.UamsPBEncryptionHelper;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is UamsCryptographicKey default implementor.
 * <p>Accepts:
 * <ul><li>UamsObjectHashtableSpec
 * <li>UamsCryptoKeySpec
 * </ul>
 * 
 *
 */
public class UamsDefCryptoKeyConstructor implements UamsObjectConstructor, UamsInitializable {
   /**
    * Fallbacks used only when the key spec leaves the value null; the mode and padding fallbacks
    * are stored as the literal text DEFAULT.
    */
   public static final String	defaultAlgorithm	= "DESede";
   public static final String	defaultAlgorithmMode	= "DEFAULT";
   public static final String	defaultAlgorithmPadding	= "DEFAULT";
   
   //Boolean: "true" - a newly created key will be encrypted with password based encryption
   public static final String PN_USE_KEY_PBE="use.key.pbe";
   
   //Default - "false"
   public static final boolean DEFAULT_USE_KEY_PBE = false;
   
   /**
    * Stays false until init reads the use.key.pbe property, so without init generated keys are
    * never encrypted.
    */
   private boolean useKeyPBE=false;

   public void init (UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
		useKeyPBE=props.getBoolean(PN_USE_KEY_PBE, DEFAULT_USE_KEY_PBE);
   }
   
   public UamsObject newObject (String objectName, UamsObjectSpec nameSpec   ) 
	                                      throws UamsIllegalArgumentException, UamsException 
    {
       UamsCryptoKeyImpl					ret = null;
       if (objectName == null)
			throw new UamsIllegalArgumentException(1600014);

       if(nameSpec instanceof mellano.uamsimpl.server.crypto.UamsCryptoKeySpec){
    	   UamsCryptoKeySpec spec=(UamsCryptoKeySpec)nameSpec;
    	   
    	   ret=new UamsCryptoKeyImpl(objectName);
    	   String algorithm=spec.getAlgorithm();
    	   if(algorithm==null){
    		   DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_ENCRYPTION_SERVICE, "The default algorithm is set for crypto key "+objectName);
    		   algorithm=defaultAlgorithm;
    	   }
    	   ret.setAlgorithm(algorithm);
    	   
    	   // Copied as is; a length of 0 reaches createFormatted, which then leaves the generator
    	   // at its own default size.
    	   int keySize=spec.getLength();
    	   ret.setLength(keySize);
    	   
    	   String algorithmMode=spec.getAlgorithmMode();
    	   if(algorithmMode==null)
    		   algorithmMode=defaultAlgorithmMode;
    	   ret.setAlgorithmMode(algorithmMode);

    	   String algorithmPadding=spec.getAlgorithmPadding();
    	   if(algorithmPadding==null)
    		   algorithmPadding=defaultAlgorithmPadding;
    	   ret.setAlgorithmPadding(algorithmPadding);
    	   
    	   byte[] encodedKey=spec.getFormattedKey();
    	   if(encodedKey==null){
    		   // Only keys generated here take their format from the SecretKeySpec; supplied key
    		   // bytes keep the spec's own format and are stored without any encryption.
    		   SecretKeySpec sks = createFormatted(algorithm, keySize);
    		   ret.setFormat(sks.getFormat());
    		   encodedKey=sks.getEncoded();
    		   //if the uams module is aware of "passwordBasedEncryption" and is configured to encrypt the key,
    		   //we do encrypt the key here, when it was created
    		   if(useKeyPBE && nameSpec instanceof mellano.uamsimpl.server.crypto.UamsPBECryptoKeySpec){
    			   UamsPBECryptoKeySpec pbeSpec=(UamsPBECryptoKeySpec)nameSpec;
    			   encodedKey=UamsPBEncryptionHelper.encryptMessage(encodedKey, pbeSpec.getPbePassword(), pbeSpec.getPbeSalt(), pbeSpec.getPbeCount());
    		   }
    		   
    	   }else{
    		   ret.setFormat(spec.getFormat());
    	   }
    	   ret.setFormattedKey(encodedKey);
    	   
    	   long creationDate=spec.getCreationDate();
    	   // A creation date of 0 counts as unset and is replaced with the current time in
    	   // milliseconds.
    	   if(creationDate==0)
    		   creationDate=System.currentTimeMillis();
    	   ret.setCreationDate(creationDate);
    	   
    	   ret.setExpiration(spec.getExpirationDate());
    	   
    	   ret.setUsageCounter(spec.getUsageCounter());
    	   
    	   ret.setFlags(spec.getFlags());
    	   // Marked read-only only after every setter above has run.
    	   ret.setReadOnly();
       }
       // Checked independently of the branch above, so a spec of both kinds would have its key
       // replaced by a fresh one filled in by the updater.
       if (nameSpec instanceof UamsObjectHashtableSpec) {
		  ret = new UamsCryptoKeyImpl(objectName);
		  UamsDefCryptoKeyUpdator updater = new UamsDefCryptoKeyUpdator();        	  
			updater.update(ret, nameSpec);
       }

       return ret;
   }

   /**
    * Generates a random secret key for the algorithm and wraps its encoded bytes in a
    * SecretKeySpec; any generator failure, such as an unknown algorithm or an unsupported size, is
    * logged and rethrown as UamsOperationException carrying the algorithm, the size and the
    * cause's message.
    */
   private SecretKeySpec createFormatted(String algorithm, int keySize) throws UamsOperationException {
		SecretKeySpec ret = null;
		if (null == algorithm) {
			UamsOperationException oops = new UamsOperationException(1600028);

			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, oops);
			throw oops;
		}

		try {
			KeyGenerator gen = KeyGenerator.getInstance(algorithm);
			if (0 != keySize)
				gen.init(keySize);

			SecretKey key = gen.generateKey();
			ret = new SecretKeySpec(key.getEncoded(), algorithm);

		} catch (Exception oops) {
			UamsOperationException oophs = new UamsOperationException(
					1600027, new String[] {
							algorithm, Integer.toString(keySize), oops.getMessage() }, oops);

			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, oophs);
			throw oophs;
		}

		if (null == ret) {
			UamsOperationException oops = new UamsOperationException(
					1600027, new String[] {
							algorithm, Integer.toString(keySize), "The SecretKeySpec is null" });
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, oops);
			throw oops;
		}
		return ret;
	}
}
