package mellano.uamsimpl.server.log;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* This log formatter factory builds formatters.
* It is bound to a log storage.
* It is initialised from a set of properties. They typically look like
* something like this:
*
* <PRE>
* // Log storage name -
* // this is used only as a prefix for keys in other properties.
*
* #logStorageName1
*
* // The field types and attributes of the log storage record.
* // The syntax of this record is as follows:
* // <fieldType>:<attribute>,<fieldType>:<attribute>,...
* // Attributes not recognised as basic attributes are bundle specific.
*
* logStorageName1.types=STRING:TIMESTAMP, INT:EVENT_ID, STRING:AText
*
* // The names of the bundles managed by this storage.
* // The syntax of this record is:
* // <bundleId>:<bundleName1>,<bundleId>:<bundleName2> ...
*
* logStorageName1.bundle.list = 1:mellano.uamsimpl.shared.log.LogEvents
*
* // Attribute map per bundle.
* // Bundles are identified by the id defined in the list of
* // bundles managed by the log storage.
* // One attribute name is given for every bundle specific field of
* // the log storage record, in the order of those fields.
*
* logStorageName1.bundle.1=AText
*
* // The following are the basic attributes:
*
* TIMESTAMP
* EVENT_ID
* SRC_NAME
* SEVERITY
* FACILITY
* USER
* HOST
* PROCESS
* SYSTEM
* SESSION_ID
*
* </PRE>
 */
public class LogFormatterFactoryImpl implements LogFormatterFactory
{
	/**
	 *	property name for storage information (list of field types and attributes).
	 */
	public static final String PN_STORAGE_INFO = ".types";
	/**
	 *	property name for list of registered bundles.
	 */
	public static final String PN_BUNDLE_LIST = ".bundle.list";
	/**
	 *	property name for bundle attribute-to-field mapping. <P>
	 *
	 *	concatenated with the bundle ids
	 */
	public static final String PN_BUNDLE_MAP = ".bundle.";

	/**
	 *	default storage information. <P>
	 *
	 *	This is a configuration error - no default is defined
	 */
	public static final String DEFAULT_STORAGE_INFO = null;
	/**
	 *	default registered event bundles. <P>
	 *
	 *	The defalt content of this is the common log
	 */
	public static final String DEFAULT_BUNDLE_LIST =
							"UAMS:mellano.uamsimpl.shared.log.LogEvents";

	/**
	 *	default bundle map name.
	 */
	public static final String DEFAULT_BUNDLE_MAP =
							"bundle.list";

	/**
	* This is a map associating attribute definitions for bundles.  <br>
	* It is indexed by UamsLogEventBundle, with elements of class int[] containing
	* one entry per required attribute in the same order which the attribute
	* should appear in the final record (not sorted by attribute ID).
	* Bundle specific attributes not supported by a bundle are listed as -11.
	*/
	private Hashtable m_bundles = null;

	/**
	* Instance name.
	*/
	private String m_name = null;

	/**
	 *	constructor. <P>
	 *
	 *	The caller is responsible for obtaining the storage information.
	 *
	 *	@param name		instance name class.
	 *	@param bundles	list of event bundles supported by this storage.
	 *					see also {@link #m_bundles m_bundles}.
	 */
	public LogFormatterFactoryImpl(String name, Hashtable bundles)
	{
		// The table is used as given, so it must already map each bundle to an int[] laid out as
		// described for m_bundles, since newFormatter casts every value to int[].
		m_name = name;
		m_bundles = bundles;
	}

	/**
	 *	Constructor taking logStorageName as an arg.
	 */
	public LogFormatterFactoryImpl(String name) {

		m_name = name;
		m_bundles = new Hashtable();
		// Per-bundle mapping keys are this prefix plus the bundle id, for example
		// logStorageName1.bundle.1.
		String bundleMapName = m_name + PN_BUNDLE_MAP;

		int args[];
		int logtypeIds[];
		String StorageInfo =
			UamsSystem.getProperty(m_name + PN_STORAGE_INFO,
								   DEFAULT_STORAGE_INFO);

		// run through the items in logtype, extracting the needed info
		// and building arg for retrieving attr id to pos mapping.
		StringTokenizer infoToken = new StringTokenizer(StorageInfo, ",");
		// Both arrays hold one entry per storage field, in field order. args holds the basic
		// attribute code, or -11 where the field is bundle specific.
		logtypeIds = new int[infoToken.countTokens()];
		args = new int[infoToken.countTokens()];
		for (int i = 0; i < logtypeIds.length; ++i) {
			// Each entry must be <fieldType>:<attribute> with spaces trimmed, so
			// "STRING:TIMESTAMP, INT:EVENT_ID" gives types 8 and 4 and attributes -1 and -2.
			StringTokenizer t = new StringTokenizer(infoToken.nextToken(),":");
			String tmpFieldName = null;
			String tmpAttributeName = null;
			try
			{
				tmpFieldName = t.nextToken(); // Get field type
				logtypeIds[i] = stringToType(tmpFieldName.trim());
				tmpAttributeName = t.nextToken(); // Get attribute name
				args[i] = stringToAttr(tmpAttributeName.trim());
			}
			catch (Exception e)
			{
				// A missing half or an unknown type name stops construction with an Error that
				// quotes whichever parts were read.
				throw new Error(UamsException.getNestedMessage("LogFormatterFactoryImpl: argument format error for : " +
						tmpFieldName + ":" + tmpAttributeName, e));
			}
		}

		// read the LOG list property
		String logEvtStr = UamsSystem.getProperty(m_name + PN_BUNDLE_LIST,
											   DEFAULT_BUNDLE_LIST);

		// Each entry must be <bundleId>:<bundleName>. An entry without the colon raises
		// NoSuchElementException, which is turned into an Error below.
		StringTokenizer evtListTokens = new StringTokenizer(logEvtStr,",");

		// load any new bundle and extract its mapping
		while (evtListTokens.hasMoreTokens()) {
			try
			{
				String srcBundleName =  evtListTokens.nextToken();
				// Expect bundle id and name separated by a :
				StringTokenizer t2 = new StringTokenizer(srcBundleName,":");
				String bundleId = t2.nextToken().trim();
				String bundleName = t2.nextToken().trim();
				String mappingList =
					UamsSystem.getProperty(
						bundleMapName + bundleId,
						null);
				// A bundle without its mapping property is skipped rather than failing the
				// storage. Its events later fail in newFormatter.
				if (mappingList == null)
				{
					System.out.println("Couldn't find mapping "+bundleMapName+bundleId + "for event bundle " + bundleName + ". The event bundle is ignored.");
					continue;
				}
				StringTokenizer mappingToken =
					new StringTokenizer(mappingList,",");

				// Built fresh for each bundle. Basic attribute fields copy args, and bundle
				// specific fields take the next name from the mapping list.
				int bundleMap[] = new int[logtypeIds.length];

				// resolve the integer events for the logger
				UamsLogEventBundle b = UamsLogEventBundle.getBundle(bundleName);
				for (int i = 0; i < logtypeIds.length; ++i) {

					// -11: bundle specific attribute
					if (args[i] == -11) {
						try
						{
							// Mapping names are consumed only by -11 fields and in order. Too few
							// names raises NoSuchElementException, and extra names are ignored.
							String attrName = mappingToken.nextToken();
							bundleMap[i] = b.attributeNameToID(
												attrName.trim());
						} catch (UamsIllegalArgumentException e) {
							// Replace missing bundle specific attr with -11
							bundleMap[i] = -11;
						}
					}
					else
						bundleMap[i] = args[i];

				}

				// Keyed by the bundle object from getBundle, which newFormatter looks up with
				// evt.getSource().
				m_bundles.put(b, bundleMap);

			} catch (NoSuchElementException ex) {
				throw new Error(
					UamsException.getNestedMessage("LogFormatterFactoryImpl: argument format error",ex));
			}
		}
	}

	/**
	 *	Converts string to the Simple Type enume values.
	 */
	public static int stringToType(String s)
		throws UamsOperationException
	{
		// Matching ignores case, and INT/INTEGER and BOOL/BOOLEAN are aliases. Each array code is
		// its element code plus 16, e.g. CHAR 1 and CHAR_ARRAY 17, OBJECT 16 and OBJECT_ARRAY 32.
		if(s.equalsIgnoreCase("CHAR")) {
			return 1;
		}
		if(s.equalsIgnoreCase("BYTE")) {
			return 2;
		}
		if(s.equalsIgnoreCase("SHORT")) {
			return 3;
		}
		if(s.equalsIgnoreCase("INT") ||
		   s.equalsIgnoreCase("INTEGER")) {
			return 4;
		}
		if(s.equalsIgnoreCase("LONG")) {
			return 5;
		}
		if(s.equalsIgnoreCase("FLOAT")) {
			return 6;
		}
		if(s.equalsIgnoreCase("DOUBLE")) {
			return 7;
		}
		if(s.equalsIgnoreCase("STRING")) {
			return 8;
		}
		if(s.equalsIgnoreCase("BOOL") ||
		   s.equalsIgnoreCase("BOOLEAN")) {
			return 9;
		}
		if(s.equalsIgnoreCase("OBJECT")) {
			return 16;
		}
		if(s.equalsIgnoreCase("CHAR_ARRAY")) {
			return 17;
		}
		if(s.equalsIgnoreCase("BYTE_ARRAY")) {
			return 18;
		}
		if(s.equalsIgnoreCase("SHORT_ARRAY")) {
			return 19;
		}
		if(s.equalsIgnoreCase("INT_ARRAY")) {
			return 20;
		}
		if(s.equalsIgnoreCase("LONG_ARRAY")) {
			return 21;
		}
		if(s.equalsIgnoreCase("FLOAT_ARRAY")) {
			return 22;
		}
		if(s.equalsIgnoreCase("DOUBLE_ARRAY")) {
			return 23;
		}
		if(s.equalsIgnoreCase("STRING_ARRAY")) {
			return 24;
		}
		if(s.equalsIgnoreCase("BOOL_ARRAY")) {
			return 25;
		}
		if(s.equalsIgnoreCase("OBJECT_ARRAY")) {
			return 32;
		}

		// Unknown type names are rejected rather than defaulted, and both constructors turn this
		// into a construction failure.
		throw new UamsOperationException();
	}
	/**
	 *	Converts string to the basic attribute emuns.
	 *	Unknown names are bundle specific (-11).
	 */
	public static int stringToAttr(String s) {

		// Basic attributes map to -1 through -10 in the listed order. LogStorageConfig uses these
		// values to index mandatoryAttrPos back from its end.
		if(s.equalsIgnoreCase("TIMESTAMP")) {
			return -1;
		}
		if(s.equalsIgnoreCase("EVENT_ID")) {
			return -2;
		}
		if(s.equalsIgnoreCase("SRC_NAME")) {
			return -3;
		}
		if(s.equalsIgnoreCase("SEVERITY")) {
			return -4;
		}
		if(s.equalsIgnoreCase("FACILITY")) {
			return -5;
		}
		if(s.equalsIgnoreCase("USER")) {
			return -6;
		}
		if(s.equalsIgnoreCase("HOST")) {
			return -7;
		}
		if(s.equalsIgnoreCase("PROCESS")) {
			return -8;
		}
		if(s.equalsIgnoreCase("SYSTEM")) {
			return -9;
		}
		if(s.equalsIgnoreCase("SESSION_ID")) {
			return -10;
		}

		// Any other name, including a misspelt basic one, is treated as bundle specific.
		return -11;
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.log.LogFormatterFactory#newFormatter(mellano.uams.log.UamsLogEvent)
	 */
	@Override
	public LogFormatter newFormatter(UamsLogEvent evt)
		throws UamsOperationException
	{
		// An event whose bundle was skipped or never listed for this storage gets an exception
		// naming both, not a formatter.
		int fields[] = (int[]) m_bundles.get(evt.getSource());
		if(fields == null) {
			throw new UamsOperationException
			("Event bundle " + evt.getSourceName()
			 + " is not mapped to log storage " + m_name); }
		return new LogFormatter(fields,evt);
	}
}
