/*
 * Holds the groups and parameters built by getConfigContext and offers per-group selection and
 * reset over the same parameter objects, so changes made through it are what setConfigContext
 * later reads.
 */
package mellano.uamsx.acm.client.admin.impl;

import mellano.uamsx.acm.client.admin.ACMConfigContext;
import mellano.uamsx.acm.client.admin.ACMConfigGroup;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;

import java.util.ArrayList;
import java.util.Iterator;

public class ACMConfigContextImpl implements ACMConfigContext {
  
  protected ACMConfigGroup[] groups = null;
  protected ACMConfigParameter[] parameters = null;
  
  public ACMConfigContextImpl(ACMConfigGroup[] groups,ACMConfigParameter[] parameters) {
    this.groups = groups;
    this.parameters = parameters;
  }

  public ACMConfigGroup[] getConfigGroups() {
    return groups;
  }
  
  public ACMConfigParameter[] getConfigParameters() {
    return parameters;
  }

  /**
   * Filters by exact, case-sensitive group name in two passes, collecting matches and then copying
   * them into an array; an unknown group gives an empty array.
   */
  public ACMConfigParameter[] getConfigParameters(String group) {
    ArrayList al = new ArrayList();
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i].getGroup().equals(group)) {
        al.add(parameters[i]);
      }
    }
    ACMConfigParameter[] ret = new ACMConfigParameter[al.size()];
    int i = 0;
    for (Iterator it = al.iterator(); it.hasNext() && i < ret.length; i++) {
      ret[i] = (ACMConfigParameter) it.next();
    }
    return ret;
  }
  
  public void resetToDefaults() {
    for (int i = 0; i < parameters.length; i++) {
      parameters[i].resetToDefault();
    }
  }
  
  /**
   * Resets only parameters whose group equals the given name; the rest keep their current values.
   */
  public void resetToDefaults(String group) {
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i].getGroup().equals(group)) {
        parameters[i].resetToDefault();
      }
    }
  }
  
}
