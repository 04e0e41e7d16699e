package mellano.uamsimpl.shared.utils.resource;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handles the resources needed when development of AUTHlets (authentication
 * modules) that depends on locale. When internationalizing, the texts
 * within AUTHlets should be pulled from locale-dependent file(s).
 * The data is stored in memory, since the files should be small and accessed
 * often.
 * <br>The file that contains the resources must be located in the resource
 * directories, and be an XML file as defined by <code>"LanguageResource.dtd"</code>.
 * <br>The format of the file name should be
 * <pre>
 * resource/mellano/uams/LanguageResource_LANG_CNTRY.xml
 * </pre>
 *  
 */
public class UamsLanguageResource {
		
	 /**
     * Resources cache. User's resources Hashtables. Key is language and country.
     */
	private static Hashtable cache;
	/**
	 * Extention of the file - '.xml'.
	 */
	private static final String XML_SUFFIX = ".xml";
	/**
	 * Name of the resource file.
	 */
	private static final String RES_NAME = "resource/mellano/uams/LanguageResource";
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
	 * Default name.
	 */
	private static final String DEFAULT = "default";
	/**
	 * Default language.
	 */
	private static String defLanguage = null;
	/**
	 * Default country.
	 */
	private static String defCountry = null;
	/**
	 * File with custom resources.
	 */
	private static String custResName = null;
	
	/**
	 * Initializes cache and loads info to connected resource files.
	 *  
	 * @param countries - countries array for loading
	 * @param languages - languages array for loading
	 * @param aDefCountry - default country
	 * @param aDefLanguage - default language
	 * @param aCustResName custom file with resources
	 * @throws UamsOperationException if there are problems loading resources
	 */
	public static void init(String [] countries, String [] languages, String aDefCountry, String aDefLanguage, String aCustResName) throws UamsOperationException {
		
		// Every call replaces the whole cache; until the first call, getString returns null.
		cache = new Hashtable();
				 	
		// Null defaults become "" so the cache keys and Locale objects built from them never
		// contain null.
		defLanguage = (aDefLanguage == null ? "" : aDefLanguage);
		defCountry = (aDefCountry == null ? "" : aDefCountry);
		custResName = aCustResName;		

		if (languages != null) {

			// countries is indexed in step with languages, and null entries are blanked in the
			// caller's own arrays.
			for (int i = 0; i < languages.length;  i ++) {

				if (languages[i] == null) {

					languages[i] = "";
				}

				if (countries[i] == null) {
					
					countries[i] = "";
				}				

				// The table is cached under language + country, e.g. "ru" + "RU" gives "ruRU" and
				// two empty strings give "".
				loadLanguage(languages[i], countries[i]);
			}
		}					

		// The default locale is loaded here only when it was not already among the listed ones.
		if (cache.get(defLanguage + defCountry) == null) {

			loadLanguage(defLanguage, defCountry);
		}

		// A separate copy of the default locale's table is kept under the key "default"; getString
		// falls back to it last.
		loadDefault();
	}

	/**
	 * Loads resources to the hash table by language and country.
	 * Important is the correct order - system resource file loads firts, and it
	 * overwritten by entries in next file. User's resource file AUTHlets always 
	 * load after system resources and overwrite them.
	 * 
	 * @param language language.
	 * @param country country.
	 * @throws UamsOperationException 
	 */
	private static void loadLanguage(String language, String country) throws UamsOperationException {
				
		InputStream in;
				
		// These checks only log; loading goes ahead whatever they find.
		if (!isValidLocale(language, country)) {
			
			DebugLog.log(UamsLog.S_UAMS_WARNING,
					UamsLog.F_UAMS_TOOLS, "WARNING! Language '"
							+ language + "' and country '" + country + "' combination does not match any valid locale.");
		}
		
		if (!language.equals(language.toLowerCase())) {
		
			DebugLog.log(UamsLog.S_UAMS_WARNING,
					UamsLog.F_UAMS_TOOLS, "WARNING! Language '"
							+ language + "' is not in lower case.");
		}
		
		if (!country.equals(country.toUpperCase())) {
			
			DebugLog.log(UamsLog.S_UAMS_WARNING,
					UamsLog.F_UAMS_TOOLS, "WARNING! Country '"
							+ country + "' is not in upper case.");
		}
		
		// Both files go into the same table, system file first, so an id in the custom file
		// replaces the system one.
		Hashtable table = new Hashtable();

		in = getInputStream(RES_NAME, language, country, true);
		readXmlToTable(in, table);
		in = getInputStream(custResName, language, country, false);
		readXmlToTable(in, table);
		cache.put(language + country, table);
	}
	
	/**
	 * Load resources and distribute between language/country HashTables.
	 * 
	 * @throws UamsOperationException 
	 *
	 */
	private static void loadDefault() throws UamsOperationException {
				
		InputStream in;

		Hashtable table = new Hashtable();

		in = getInputStream(RES_NAME, defLanguage, defCountry, true);
		readXmlToTable(in, table);
		in = getInputStream(custResName, defLanguage, defCountry, false);
		readXmlToTable(in, table);
		cache.put(DEFAULT, table);
	}

	/**
	 * Builds search expression and returns InpuStream to found resource.
	 * 
	 * @param resName base name of the resource
	 * @param language search resource for given language.
	 * @param country search resource for given country.
	 * @param lang whether to log a warning when the language resource is not found.
	 *  
	 * @return input stream to resource.
	 */
	private static InputStream getInputStream(String resName, String language, String country, boolean lang) {
		  
		  ClassLoader cl = UamsLanguageResource.class.getClassLoader();
		  InputStream is = null;
		   
		  // Lookup order is name_lang_COUNTRY.xml, then name_lang.xml, then name.xml; with both
		  // codes empty only name.xml is tried.
		  if (country.equals("")
				&& language.equals("")) {
		   
			  is = cl.getResourceAsStream(resName + XML_SUFFIX);
		  }			
		  else if (country.equals("")) {
		   
			  is = cl.getResourceAsStream(resName + "_" + language + XML_SUFFIX);

			  if (is != null) {
		   
				 return is;
			  }
			
				// Only the system file warns; a missing custom file (lang false) is silent.
				if (lang == true) {
					
					DebugLog.log(UamsLog.S_UAMS_WARNING,
							UamsLog.F_UAMS_TOOLS, "WARNING! Language Resource " + resName + "_"
									+ language + XML_SUFFIX + " was not found.");
				}
			  is = cl.getResourceAsStream(resName + XML_SUFFIX);				  
		  }
		  else {
		   
			  is = cl.getResourceAsStream(resName + "_" + language + "_" + country + XML_SUFFIX);

			  if (is != null) {
		   
				 return is;
			  }			
			  is = cl.getResourceAsStream(resName + "_" + language + XML_SUFFIX);
			
			  if (is != null) {
		   
				 return is;
			  }

			  if (lang == true) {

					DebugLog.log(UamsLog.S_UAMS_WARNING,
							UamsLog.F_UAMS_TOOLS, "WARNING! Language Resource " + resName + "_"
									+ language + XML_SUFFIX + " was not found.");
			  }			 
			  is = cl.getResourceAsStream(resName + XML_SUFFIX);
		  }
		  
		  // Null when no candidate exists; readXmlToTable then leaves the table unchanged.
		  return is;
	}
	
	/**
	* Reads properties from stream and puts result into hashstable.
	*
	* @param stream input stream from where the values will be read.
	* @param table hashtable where values will be stored.
	* @throws UamsOperationException 
	*/
	private static void readXmlToTable(InputStream stream, Hashtable table) throws UamsOperationException {
		
		// A missing file is not an error; the table simply gets no entries from it.
		if (stream == null) {
		
			return;
		}
		
		Document document;
		
		try {        	
        	
        	document = XmlToDomParser.parse(stream, false);		        								
			NodeList nl = document.getElementsByTagName(MESSAGE_NODE);
			NamedNodeMap nnm;
			
		    // A duplicate id replaces the earlier entry; a message without an id or value text
		    // fails with a runtime exception that is not caught here.
		    for (int i = 0; i < nl.getLength(); i ++) {
		    
				Element el = (Element)nl.item(i);
				nnm = nl.item(i).getAttributes();
				NodeList values = el.getElementsByTagName(VALUE_NODE).item(0).getChildNodes();
				table.put(nnm.getNamedItem(ID_ATTRIBUTE).getNodeValue(), values.item(0).getNodeValue());				
			}
		} catch (SAXException e) {
			
            // Only SAX errors are turned into UamsOperationException.
            throw new UamsOperationException("UamsLanguageResource: SAX problem during XML parsing  " + e.getMessage());
        } 
	}		
	
	/**
	 * Returns true if specified language and country code represent a valid {@link java.util.Locale Locale}
	 * on this machine. Null strings are allowed, and treated the same as an empty
	 * string "".
	 * @param language String representing languge code.
	 * @param country String representing country code.
	 * @return boolean true - if valid Locale found on machine, false in any other case. 
 	 */
	public static boolean isValidLocale(String language, String country) {
		
		if (language == null) {
		
			language = "";
		}
		
		if (country == null) {
		
			country = "";
		}		
			
		// Two blank codes stand for the base resource and always count as valid.
		if (language.trim().equals("") 
			&& country.trim().equals("")) {
		
			return true;
		}

		// Locale normalises case, so "RU" as language still matches an installed "ru" locale.
		Locale requestedLocale = new Locale(language, country);
		
		Locale[] availableLocales = Locale.getAvailableLocales();
		
		for (int i = 0; i < availableLocales.length; i ++) {
		
			if (availableLocales[i].equals(requestedLocale)) { 
		
				return true;
			}	    	
		}

		return false;
	}
	
	/**
	 * Allows to query for string in the HashTable.
	 * Looking for resources by the following order:
	 * <ol>
	 * <li>for language and country specified explicitly</li>
	 * <li>for specified language, unspecified country</li>
	 * <li>for default language and country</li>
	 * </ol>
	 *  
	 * @param id Resource key.
	 * @param locale {@link java.util.Locale Locale} that represents language and country.
	 * @return Resource value. Might be <code>null</code> if nothing can be localized.
	 */
	public static String getString(String id, Locale locale) {
		
		if (id == null || cache == null) {
		
			return null;		
		}
		
		Hashtable table;

		if (locale == null) {

			table = (Hashtable)cache.get(DEFAULT);
		}
		else {

			// Locale returns a lower-case language and an upper-case country, so a table cached
			// under other casing is never found; hence the case warnings in loadLanguage.
			table = (Hashtable)cache.get(locale.getLanguage() + locale.getCountry());
		}
		
		if (table == null && locale != null) {
			
			// This finds only tables that were loaded with an empty country.
			table = (Hashtable)cache.get(locale.getLanguage());
		}
		
		if (table == null) {
		
			table = (Hashtable)cache.get(DEFAULT);
		}
		
		if (table == null) {
			
			return null;
		}
		
		// Null when the chosen table lacks the id; other tables are not searched.
		return (String)table.get(id);
	}	
	
	/**
	 *  When <code>Locale</code> not specfied, resources are searched for
	 *  in components default language and country.
	 *  In case resource(s) not found the default resources are used.
	 *  
	 * @param id Resource key.
	 * @return Resource value, Null could be if nothing can be localized.
	 */
	public static String getString(String id) {
		
		// Looks up the defLanguage + defCountry table first, then "default".
		return getString(id, defLanguage == null ? null : new Locale(defLanguage, defCountry));
	}
}
