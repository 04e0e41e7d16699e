package mellano.uamsimpl.server.log;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsConfigProperties;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* Parent class of all the system specific log storage configuration objects.
*/
public abstract class LogStorageConfig implements UamsService {

	//
	// The log storage structure in indexed array format
	//
	/**
	* The list of the log storage fields info in indexed array format
	*/
	protected LogRecordFieldInfo[] storageFields = null;

	/**
	* The position to attribute id mapping for each bundle.<br>
	* It is indexed by UamsLogEventBundle, with elements of class int[] containing
	* one entry per bundle field, the value of the int being the corresponding UamsLogEvent
	* attribute id. Unresolved bundle specific fields get a value of -11.
	*/
	protected Hashtable attributeMap = null;

	/**
	* Inverse mapping of attributeMap.<br>
	* It is indexed by UamsLogEventBundle, with elements of class int[] containing
	* the position at which each attribute should appear in the final record.
	* Attributes not supported by a bundle are listed as -1.
	* The attributes in the list are indexed by the attribute ID
	*/
	protected Hashtable positionMap = null;

	/**
	* The mandatory attribute mapping indexed by attr id, counted back
	* from the end of the array.
	* The value in each element is the field number (position).
	* Bundle specific attributes are assumed to be never mandatory.
	*/
	protected int[] mandatoryAttrPos = null;

	//
	// The names of the properties used by this class
	//
	/**
	* The storage scheme property name, it will be the storage scheme
	* string array:
	* 
	* <br><code>storage.scheme = [colName1:colType1:osType1:attr1][colName2:colType2:osType2:attr2]... </code>
	*/
	public static final String PN_STORAGE_SCHEME = "storage.scheme";

	/**
	* The name the list of the registered UAMS bundles.<br>
	* The configuration format is the string arrays containing the bundle names. i.e.:<br>
	* 
	* <br><code>bundle.list = [bundleID1:BundleName1] [bundleID1:BundleName1] ...</code>
	*/
	public static final String PN_BUNDLE_LIST = "bundle.list";

	/**
	* The base name of the bundle attribute-to-field mapping. <P>
	* concatenated with the bundle's ID of the list.
	*/
	public static final String PN_BUNDLE_MAP = "bundle.";

	/**
	* The mandatory fields map.
	* 
	* <br><code>"attrId:fn,atrId2:fn2",</code>
	*/
	public static final String PN_MANDATORY_ATTR_POS = "mandatory.attr.pos";

	/**
	 *	default storage information. <P>
	 *
	 *	This is a configuration error - no default is defined
	 */
	public static final String[] DEFAULT_STORAGE_SCHEME = null;

	/**
	* Gets the service's log storage configuration information
	* @return the list of the log storage fields info in indexed array format
	*/
	public LogRecordFieldInfo[] getStorageFields() {
		return storageFields;
	}

	/**
	* Gets the position to attribute id mapping for each bundle.<br>
	*
	* @see mellano.uamsimpl.server.log.LogStorageConfig#attributeMap
	* @return Hashtable
	*/
	public Hashtable getPosToAttrMap() {
		return attributeMap;
	}
	
	/**
	* Gets the inverse mapping of attributeMap (attr to pos).<br>
	*
	* @see mellano.uamsimpl.server.log.LogStorageConfig#positionMap
	* @return Hashtable
	*/
	public Hashtable getAttrToPosMap() {
		return positionMap;
	}

	/**
	* Gets the mandatory attributes mapping.<br>
	*
	* @see mellano.uamsimpl.server.log.LogStorageConfig#mandatoryAttrPos
	* @return int[]
	*/
	public int[] getMandatoryAttrPosMap() {
		return mandatoryAttrPos;
	}

	/**
	* The constructor, reads the configuration and initiate all the
	* internal logic.
	* @param args	the configuration properties
	*/
	public LogStorageConfig(UamsConfigProperties  args)
		throws UamsConfigurationException 
	{
		try {
			int fieldsType[];
			int fieldsAttr[];
			// There is no default, so a missing storage.scheme fails construction instead of
			// giving an empty layout.
			String schemeStr[] = args.getStringArray(PN_STORAGE_SCHEME,
										   DEFAULT_STORAGE_SCHEME);
			if (schemeStr==null)
				throw new UamsConfigurationException(PN_STORAGE_SCHEME
													+ " property was not found");
			// These subclass methods run during this constructor, before the subclass's own field
			// initialisers have run.
			storageFields = createFieldInfoArray(schemeStr.length);
			fieldsType = new int[schemeStr.length];
			fieldsAttr = new int[schemeStr.length];

			attributeMap = new Hashtable();
			positionMap = new Hashtable();

			// run through the items in logtype, extracting the needed info
			// and building arg for retrieving attr id to pos mapping.
			for (int i = 0; i < schemeStr.length; ++i) {
				// Each scheme entry is read as name:length:type:attribute, e.g.
				// "TS:20:STRING:TIMESTAMP" gives type 8 and attribute -1. A short entry fails as a
				// configuration error.
				StringTokenizer t = new StringTokenizer(schemeStr[i],":",false);
				String	fieldName	= t.nextToken().trim();
				String fieldLength = t.nextToken().trim();
				storageFields[i] = newFieldInfo(fieldName, fieldLength);
				int fieldType = LogFormatterFactoryImpl.stringToType(t.nextToken().trim());

				fieldsType[i] = fieldType;
				fieldsAttr[i] = LogFormatterFactoryImpl.stringToAttr(t.nextToken().trim());
			}

			// read the LOG list property

			String bundleList[] = args.getStringArray(PN_BUNDLE_LIST,null);
			if (bundleList==null)
				throw new UamsConfigurationException(PN_BUNDLE_LIST
					+ " property was not found");

			// load any new bundle and extract its mapping
			for (int i = 0; i < bundleList.length ; i++) {
				StringTokenizer t = new StringTokenizer(bundleList[i],
					":",
					false);
				String bundleID           = t.nextToken().trim();
				String srcBundleName      = t.nextToken().trim();
				// Unlike LogFormatterFactoryImpl, a bundle without its mapping property fails the
				// whole configuration.
				String bundleMap[] = args.getStringArray(PN_BUNDLE_MAP + bundleID,null);
				
				if (bundleMap==null)
					throw new UamsConfigurationException(PN_BUNDLE_MAP + bundleID
						+ " property was not found");


				// Now need to build the mapping matrix with right positions
				// Keep two reverse matrixes
				int posToAttr[] = new int[fieldsType.length];
				// Create position to attr mapping

				// resolve the integer events for the logger
				UamsLogEventBundle   b = UamsLogEventBundle.getBundle(srcBundleName);
				// index of the next bundle specific attribute name
				int bundleFieldIdx = 0;
				// bundleFieldIdx advances only on -11 fields, so names match bundle specific
				// fields in order. Too few names raises ArrayIndexOutOfBoundsException, which the
				// inner catch does not handle.
				for (int j = 0; j < fieldsType.length; ++j) {

					// -11: bundle specific attribute
					if (fieldsAttr[j] == -11) {
						try {
							String attrName = bundleMap[bundleFieldIdx++].trim();
							posToAttr[j] = b.attributeNameToID(attrName);
						} 
						catch (UamsIllegalArgumentException ex) {
							// An unknown name in the bundle map leaves the field unresolved as -11
							// rather than failing.
							posToAttr[j] = -11;
						}

                    } else {
						posToAttr[j] = fieldsAttr[j];
					}
				}

				// Create attr to position mapping
				int attrToPos[] = new int[64];
				for (int j = 0; j < attrToPos.length; ++j) {
					attrToPos[j] = -1;
					for (int k = 0; k < posToAttr.length; ++k)
						if (posToAttr[k] == j)
							attrToPos[j] = k;
				}

				// Load the mandatory attributes map
				String mandAttrMapStr[] = args.getStringArray(PN_MANDATORY_ATTR_POS,null);
				// Entries are <attribute>:<position>. An absent or empty list leaves
				// mandatoryAttrPos unchanged.
				if (mandAttrMapStr != null && mandAttrMapStr.length !=  0) {
					mandatoryAttrPos = new int[10];
					for(int j = 0; j < mandAttrMapStr.length; ++j) {
						String	curEntry = mandAttrMapStr[j];
						t = new StringTokenizer(curEntry,":");
						int	attrId = LogFormatterFactoryImpl.stringToAttr(t.nextToken());
						int	attrPos = (Integer.parseInt(t.nextToken()));
						// Basic ids -1 to -10 index back from the end of the 10 slots, e.g.
						// SEVERITY (-4) lands at index 6. A bundle specific name (-11) gives index
						// -1 and fails the configuration. Unlisted slots stay 0.
						mandatoryAttrPos[mandatoryAttrPos.length + attrId] = attrPos;
					}
				}

				// Add both entries to the list of mappings
				attributeMap.put(b, posToAttr);
				positionMap.put(b, attrToPos);
			}
		}
		catch(UamsConfigurationException e) {
			// Rethrown as is, so its message is not wrapped a second time by the handler below.
			throw e;
		}
		catch(Exception e) {
			// Any other failure, such as a malformed entry or an unknown type, is printed and
			// reported as a configuration error.
			String msg = UamsException.getNestedMessage(e);
			System.out.println(msg);
			throw new 
				 UamsConfigurationException(msg); }
	}


	/**
	* Gets an array of the field info in indexed array format
	* @param size	the requested array size
	* @return the list of the log storage fields info in indexed array format
	*/
	public abstract LogRecordFieldInfo [] createFieldInfoArray(int size)
		throws UamsConfigurationException;

	/**
	* Gets a specific field info, corresponded to the passed attributes
	* @param name		the filed name
	* @param length	the field length
	* @return the new field info in indexed array format
	*/
	public abstract LogRecordFieldInfo newFieldInfo(String name, String length)
		throws UamsConfigurationException;
}
