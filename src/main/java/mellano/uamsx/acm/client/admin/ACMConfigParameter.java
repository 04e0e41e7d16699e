package mellano.uamsx.acm.client.admin;

import mellano.uams.UamsIllegalArgumentException;

/**
 * An ACM configuration parameter: its name, group, key, type (0 string, 1 string array, 2 int,
 * 3 int array, 4 boolean), default, limits and value.
 */
public interface ACMConfigParameter {

	public String getName();

	public String getGroup();

	public String getDescription();

	public String getDefaultValue();

	public String getKey();

	public String getValue();

	/** Sets the value, refused when it does not fit the type, limits or valid values. */
	public void setValue(String newValue) throws UamsIllegalArgumentException;

	public int getType();

	public int getIntMinValue();

	public int getIntMaxValue();

	public String[] getValidValues();

	public void resetToDefault();
}
