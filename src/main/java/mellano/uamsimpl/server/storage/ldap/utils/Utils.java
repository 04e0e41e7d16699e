package mellano.uamsimpl.server.storage.ldap.utils;

/**
 * This class contains a set of utility methods
 * for common parameter handling.
 */

public class Utils {


    /**
     * Read string parameter from array of command line arguments and return its
     * value. The parameter looks like this:
     * 
     * NAME=VALUE
     * 
     * If parameter is not found, then defaultValue is returned. Variable names
     * and values are case sensitive.
     */
    static public String getParameterString(String[] args, String name, String defaultValue) {
        // The first argument starting with "NAME=" wins, and its value is trimmed, e.g. "port= 389
        // " gives "389". The "=" keeps "portX=1" from matching "port".
        String param = defaultValue;
        if(args.length > 0){
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith(name + "=")) {
                    try {
                        param = args[i].substring(name.length() + 1).trim();
                        break;
                    } catch (Exception e) {
                        System.out.println("Value of \"" + name + "\" is set to " + defaultValue);
                    }
                }
            }
        }
        // The typed readers pass a null default to suppress this line and print the converted
        // value themselves.
        if (defaultValue != null)
            System.out.println(name + " = " + param);
        return param;
    }

    /**
     * Read int parameter from array of command line arguments and return its
     * value. The parameter looks like this:
     * 
     * NAME=VALUE
     * 
     * If parameter is not found or cannot be parsed, then defaultValue is
     * returned. Variable names are case sensitive.
     */
    static public int getParameterInt(String[] args, String name, int defaultValue) {
        int param = defaultValue;
        try {
            // A missing parameter returns null here, and the resulting exception is swallowed, as
            // is a parse error; e.g. "size=abc" leaves the default.
            param = Integer.parseInt(getParameterString(args, name, null).trim());
        } catch (Exception e) {}
        System.out.println(name + " = " + param);
        return param;
    }

    /**
     * Read long parameter from array of command line arguments and return its
     * value. The parameter looks like this:
     * 
     * NAME=VALUE
     * 
     * If parameter is not found or cannot be parsed, then defaultValue is
     * returned. Variable names are case sensitive.
     */
    static public long getParameterLong(String[] args, String name, long defaultValue) {
        long param = defaultValue;
        try {
            param = Long.parseLong(getParameterString(args, name, null).trim());
        } catch (Exception e) {}
        System.out.println(name + " = " + param);
        return param;
    }

    /**
     * Read boolean parameter from array of command line arguments and return
     * its value. The parameter looks like this:
     * 
     * NAME=VALUE
     * 
     * If parameter is not found, then defaultValue is returned. Variable names
     * are case sensitive; the value is compared to "true" ignoring case.
     */
    static public boolean getParameterBoolean(String[] args, String name, boolean defaultValue) {
        boolean param = defaultValue;
        try {
            // A missing parameter keeps the default through the swallowed exception, but any
            // present value other than "true" gives false, e.g. "debug=yes" gives false.
            param = (getParameterString(args, name, null)).equalsIgnoreCase("true") ?
                    true : false;
        } catch (Exception e) {}
        System.out.println(name + " = " + param);
        return param;
    }
   
}
