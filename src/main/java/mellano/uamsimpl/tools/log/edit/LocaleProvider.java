package mellano.uamsimpl.tools.log.edit;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The locales a message may be written for: each key reads "lang_COUNTRY (display name)", and the
 * stored locale name is the one of the message bundle file (Name_res_lang_COUNTRY.properties).
 */
public class LocaleProvider {

	public static Object[] listKeys() {
		TreeSet keys = new TreeSet();
		Locale[] locales = Locale.getAvailableLocales();
		for (int i = 0; i < locales.length; i++) {
			Locale l = locales[i];
			if (l.getLanguage().length() > 0 && l.getCountry().length() > 0 && l.getVariant().length() == 0)
				keys.add(getLocaleName(l.getLanguage(), l.getCountry()) + " (" + l.getDisplayName(Locale.ENGLISH) + ")");
		}
		return keys.toArray();
	}

	public static String[] keyValues(String key) {
		StringTokenizer st = new StringTokenizer(key, "_ ");
		String[] values = new String[st.countTokens()];
		for (int i = 0; i < values.length; i++)
			values[i] = st.nextToken();
		return values;
	}

	public static String getLocaleName(String lang, String country) {
		return new Locale(lang, country).toString();
	}
}
