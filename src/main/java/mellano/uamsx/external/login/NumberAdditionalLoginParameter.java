/*
 * Extends the string parameter with a lower and upper bound held as longs. Both bounds stay 0
 * unless the four-argument constructor sets them. This class stores them without checking that the
 * minimum is not above the maximum.
 */
package mellano.uamsx.external.login;

/**
 * An implementation of AdditionalLoginParameter that represents number field
 * value must be a long.
  */
public class NumberAdditionalLoginParameter extends StringAdditionalLoginParameter{

  protected long m_minValue= 0;
  protected long m_maxValue= 0;
  
  public NumberAdditionalLoginParameter(String name, int type) {
    super(name, type);
  }

  /**
   * The options constructor leaves both bounds at their default of 0.
   */
  public NumberAdditionalLoginParameter(String name, int type, String[] options) {
    super(name, type, options);
  }
  
  public NumberAdditionalLoginParameter(String name, int type, long minValue, long maxValue) {
    super(name, type);
    m_minValue = minValue;
    m_maxValue = maxValue;
  }
  
  public long getMinValue() {
    return m_minValue;
  }

  public long getMaxValue() {
    return m_maxValue;
  }
}
