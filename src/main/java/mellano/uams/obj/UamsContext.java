/*
 * Serializable keyed context whose values are read by single key, all together, or as entries for
 * chosen keys.
 */
package mellano.uams.obj;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

public interface UamsContext extends UamsSerializable, Serializable {
	
	public String[] getKeys();
	
	public Object[] getValues();
	
	public Object getValue(String key);
	
	public UamsContextEntry[] getValues(String[] keys);

}
