/*
 * Parses the configured language list and default language, then hands them to
 * UamsLanguageResource.init together with the custom resource name. Each entry has the form
 * "language" or "language:country". The parsed default is kept in static fields. If a later run
 * has no default.language, the previous default is still passed on.
 */
package mellano.uamsimpl.shared.startup;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.util.StringTokenizer;

public class UamsLanguageResourceStartup implements UamsStartupCallback
{
	private static final String PN_LANGUAGES = "languages.list";
	private static final String PN_DEFAULT_LANGUAGE = "default.language";
	private static final String PN_CUSTOM_XML_LOCATION="custom.lang.resourse";
	private static final String DELIMITER=":";
	private static final String CUST_RES_NAME="resource/mellano/uams/LanguageResourceCustomized";

	private static String defLanguage = null;
	private static String defCountry = null;
	private static String custResName=null;
	
	public void onStartup(UamsProperties uamsServices,UamsConfigProperties props) throws UamsOperationException,UamsSecurityException
	{
		custResName=props.getString(PN_CUSTOM_XML_LOCATION,CUST_RES_NAME);
		String [] langs=props.getStringArray(PN_LANGUAGES,null);	
		String language;
		String country;	
		
		String[] tmp_languages=null;
		String[] tmp_countries=null;
		
		if(langs!=null&&langs.length!=0)
		{
			// The two arrays run in parallel, so index i holds entry i's language and country.
			// "en:US" gives "en" and "US"; "fr" gives "fr" and null.
			tmp_languages=new String[langs.length];
			tmp_countries=new String[langs.length];	
			for(int i=0;i<langs.length;i++)
			{	
				StringTokenizer st=new StringTokenizer(langs[i],DELIMITER);
				language=st.nextToken().trim();
				tmp_languages[i]=language;									
				if(st.hasMoreElements()&&langs[i].indexOf(DELIMITER)>-1)
				{
					country=st.nextToken().trim();
					tmp_countries[i]=country;
				}

			}
		}
		// The default uses the same "language:country" form, and the country part is optional.
		String l=props.getString(PN_DEFAULT_LANGUAGE,null);
		if(l!=null)
		{
			StringTokenizer t2=new StringTokenizer(l,DELIMITER);
			defLanguage=t2.nextToken().trim();
			if(t2.hasMoreTokens())
				defCountry=t2.nextToken().trim();
		}
		// When no languages are configured, both arrays are passed as null.
		UamsLanguageResource.init(tmp_countries, tmp_languages ,defCountry, defLanguage,custResName);		
	}
}
