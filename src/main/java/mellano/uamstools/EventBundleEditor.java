package mellano.uamstools;

/**
 * EventBundleEditor is a removed UAMS tool; running it
 * only reports that it is no longer available
 *
 */
public class EventBundleEditor
{

	/**
	 * EventBundleEditor main procedure
	 */
	public static void main(String[] args) throws Exception
	{
		 // Always throws, so the process ends with this message, a stack trace and a nonzero exit
		 // status.
		 throw new Exception("This Tool was removed form the ASM process, for more info please contact the ASM team.");
	}
}
