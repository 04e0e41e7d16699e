package mellano.uamsx.sum.utils;

import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.cred.CredentialsCallback;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the SUM specific configuration properties
 */
public class SumConfig {

   public static String PN_LOGIN_WRITE_SUM_LOG ="write.sum.log";
   public static boolean DEFAULT_LOGIN_WRITE_SUM_LOG =false;

    /** the properties */
   protected static Map m_properties;
   protected static JoltAccessService m_joltAccess;
   protected static CredentialsCallback m_passwordCallback;

    /**
     * Used by the parseBoolean method */
    public static final String[] trueStringValues = {
        "true","yes","y","1",Boolean.TRUE.toString() };
    public static final String[] falseStringValues = {
        "false","no","n","0",Boolean.FALSE.toString() };


	/**
	 * Must run before any getter, since every getter reads m_properties directly.
	 */
	public static void init(Map props, JoltAccessService joltAccess)
	{
		m_properties = props; m_joltAccess = joltAccess;
	}
	public static void terminate() throws OperationException
	{
		// Clears the properties and Jolt access but leaves the password callback set.
		m_properties = null; m_joltAccess = null;
	}
	public static int getOperatorId()
	{
		return getInt("operatorid",8267);
	}
	public static String getPrefix()
	{
		return getString("fieldprefix","");
	}

	/**
	 * Unset gives 79; a value outside -128..127 or a non-numeric value throws
	 * NumberFormatException.
	 */
	public static byte getTransactionMode()
	{
		if (m_properties.get("transactionMode")!=null)
			return Byte.parseByte((String)m_properties.get("transactionMode"));
		else
			return Byte.parseByte("79");
	}
	public static JoltAccessService getJoltAccess() {
		return m_joltAccess;
	}

    public static Object getProperty(String name) {
        return m_properties.get(name);
    }

    /**
     * Values are cast to String, so a property stored as another type throws ClassCastException.
     */
    public static String getString(String name,String defaultValue) {
        if (m_properties.get(name)!=null)
            return (String)m_properties.get(name);
        else
            return defaultValue;
    }

	/**
	 * Comma-separated, with each token trimmed; empty tokens are dropped, so "a, b,,c" gives
	 * {"a","b","c"}.
	 */
	public static String[] getStringArray(String name,String[] defaultValue) {
		Object s = m_properties.get(name);
		if (s==null) return defaultValue;
		StringTokenizer st = new StringTokenizer((String)s, ",");
		Vector v = new Vector();
		while (st.hasMoreTokens()) v.add(st.nextToken().trim());
		String[] sa = new String[v.size()];
		for (int i=0; i < sa.length; i++) sa[i] = (String)v.elementAt(i);
		return sa;
	}

    /** The parseBoolean method is utilized by the getBoolean method
     * @param str String to be parsed by this method
     * @param defaultValue Default boolean value taken if the received string is not recognized
     * @return The parsed string, or defaultValue
     */
    private static boolean parseBoolean(String str, boolean defaultValue) {
        // Case-insensitive, with the true list checked first; unmatched strings such as "maybe"
        // fall back to defaultValue.
        for (int i = 0; i < trueStringValues.length; i++) {
            if (trueStringValues[i].equalsIgnoreCase(str)) return true;
        }
        for (int i = 0; i < falseStringValues.length; i++) {
            if (falseStringValues[i].equalsIgnoreCase(str)) return false;
        }
        return defaultValue;
    }


    /**
     * Get a boolean value from the application's properties.
     *
     * @param name - the property name.
     * @param defaultValue - default value to be returned when the property is not found.
     *
     * @return boolean - the property's value.
     */
    public static boolean getBoolean(String name, boolean defaultValue) {

        String s = getString(name, null);
        return (s != null) ? parseBoolean(s, defaultValue) : defaultValue;
    }


    public static int getInt(String name, int defaultValue) {
        String s = getString(name,null);
        if (s == null) return defaultValue;
		// Unlike getActivities, a non-numeric value here throws NumberFormatException.
		return Integer.parseInt(s);
    }

	public static long getActivities() {
		long l = 1;
		String s = (String)m_properties.get("callback.activities");
		// A non-numeric value is ignored and the default 1 is kept.
		if (s!=null) try { l = Long.parseLong(s);} catch (NumberFormatException e) { }
		return l;
	}



   /**
	* Returns whether to write login to Sum Log files
	* @return true/false accordingly. */
   public static boolean writeSumLog()
   {
	  return getBoolean(PN_LOGIN_WRITE_SUM_LOG, DEFAULT_LOGIN_WRITE_SUM_LOG);
   }



	public static CredentialsCallback getPasswordCallback() {
		return m_passwordCallback;
	}

	public static void setPasswordCallback(CredentialsCallback passwordCallback) {
		m_passwordCallback = passwordCallback;
	}
}
