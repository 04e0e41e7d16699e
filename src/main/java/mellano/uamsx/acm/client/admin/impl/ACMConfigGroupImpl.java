/*
 * Holds the name and description of a configuration group, both set once by the constructor; the
 * fields are protected so that subclasses can reach them.
 */
package mellano.uamsx.acm.client.admin.impl;

import mellano.uamsx.acm.client.admin.ACMConfigGroup;

public class ACMConfigGroupImpl implements ACMConfigGroup {

  protected String name;
  protected String description;

  public ACMConfigGroupImpl(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
