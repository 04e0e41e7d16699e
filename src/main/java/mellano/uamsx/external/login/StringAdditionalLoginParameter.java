package mellano.uamsx.external.login;

/**
 * An implementation of AdditionalLoginParameter that represents one string field.
 * This class should be used when the login parameter is text-box, text-area, 
 * check-box, text-list, options-list, radio button.
  *
 */
public class StringAdditionalLoginParameter implements AdditionalLoginParameter{

  protected String m_name = null;
  protected String[] m_options = null;
  /**
   * The no-argument constructor leaves name and options null and type 0, which matches none of the
   * TYPE_ constants.
   */
  protected int m_type = 0;
  
	/**
	 * Empty constructor (for bean purpose).
	 */
	public StringAdditionalLoginParameter() {
	}

  /**
   * Creates new <code>StringAdditionalLoginParameter</code> instance.
   */
  public StringAdditionalLoginParameter(String name, int type){
    // Options default to null, which getOptions treats as not relevant for this parameter.
    this(name, type, null);
  }
  
  /**
   * Creates new <code>StringAdditionalLoginParameter</code> instance.
   */
  public StringAdditionalLoginParameter(String name, int type, String[] options){
    super();
    m_name = name;
    m_options = options;
    m_type = type;
  }
  
  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginParameter#getName()
   */
  public String getName() {
    return m_name;
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginParameter#getOptions()
   */
  public String[] getOptions() {
    return m_options;
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginParameter#getType()
   */
  public int getType() {
    return m_type;
  }
    
  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginParameter#setName(java.lang.String)
   */
  public void setName(String name) {
    m_name = name;
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginParameter#setOptions(java.lang.String[])
   */
  public void setOptions(String[] options) {
    // The array is stored by reference. There is no setter for the type, so it stays as set at
    // construction.
    this.m_options = options;
  }

}
