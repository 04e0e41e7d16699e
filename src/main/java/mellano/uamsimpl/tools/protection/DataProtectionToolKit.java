package mellano.uamsimpl.tools.protection;

import mellano.uamsimpl.tools.protection.coder.Encoder;

/**
 * this is the main entry point of the data protection toolkit.
 *
 */
public final class DataProtectionToolKit
{
	/**
     * @return the {@link Encoder} instance of the application.
     */
    public static Encoder encoder()
    {
        // Every call returns the same shared EncodersManager instance.
        return EncodersManager.getInstance();
    }
    
	/**
	 * Private constructor: the class only offers static access.
	 */
	private DataProtectionToolKit(){}
}
