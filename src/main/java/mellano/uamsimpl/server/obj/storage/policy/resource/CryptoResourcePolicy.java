package mellano.uamsimpl.server.obj.storage.policy.resource;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implementation of Policy that validates a cryptography resource on add
 * and set operations.<br>
 * The Crypto Resource validate operation is done according to the configuration file
 * that lists the allowed algorithms (see CRYPTO_DTD), each with its name and the
 * comma separated allowed key sizes, modes and paddings.
 * <br>Note that a cryptoResourceAlgorithm not defined in this file shall not be 
 * allowed in the system.
 */
public class CryptoResourcePolicy extends AbstractObjectPolicy implements
    InitializableObjectPolicy {
  /**
   * The keysize tag name
   */
  private static final String CRYPTO_ALG_KEYSIZE = "keysize";
  /**
   * The mode tag name
   */
  private static final String CRYPTO_ALG_MODE = "mode";
  /**
   * The padding tag name
   */
  private static final String CRYPTO_ALG_PADDING = "padding";
  /**
   * Values separator is the comma
   */
  private static final String VALUES_SEPARATOR = ",";
  /**
   * The configuration file DTD.
   */
  private static final String CRYPTO_DTD = 
      "<!DOCTYPE UamsCryptoConfig[\n     " + 
      "<!ELEMENT UamsCryptoConfig (uamsCryptoAlgorithm+)>\n     " + 
      "<!ELEMENT uamsCryptoAlgorithm (name, keysize, mode, padding)>\n     " + 
      "<!ELEMENT name (#PCDATA)>\n     " + 
      "<!ELEMENT keysize (#PCDATA)>\n     " + 
      "<!ELEMENT mode (#PCDATA)>\n     " + 
      "<!ELEMENT padding (#PCDATA)>\n" + 
      "]>";
  /**
   * The 'Crypto Configuration File' property name.
   */
  protected static final String CRYPTO_CONFIG_FILE = "policy.crypto.config.file";
  /**
   * The default crypto config class path resource.
   */
  protected static final String DEFAULT_CRYPTO_CONFIG_FILE = "resource/mellano/uams/UamsCryptoConfig.xml";
  /**
   * The document which holds the Crypto resources
   */
  protected Document doc = null;
  
  /**
   * @see InitializableObjectPolicy#init(mellano.uams.module.UamsModuleManagmentContext,
   * mellano.uams.module.UamsConfigProperties)
   */    
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
  {
    // A missing or blank path falls back to the default resource on the class path.
    String cryptoConfigFile = props.getString(CRYPTO_CONFIG_FILE,null);
    if ((cryptoConfigFile != null) && (cryptoConfigFile.trim().length() > 0))
    {
      File cryptoFile = new File(cryptoConfigFile);
      // A configured path that does not exist is an error; it does not fall back to the default.
      if (!cryptoFile.exists())
      {
        throw new UamsOperationException("The crypto config file was not found");
      }
      try
      {
        // Only an explicitly configured file is parsed against the embedded CRYPTO_DTD.
        doc = XmlToDomParser.parse( cryptoFile, CRYPTO_DTD, true);
      }
      catch (SAXException se)
      {
        throw new UamsOperationException("The crypto config file doesn't match its dtd. Error is: " + se);        
      }
    }
    else
    {
      // Take the default config file
      InputStream configFileStream = CryptoResourcePolicy.class.getClassLoader().getResourceAsStream(DEFAULT_CRYPTO_CONFIG_FILE);
      try
      {
        // The default resource is parsed without the embedded CRYPTO_DTD.
        try
        {
          doc = XmlToDomParser.parse( configFileStream, true);
        }
        finally
        {
          if (configFileStream != null)
          {
            try
            {
              configFileStream.close();
            }
            catch (IOException ioe)
            {
              // nothing more can be done with a stream that fails to close
            }
          }
        }
      }
      catch (SAXException se)
      {
        throw new UamsOperationException("The crypto config file doesn't match its dtd. Error is: " + se);        
      }
    }
  }
  
  /**
   * Verifies the crypto resource attributes according to the configuration set for the
   * system.
   * @param object the object which should be verified
   * @throws UamsVerificationException in case the object (Crypto resource) goes against 
   * the verification XML file defined for the system
   */
  private void checkCryptoResource(UamsObject object) throws UamsVerificationException
  {
    // Other objects pass untouched, so this policy restricts only crypto resources.
    if (!(object instanceof UamsCryptoResource))
    {
      // Nothing to do here, this policy verifies certain crypto resource expectations
      return;
    }
    UamsCryptoResource cryptAlg = (UamsCryptoResource)object;
    if ((cryptAlg.getAlgorithmName() == null) || 
        (cryptAlg.getAlgorithmName().length() == 0))
    {
      // Missing algorithm name
       throw new UamsVerificationException(900010, 
           new String[]{object.getName()});
    }
    // A key length of zero passes this check. Whether it is then allowed depends on the
    // algorithm's keysize list.
    if (cryptAlg.getKeyLength() < 0)
    {
      // Negative key length
      throw new UamsVerificationException(900011, 
          new String[]{object.getName()});
    }
    // The key history length must be at least 1.
    if (cryptAlg.getKeyHistoryLength() <= 0)
    {
      // Key history length not positive
      throw new UamsVerificationException(900016, 
          new String[]{object.getName()});
    }
    boolean validAlgoName = false;
    // This flag starts true and turns false when the key size, the mode or the padding is not
    // listed for the algorithm.
    boolean validKeySize = true;
    // Get all the Algorithm objects
    NodeList cryptoAlgList = doc.getElementsByTagName("uamsCryptoAlgorithm");
    for (int i = 0 ; i < cryptoAlgList.getLength() ; i++)
    {
      Node cryptoAlgNode = cryptoAlgList.item(i);
      // This reads the text of the algorithm's first child, which must be the name element holding
      // text. The configured name is trimmed but the resource's name is not, and the comparison is
      // case-sensitive.
      String algName = cryptoAlgNode.getFirstChild().getFirstChild().getNodeValue().trim();
      // Only the first algorithm with a matching name counts, because the outer loop ends after
      // it.
      if (algName.equals(cryptAlg.getAlgorithmName()))
      {
        // then we found the algorithm
        // check the key size, mode and padding
        validAlgoName = true;
        NodeList childNodes = cryptoAlgNode.getChildNodes();
        for (int j = 0 ; j < childNodes.getLength() ; j++)
        {
          Node child = childNodes.item(j);
          String nodeName = child.getNodeName();
          // An element with no text yields an empty list. An empty list rejects every key size and
          // accepts only a blank mode or padding.
          String value = "";
          // We need this 'if' since there might be a valid node without value
          if (child.getFirstChild() != null)
          {
            // Values are not trimmed. A list such as "128, 256" holds "128" and " 256", so a key
            // length of 256 does not match.
            value = child.getFirstChild().getNodeValue();
          }
          if (nodeName.equals(CRYPTO_ALG_KEYSIZE))
          {
            // verify the key size
            String keySize = new Integer(cryptAlg.getKeyLength()).toString();
            // The key length is compared as its decimal text, for example 128 as "128", and it may
            // not be blank.
            if (!isValidValue(keySize , value, false))
            {
              validKeySize = false;
              // The first value that is not listed ends the check of this algorithm.
              break;
            }
          }
          else if (nodeName.equals(CRYPTO_ALG_MODE))
          {
            String codeMode = cryptAlg.getAlgorithmMode();
            // A null or blank mode is accepted whatever the list says. The same holds for padding
            // below.
            if (!isValidValue(codeMode , value, true))
            {
              validKeySize = false;
              break;
            }
          }
          else if (nodeName.equals(CRYPTO_ALG_PADDING))
          {
            String codePadding = cryptAlg.getAlgorithmPadding();
            if (!isValidValue(codePadding , value, true))
            {
              validKeySize = false;
              break;
            }
          }
        }
        // Once a matching algorithm is found, later entries with the same name are never examined.
        break;
      }
    }
    // Report what did not match the configuration
    if (!validAlgoName)
    {
      // Algorithm not found in the configuration
      throw new UamsVerificationException(900013, 
          new String[]{cryptAlg.getAlgorithmName(),cryptAlg.getName()});
    }
    // An unknown algorithm is reported first. This error covers key size, mode and padding
    // together.
    if (!validKeySize)
    {
      // Key size, mode or padding not allowed for the algorithm
      throw new UamsVerificationException(900012,
          new String[] {cryptAlg.getName(), cryptAlg.getAlgorithmName(), "" + cryptAlg.getKeyLength(), 
          cryptAlg.getAlgorithmMode(),cryptAlg.getAlgorithmPadding()});
    }
  }

  /**
   * Checks whether the given value is a valid value from a list of values.
   * <br>The list of values is given via comma-separator string.
   * @param value the value to validate
   * @param validValues the comma seperated value list of allowed values
   * @param nullAllowed specifies whether the value string is allowed to be null or empty. true implies null is allowed.
   * @return true if the value is a valid value and false otherwise
   */
  private boolean isValidValue(String value, String validValues, boolean nullAllowed)
  {
    // A blank value is accepted only when nullAllowed is true. Otherwise a null value simply
    // matches no token and the method returns false.
    if (nullAllowed && (value == null || value.trim().length() == 0))
    {
      return true;
    }
    // loop over the valid values
    StringTokenizer st = new StringTokenizer(validValues, VALUES_SEPARATOR);
    boolean valid = false;
    while (st.hasMoreTokens())
    {
      String keyValue = st.nextToken();
      // Tokens must match exactly; case and surrounding spaces both count.
      if (keyValue.equals(value))
      {
        valid = true;
        break;
      }
    }
    return valid;
  }

  /**
   * @see AbstractObjectPolicy#getPolicyEvents()
   */  
  public int getPolicyEvents() {
    return 6;
  }

  /**
   * @see AbstractObjectPolicy#onAddObject(java.lang.Object, mellano.uams.UamsObject)
   */
  protected UamsObject onAddObject(Object caller, UamsObject anObject) throws UamsVerificationException, UamsOperationException {
    // The resource is checked before the superclass runs, so a rejected resource never reaches the
    // superclass handling.
    this.checkCryptoResource(anObject);
    return super.onAddObject(caller, anObject);
  }

  /**
   * @see AbstractObjectPolicy#onSetObject(java.lang.Object, mellano.uams.UamsObject, mellano.uams.UamsObject)
   */
  protected UamsObject onSetObject(Object caller, UamsObject newObject, UamsObject previous) 
    throws UamsVerificationException, UamsOperationException {
    // Set runs the same check, applied to the new object only.
    this.checkCryptoResource(newObject);
    return super.onSetObject(caller, newObject, previous);
  }
}
