package mellano.uamsx.external.login;

import mellano.uamsx.external.io.SecuritySerializable;

import java.io.Serializable;

/** 
 *
 * This interface represent one additional parameter that is needed for the authentication process.
 * The parameter may be represented by field, option list, check box or other
 * 
 */
public interface AdditionalLoginParameter extends Serializable, SecuritySerializable 
{

  /**
   * The name of this parameter (can be localized)
   */
  String getName();
  
  /**
   * The possible options or null if irrelevant
   */
  String[] getOptions();
  
  /**
   * The type of the parameter
   */
  int getType();
  
  /**
   * Set the name
   */
  void setName(String name);
  
  /**
   * Sets the option
   */
  void setOptions(String[] options);

  // Types:
  // ======
	public static final int TYPE_TEXT_FIELD = 1;
	/**
	 * Like TYPE_TEXT_FIELD above, these are the values getType returns. The empty
	 * StringAdditionalLoginParameter constructor leaves type 0, which matches none of them.
	 */
	public static final int TYPE_TEXT_AREA = 2;
	public static final int TYPE_CHECKBOX = 3;
	public static final int TYPE_RADIO = 4;
	public static final int TYPE_DROPDOWN = 5;
	public static final int TYPE_LIST = 6;
  public static final int TYPE_PASSWORD = 7;
  
}
