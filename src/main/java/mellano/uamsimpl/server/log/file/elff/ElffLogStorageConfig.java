/*
 * Plugs ELFF field types into LogStorageConfig. createFieldInfoArray builds arrays whose runtime
 * type is ElffEntryInfo[]. newFieldInfo turns each configured type name into an ELFF type code
 * with ElffEntryInfo.strToType. A name it does not know comes back as -1 and fails the
 * configuration.
 */
package mellano.uamsimpl.server.log.file.elff;

import mellano.uams.UamsConfigurationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.server.log.LogRecordFieldInfo;
import mellano.uamsimpl.server.log.LogStorageConfig;

public class ElffLogStorageConfig extends LogStorageConfig {

  public ElffLogStorageConfig (UamsConfigProperties config) throws UamsConfigurationException {
  	super(config);
  }
  
  public LogRecordFieldInfo[] createFieldInfoArray (int numOfPositions) throws UamsConfigurationException {
    return new ElffEntryInfo[numOfPositions];
  }
  
  public LogRecordFieldInfo newFieldInfo (String attrName, String fieldType) throws UamsConfigurationException {
		int elffFieldType;
    
		if ((elffFieldType = ElffEntryInfo.strToType (fieldType)) == -1) 
      throw new UamsConfigurationException("Unexpected ELFF type: " + fieldType);
		
		return new ElffEntryInfo (attrName, elffFieldType);
  }
}
