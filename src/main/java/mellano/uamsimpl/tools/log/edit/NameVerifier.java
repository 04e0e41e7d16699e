package mellano.uamsimpl.tools.log.edit;

/**
 * Checks an attribute or event name: it becomes part of the generated Java names
 * (ATTR_name_ID, EVENT_name_ID), so only letters, digits and '_' are allowed.
 */
public class NameVerifier {

	public static boolean verify(String name) {
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}
}
