package mellano.uamsimpl.shared.utils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * UamsStringHelper class provides support that can be used for string based types.
 * Hence all method related to String is exposed from this class.
 *
 */

public class UamsStringHelper {

	/**
	 * Above this many pad characters, rightPad(char) defers to the String version. That version
	 * sends single-character pads back only at or below the limit, so the two never call each
	 * other in a loop.
	 */
	private static final int PAD_LIMIT = 8192;

	/**
	 * Get a string array from the given string with the given seperator.
	 * 
	 * @param inString - The string to be tokenized
	 * @param separator - The seperator by which the string has to be tokenized
	 * @return The tokens stored into a string array.
	 */
	public static String[] getStringArray(String inString, String separator) {
		// The separator is a set of characters, not a substring: ", " splits on either a comma or
		// a space. Adjacent separators yield no empty tokens, and a null inString throws
		// NullPointerException.
		StringTokenizer tokenizer = new StringTokenizer(inString, separator);
		Vector vector = new Vector();
		while (tokenizer.hasMoreTokens())
			vector.add(tokenizer.nextToken().trim());
		String strArray[] = new String[vector.size()];
		for (int i = 0; i < strArray.length; i++)
			strArray[i] = (String) vector.elementAt(i);
		return strArray;
	}	   

	/**
	 * This method will say whether the string is empty or not.
	 * 
	 * @param toCheck The string which needs to be tested for empty.
	 * @return <code>true</code> If the string is empty or null.<code>false</code> if it is not.
	 */
	public static boolean isStringEmpty(String toCheck) {
		// Whitespace-only strings are not empty. This matches isEmpty.
		return (toCheck == null || toCheck.length() == 0);
	}	   

	/**
	 * This method will convert a string array to vector.
	 * 
	 * @param values the string array to be converted.
	 * @return the <code>vector</code> which represents the array.
	 */
	public static Vector<String> StringArrayToVector(String[] values) {
		Vector<String> convertedString = new Vector<String>();
		// A null array throws NullPointerException. Null elements are copied as null.
		for (int n = 0; n < values.length; n++) {
			convertedString.addElement(values[n]);
		}
		return convertedString;
	}

	/**
	 * This method will emulate the trim() method of java.lang.String 
	 * in handling null pointers.
	 * 
	 * @param inputStr
	 *            the input String
	 * @return the input String having its leading & trailing white space 
	 * removed or a null pointer.
	 */
	public static String trim(final String inputStr) {

		// null and "" are returned unchanged, while "  " becomes "".
		if ( isStringEmpty(inputStr) ) {
			return inputStr;
		} else {
			return inputStr.trim();
		}
	}

	/**
	 * <p>Right pad a String with spaces (' ').</p>
	 * <p>The String is padded to the size of <code>size</code>.</p>
	 * <pre>
	 * StringUtils.rightPad(null, *)   = null
	 * StringUtils.rightPad("", 3)     = "   "
	 * StringUtils.rightPad("bat", 3)  = "bat"
	 * StringUtils.rightPad("bat", 5)  = "bat  "
	 * StringUtils.rightPad("bat", 1)  = "bat"
	 * StringUtils.rightPad("bat", -1) = "bat"
	 * </pre>
	 * @param str  the String to pad out, may be null
	 * @param size  the size to pad to
	 * @return right padded String or original String if no padding is necessary,
	 *  * <code>null</code> if null String input
	 */
	public static String rightPad(String str, int size) {
		return rightPad(str, size, ' ');
	}

	/**
	 * <p>Right pad a String with a specified character.</p>
	 * <p>The String is padded to the size of <code>size</code>.</p>
	 * <pre>
	 * StringUtils.rightPad(null, *, *)     = null
	 * StringUtils.rightPad("", 3, 'z')     = "zzz"
	 * StringUtils.rightPad("bat", 3, 'z')  = "bat"
	 * StringUtils.rightPad("bat", 5, 'z')  = "batzz"
	 * StringUtils.rightPad("bat", 1, 'z')  = "bat"
	 * StringUtils.rightPad("bat", -1, 'z') = "bat"
	 * </pre>
	 * @param str  the String to pad out, may be null
	 * @param size  the size to pad to
	 * @param padChar  the character to pad with
	 * @return right padded String or original String if no padding is necessary,
	 *  * <code>null</code> if null String input
	 */
	public static String rightPad(String str, int size, char padChar) {
		if (str == null) {
			return null;
		}
		// A size at or below the current length, including a negative one, returns str itself.
		int pads = size - str.length();
		if (pads <= 0) {
			return str; // returns original String when possible
		}
		if (pads > PAD_LIMIT) {
			return rightPad(str, size, String.valueOf(padChar));
		}
		// padding is only reached here with pads from 1 to PAD_LIMIT.
		return str.concat(padding(pads, padChar));
	}

	/**
	 * <p>Right pad a String with a specified String.</p>
	 * <p>The String is padded to the size of <code>size</code>.</p>
	 * <pre>
	 * StringUtils.rightPad(null, *, *)      = null
	 * StringUtils.rightPad("", 3, "z")      = "zzz"
	 * StringUtils.rightPad("bat", 3, "yz")  = "bat"
	 * StringUtils.rightPad("bat", 5, "yz")  = "batyz"
	 * StringUtils.rightPad("bat", 8, "yz")  = "batyzyzy"
	 * StringUtils.rightPad("bat", 1, "yz")  = "bat"
	 * StringUtils.rightPad("bat", -1, "yz") = "bat"
	 * StringUtils.rightPad("bat", 5, null)  = "bat  "
	 * StringUtils.rightPad("bat", 5, "")    = "bat  "
	 * </pre>
	 * @param str  the String to pad out, may be null
	 * @param size  the size to pad to
	 * @param padStr  the String to pad with, null or empty treated as single space
	 * @return right padded String or original String if no padding is necessary,
	 *  * <code>null</code> if null String input
	 */
	public static String rightPad(String str, int size, String padStr) {
		if (str == null) {
			return null;
		}
		// Null or empty pad text is treated as a single space.
		if (isEmpty(padStr)) {
			padStr = " ";
		}
		int padLen = padStr.length();
		int strLen = str.length();
		int pads = size - strLen;
		if (pads <= 0) {
			return str; // returns original String when possible
		}
		// A single pad character within the limit takes the char path.
		if (padLen == 1 && pads <= PAD_LIMIT) {
			return rightPad(str, size, padStr.charAt(0));
		}

		if (pads == padLen) {
			return str.concat(padStr);
		} else if (pads < padLen) {
			return str.concat(padStr.substring(0, pads));
		} else {
			// The pad text repeats from its start and is cut where it runs out. For example, "bat"
			// to size 8 with "yz" needs 5 pads; i % 2 picks y, z, y, z, y, giving "batyzyzy".
			char[] padding = new char[pads];
			char[] padChars = padStr.toCharArray();
			for (int i = 0; i < pads; i++) {
				padding[i] = padChars[i % padLen];
			}
			return str.concat(new String(padding));
		}
	}

	/**
	 * <p>Returns padding using the specified delimiter repeated
	 * to a given length.</p>
	 * <pre>
	 * StringUtils.padding(0, 'e')  = ""
	 * StringUtils.padding(3, 'e')  = "eee"
	 * StringUtils.padding(-2, 'e') = IndexOutOfBoundsException
	 * </pre>
	 * @param repeat  number of times to repeat delim
	 * @param padChar  character to repeat
	 * @return String with repeated character
	 * @throws IndexOutOfBoundsException if <code>repeat &lt; 0</code>
	 */
	private static String padding(int repeat, char padChar) throws IndexOutOfBoundsException {
		// rightPad only passes counts of 1 or more, so this check covers direct negative counts.
		if (repeat < 0) {
			throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + repeat);
		}
		final char[] buf = new char[repeat];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = padChar;
		}
		return new String(buf);
	}
	
	
	 /**
     * <p>Checks if a String is empty ("") or null.</p>
     *
     * <pre>
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return true if the String is empty or null
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
	
	
}
