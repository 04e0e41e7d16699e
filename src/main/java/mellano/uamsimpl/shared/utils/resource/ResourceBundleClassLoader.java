package mellano.uamsimpl.shared.utils.resource;

import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Customized implementation for getResource and additional
 * methods - <i>getResourceAsStream</i>, <i>getXmlStream</i>,
 * <i>fixResourceName</i>, <i>readXmlToProperties</i>.
 * 
 */
public class ResourceBundleClassLoader extends ClassLoader {

	/**
	 * An object of the {@link ResourceBundleClassLoader} class. 
	 */
	protected static ResourceBundleClassLoader RESOURCEBUNDLECLASSLOADER = new ResourceBundleClassLoader();
	/**
	 * Extension of the properties file - '.properties'.
	 */
	private static final String PROPERTIES_SUFFIX = ".properties";
	 /**
     * The length of the properties suffix.
     */
	private static final int PROPERTIES_SUFFIX_LENGTH = PROPERTIES_SUFFIX.length();		
	/**
	 * Extention of the xml file - '.xml'.
	 */
	private static final String XML_SUFFIX = ".xml";	
	/**
	 * Text of xml node that counts to be local resource key.
	 */
	private static final String MESSAGE_NODE = "message";
	/**
	 * Text of xml node that counts to be local resource value.
	 */
	private static final String VALUE_NODE = "value";
	/**
	 * Text of xml node that counts to be an attribute of local resource infos.
	 */
	private static final String ID_ATTRIBUTE = "id";	
	
	/**
	 * Default constructor for this class.  
	 */
	protected ResourceBundleClassLoader() {
	}
	
	/**
	 * Returns the shared instance of the {@link ResourceBundleClassLoader} class. 
	 */
	public static ResourceBundleClassLoader getInstance() {
		
		return RESOURCEBUNDLECLASSLOADER;
	}
	
	/**
	 * Return the stream from XML Resource file as from properties file.
	 * If there is a normal properties file in the classpath that file
	 * is returned in an InputStream. Otherwise reads the XML properties
	 * file and returns it in an InputStream.
	 *
	 * @param resourceName URL of the resource.
	 * @return exposed InputStream with the resource content.
	 */
	public InputStream getResourceAsStream(String resourceName) {
		
		// super.getResourceAsStream can throw; the exception is swallowed so the XML fallback
		// below is still tried.
		InputStream in = null;
		
		try {
			
			in = super.getResourceAsStream(resourceName);
		} catch (Exception e) {
		}
				
		// A real resource under the requested name always wins; the XML form is consulted only
		// when that lookup gives nothing.
		if (in != null) {
		
			return in;	
		}	
							
		// Any failure while building the XML stream is reported as null, which ResourceBundle
		// treats as "resource not found".
		try{
		
			in = getXmlStream(resourceName);
		} catch (Exception e) {
			
			return null;
		}
			
		return in;
	}
	
	/**
	* Returns the stream from XML file.
	* 
     * @param resourceName URL of the resource. 
	*
	* @return input stream to XML file.
	*/
	private InputStream getXmlStream(String resourceName) {					
				
		try {							
			
			// The requested name is mapped to its XML twin, e.g. "a/B_ru.properties" to
			// "a/B_ru.xml".
			Properties prop = readXmlToProperies(fixResourceName(resourceName));																														
			
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();												
			// store writes the standard .properties text format with non-ASCII characters escaped,
			// so a PropertyResourceBundle reading this stream gets the same keys and values.
			prop.store(buffer, null);														
			byte[] message = buffer.toByteArray();																												
			ByteArrayInputStream stream = new ByteArrayInputStream(message);																																																																																											
							
			return stream;			
		} catch (Exception e) {
		}						
		
		return null;
	}		
	
	/**
	* Changes final symbols of the file that contains resource to the '.xml' extension.
	* 
	* @param resourceName the name of the resource.
	* 
	* @return  name of the changed file.
	*/
	private String fixResourceName(String resourceName) {
		
		// A name without the suffix just gets ".xml" appended, e.g. "a/B" becomes "a/B.xml".
		if (!resourceName.endsWith(PROPERTIES_SUFFIX)) {
		
			return resourceName + XML_SUFFIX;
		}
		
		// The 11 characters of ".properties" are cut off, e.g. "a/B_ru.properties" (17 chars)
		// keeps "a/B_ru" and becomes "a/B_ru.xml".
		return resourceName.substring(0, resourceName.length() - PROPERTIES_SUFFIX_LENGTH) + XML_SUFFIX;
	}
	
	/**
	 * Reads XML strcuture and builds Properties object with keys defined
	 * by 'id' attributes, values defined by text contained in <value> tags.
	 * 
	 *  @param resource the name of the resource.
	 * 
	 *  @return Declared and filled object.
	 */
	private Properties readXmlToProperies(String resource) {

		Properties prop = new Properties();
		Document document;
		
		try {
        	
        	// The file is read through the loader that defined this class, not through this
        	// instance, so the lookup does not re-enter the overridden getResourceAsStream.
        	document = XmlToDomParser.parse(getClass().getClassLoader().getResourceAsStream(resource), false);
        	
        	NodeList nl = document.getElementsByTagName(MESSAGE_NODE);
			NamedNodeMap nnm;
			
		    // Each message needs an id attribute and a value element with a child node; otherwise
		    // an exception ends the loop and the entries read so far are kept.
		    for(int i=0; i<nl.getLength(); i++) {
		    
				Element el = (Element)nl.item(i);
				nnm = nl.item(i).getAttributes();
				NodeList values = el.getElementsByTagName(VALUE_NODE).item(0).getChildNodes();
				// A duplicate id replaces the earlier entry.
				prop.put(nnm.getNamedItem(ID_ATTRIBUTE).getNodeValue(), values.item(0).getNodeValue());				
		        }
		}  catch (SAXException e) {
            System.out.println("XML problem: " + e.getMessage());
        }  catch (java.lang.IllegalArgumentException e) {        	
        	throw e;
        } catch (Exception e) {        			
        }
        
		// A missing resource is passed on as an IllegalArgumentException; every other failure is
		// absorbed above, so callers get an empty or partial Properties.
		return prop;
	}
	
	/**
	   * Test of XML parsing.
	   * 
	   * @param args Arguments from command line.
	   */
	  public static void main(String[] args) {
		  
		  // ResourceBundle caches bundles per name, locale and loader, so the second lookup can
		  // return the same cached bundle.
		  ResourceBundle rb = ResourceBundle.getBundle("mellano/LanguageResource", new Locale("ru", "ru"), ResourceBundleClassLoader.getInstance());
		  ResourceBundle rb2 = ResourceBundle.getBundle("mellano/LanguageResource", new Locale("ru", "ru"), ResourceBundleClassLoader.getInstance());
		  String s = rb2.getString("AUTHREASON.locked");		  
		  System.out.println(s);
		  System.out.println(rb.getString("AUTHREASON.locked"));
		  
		  char cArray[] = s.toCharArray();
		  
		  for (int i = 0; i < cArray.length; i ++) {
			  
			  // Prints each character as a high byte and a low byte in hex.
			  byte b1 = (byte)((cArray[i] & 0xFFFF00) >>> 8);
			  byte b2 = (byte)(cArray[i] & 0x0000ff);
			  System.out.println(Integer.toHexString(b1 & 0xFF) + "-" + Integer.toHexString(b2 & 0xFF));
		  }
	  }
	
}
