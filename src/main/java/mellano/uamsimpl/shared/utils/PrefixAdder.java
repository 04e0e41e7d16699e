/*
 * Prepends a fixed prefix to strings and tests whether a string begins with it.
 */
package mellano.uamsimpl.shared.utils;

public class PrefixAdder
{
    protected static String prefix = "Tksmau";

    public PrefixAdder()
    {
    }
    public static String addPrefix(String text)
    {
        return prefix+text;
    }
    /**
     * A null text throws NullPointerException.
     */
    public static boolean hasValidPrefix(String text)
    {
        return text.startsWith(prefix);
    }

}
