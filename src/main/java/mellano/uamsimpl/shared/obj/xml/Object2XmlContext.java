package mellano.uamsimpl.shared.obj.xml;

import java.util.List;
import java.util.Properties;

/**
 * This class is responsible to hold the attributes and properties context to be 
 * included or excluded from the export process
 */
public class Object2XmlContext
{
  private List includeAttributes;
  private List excludeAttribures;
  private List excludeProperties;
  private List includeProperties;
  private Properties properties;
  
  /**
   * This constructor creates a context of attributes and properties to be
   * exported or excluded from the export process.
   * @param includeAttributes : specifies that only these attributes will be exported
   * @param excludeAttribures : specifies that these attributes will be excluded from the export process
   * @param includeProperties : specifies that only these properties will be exported
   * @param excludeProperties : specifies that these properties will be excluded from the export process
   */  
  public Object2XmlContext(List includeAttributes,
                            List excludeAttribures,
                            List includeProperties,
                            List excludeProperties)
  {
    this.includeAttributes = includeAttributes;
    this.excludeAttribures = excludeAttribures;
    this.includeProperties = includeProperties;
    this.excludeProperties = excludeProperties;
    this.properties = null;
  }
  
  /**
   * This constructor creates a context of attributes and properties to be
   * exported or excluded from the export process.
   * @param includeAttributes : specifies that only these attributes will be exported
   * @param excludeAttribures : specifies that these attributes will be excluded from the export process
   * @param includeProperties : specifies that only these properties will be exported
   * @param excludeProperties : specifies that these properties will be excluded from the export process
   * @param properties : properties of the object to be exported or excluded */
  public Object2XmlContext(List includeAttributes,
                            List excludeAttribures,
                            List includeProperties,
                            List excludeProperties,
                            Properties properties)
  {
    this.includeAttributes = includeAttributes;
    this.excludeAttribures = excludeAttribures;
    this.includeProperties = includeProperties;
    this.excludeProperties = excludeProperties;
    this.properties = properties;
  }
  
  /**
   * This method returns the properties previously send into the context
   */  
  public Properties getProperties()
  {
        return properties;
  }
  
  /**
   * This method returns the list of included attributes previously send into the context
   */   
  public List getIncludeAttributes()
  {
      return includeAttributes;
  }

  /**
   * This method returns the list of excluded attributes previously send into the context
   */
  public List getExcludeAttribures()
  {
      return excludeAttribures;
  }
  
  /**
   * This method returns the list of excluded properties previously send into the context
   */
  public List getExcludeProperties()
  {
      return excludeProperties;
  }

  /**
   * This method returns the list of included properties previously send into the context
   */
  public List getIncludeProperties()
  {
      return includeProperties;
  }
  
  /**
   * This method set the excluded attributes list into the context
   */
  public void setExcludeAttribures(List excludeAttribures)
  {
      this.excludeAttribures = excludeAttribures;
  }

  /**
   * This method set the included attributes list into the context
   */
  public void setIncludeAttribures(List includeAttributes)
  {
      this.includeAttributes = includeAttributes;
  }
  
  /**
   * This method set the excluded properties list into the context
   */
  public void setExcludeProperties(List excludeProperties)
  {
      this.excludeProperties = excludeProperties;
  }
  
  /**
   * This method set the included properties list into the context
   */
  public void setIncludeProperties(List includeProperties)
  {
      this.includeProperties = includeProperties;
  }

  /**
   * This method set the properties list into the context
   */
  public void setproperties(Properties properties)
  {
      this.properties = properties;
  }
}
