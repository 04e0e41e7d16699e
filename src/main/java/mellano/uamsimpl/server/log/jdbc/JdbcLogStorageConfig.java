/*
 * Supplies the JDBC-specific parts that LogStorageConfig uses to build its storage field
 * descriptions. One method creates an array of the requested size, and the other creates one
 * JdbcEntryInfo per configured field. That field's type name is turned into a JdbcEntryInfo type
 * code first.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.server.log.LogRecordFieldInfo;
import mellano.uamsimpl.server.log.LogStorageConfig;

public class JdbcLogStorageConfig extends LogStorageConfig {

	/**
	 * Constructor for JdbcLogStorageConfig.
	 * @param configProps
	 * @throws UamsConfigurationException
	 */

	public JdbcLogStorageConfig(UamsConfigProperties configProps)
		throws UamsConfigurationException {
		super(configProps);
	}

	/**
	 * @see mellano.uamsimpl.server.log.LogStorageConfig#createFieldInfoArray(int)
	 */
	@Override
	public LogRecordFieldInfo[] createFieldInfoArray(int cnt)
		throws UamsConfigurationException {
		// The array is created as JdbcEntryInfo[] rather than LogRecordFieldInfo[], so code that
		// casts the stored fields to JdbcEntryInfo[], as JdbcLogModule does, does not fail with a
		// ClassCastException.
		return new JdbcEntryInfo[cnt];
	}

	/**
	 * @see mellano.uamsimpl.server.log.LogStorageConfig#newFieldInfo(String, String)
	 */
	@Override
	public LogRecordFieldInfo newFieldInfo(String keyName, String jdbcType)
		throws UamsConfigurationException {
		int type = JdbcEntryInfo.strToType(jdbcType);
		// strToType signals an unrecognised type name with -1, which is turned into a
		// configuration error here so no field is built with a code that JdbcWriter cannot bind.
		if (type == -1) {
			throw new UamsConfigurationException("Unexpected Jdbc type: " + jdbcType);
		}
		return new JdbcEntryInfo(keyName, type);
	}
}
