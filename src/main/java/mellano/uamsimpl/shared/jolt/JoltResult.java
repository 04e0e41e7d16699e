package mellano.uamsimpl.shared.jolt;

import bea.jolt.Message;

/**
 * The answer of a Tuxedo service called through a JoltAccessService: its fields by name and
 * occurrence.
 */
public interface JoltResult extends Message
{
  public byte getByteDef(String name, byte defaultValue);

  public int getIntDef(String name, int defaultValue);

  public String getStringDef(String name, String defaultValue);

  public String getStringItemDef(String name, int index, String defaultValue);

  public int getOccurrenceCount(String name);
}
