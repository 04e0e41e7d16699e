/*
 * Holds one configuration parameter's metadata and its current value as text, validating and
 * normalising new values by type code. setValue checks integers against minVal and maxVal via
 * checkInt, maps boolean words to true or false, and stores strings as given, while resetToDefault
 * copies the default text back without any check.
 */
package mellano.uamsx.acm.client.admin.impl;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;

import java.util.StringTokenizer;

public class ACMConfigParameterImpl implements ACMConfigParameter {
  /**
   * Type code chosen by setValue's switch; any code outside 0 to 4 makes setValue throw.
   */
  protected int type;
  /**
   * Inclusive bounds used by checkInt for int and int-array values.
   */
  protected int minVal;
  protected int maxVal;

  protected String name;
  protected String group;
  protected String description;
  protected String key;
  protected String val;
  protected String defVal;
  /**
   * Allowed values list; only returned by getValidValues, setValue does not check against it.
   */
  protected String[] valSet;

  /**
   * Accepted boolean spellings, compared ignoring case; the Boolean constants repeat "true" and
   * "false".
   */
  public static final String[] trueStringValues = new String[]{"true","yes","y","1",Boolean.TRUE.toString()};
  public static final String[] falseStringValues = new String[]{"false","no","n","0",Boolean.FALSE.toString()};

  public ACMConfigParameterImpl(
    String name, String group, String description,
    int type, String key, String defVal,
    int minVal, int maxVal, String[] valSet){
      
    this.type = type;
    this.minVal = minVal;
    this.maxVal = maxVal;
    this.name = name;
    this.group = group;
    this.description = description;
    this.key = key;
    this.defVal = defVal;
    this.valSet = valSet;
  }

  public String getName() {
    return name;
  }

  public String getGroup() {
    return group;
  }

  public String getDescription() {
    return description;
  }

  public String getDefaultValue() {
    return defVal;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return val;
  }

  public void setValue(String newValue) throws UamsIllegalArgumentException {
    if (newValue == null) {
      throw new UamsIllegalArgumentException("Can not set null value.");
    }
    switch (type) {
      // Checks each true and false spelling pair in turn and stores the canonical text, e.g. "Y"
      // becomes "true" and "0" becomes "false".
      case 4: // boolean
        for(int i=0;i<trueStringValues.length;i++){
          if(trueStringValues[i].equalsIgnoreCase(newValue)){
            val = Boolean.TRUE.toString(); 
            return;
          }
          if(falseStringValues[i].equalsIgnoreCase(newValue)){
            val = Boolean.FALSE.toString(); 
            return;
          }
        }
        break;
      case 2: // int
        // Stored trimmed after the check passes.
        checkInt(newValue);
        val = newValue.trim();
        break;
      case 3: // int array
        // Each comma-separated token is trimmed and range-checked, but the original text is
        // stored, e.g. "1, 2" stays "1, 2"; an empty string has no tokens and passes.
        StringTokenizer stok = new StringTokenizer(newValue,",");
        while (stok.hasMoreTokens()) {
          checkInt(stok.nextToken().trim());
        }
        val = newValue;
        break;
      case 0: // string
        val = newValue;
        break;
      case 1: // string array
        val = newValue;
        break;
      default:
        throw new UamsIllegalArgumentException("Unknown parameter type.");
      }
    }
    
  /**
   * Rejects text that isn't a decimal int and values outside minVal to maxVal, e.g. with bounds 1
   * and 10, "11" fails the range check and "x" fails parsing.
   */
  private void checkInt(String intV) throws UamsIllegalArgumentException {
    try {
      Integer i = Integer.valueOf(intV);
      if(i.intValue() < minVal || i.intValue() > maxVal){
        throw new UamsIllegalArgumentException("Integer value of "+intV+" is out of allowed range.");
      }
    }
    catch (NumberFormatException e) {
      throw new UamsIllegalArgumentException("Can not set "+intV+" as an integer value.");
    }
  }

  public int getType() {
    return type;
  }

  public int getIntMinValue() {
    return minVal;
  }

  public int getIntMaxValue() {
    return maxVal;
  }

  public String[] getValidValues() {
    return valSet;
  }

  /**
   * Restores the default text without validation.
   */
  public void resetToDefault() {
    val = defVal;
  }
}
