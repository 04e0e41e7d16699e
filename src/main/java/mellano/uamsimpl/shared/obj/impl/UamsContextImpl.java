/*
 * Holds a fixed list of key/value pairs in two parallel arrays, where index i of the key array
 * pairs with index i of the value array. Lookups scan the keys linearly and accept a null key.
 * getValues(String[]) hands out inner entry objects that keep only an index, so setting a value
 * through an entry writes straight into this context's value array. The array getters return
 * copies.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.obj.UamsContext;
import mellano.uams.obj.UamsContextEntry;

public class UamsContextImpl implements UamsContext
{

	protected String[] keys;
	protected Object[] values;
	
	protected UamsContextImpl()
	{
		this.keys = new String[0];
		this.values = new Object[0];
	}
	
	/**
	 * The key and value arrays are taken from whatever the other context's getters return.
	 */
	public UamsContextImpl(UamsContext other)
	{
		this.keys = other.getKeys();
		this.values = other.getValues();
	}
	
	public UamsContextImpl(String[] keys, Object[] values) 
		throws UamsIllegalArgumentException
	{
		// When both arrays are null, the context is empty. When only one is null, or their lengths
		// differ, construction fails.
		if((keys == null) && (values == null)) {
			keys = new String[0];
			values = new Object[0];
		} else if (keys == null || values == null || keys.length != values.length) {
			throw new UamsIllegalArgumentException("keys and values must have the same size");
		}
		
		// The passed arrays themselves are stored, so later changes the caller makes to them are
		// visible here.
		this.keys = keys;
		this.values = values;
	}

	public String[] getKeys()
	{
		String[] cpy = new String[keys.length];
		System.arraycopy(keys, 0, cpy, 0, keys.length);
		return cpy;
	}

	public Object[] getValues()
	{
		Object[] cpy = new Object[values.length];
		System.arraycopy(values, 0, cpy, 0, values.length);
		return cpy;
	}

	public Object getValue(String key)
	{
		for(int i=0; i<keys.length; i++) {
			String tmpKey = keys[i];
			if(tmpKey == key || (tmpKey != null && tmpKey.equals(key)))
				return values[i];
		}
		return null;
	}

	public UamsContextEntry[] getValues(String[] keys)
	{
		UamsContextEntry[] entrys = new UamsContextEntry[keys.length];
		for(int k=0; k<keys.length; k++) {
			final String key = keys[k];
			entrys[k] = null;
			for(int i=0; i<this.keys.length; i++) {
				final String tmpKey = this.keys[i];
				// The inner loop does not break, so when keys are duplicated the entry points at
				// the last matching index. A requested key with no match leaves its slot null.
				if(key == tmpKey || (key != null && key.equals(tmpKey))) {
					entrys[k] = new UamsContextEntryImpl(i);
				}
			}
		}
		return entrys;
	}

	/**
	 * Each entry holds only an index into the enclosing context's arrays. Reads and setValue
	 * therefore always act on the context's current arrays.
	 */
	class UamsContextEntryImpl implements UamsContextEntry
	{

		private int index = -1;
		
		public UamsContextEntryImpl(int index)
		{
			this.index = index;
		}
		
		public String getKey()
		{
			return (index >= 0 ? keys[index] : null);
		}

		public Object getValue()
		{
			return (index >= 0 ? values[index] : null);
		}

		public void setValue(Object value)
		{
			if(index >= 0)
				values[index] = value;
		}
		
	}

        public int hashCode()
        {
            int hashCode = 0;

            for(int i=0; i<keys.length; i++)
            {
                // For one pair this gives 23*keyHash + valueHash. Each further pair multiplies the
                // running value by 23 twice before adding, so the order of the pairs affects the
                // result.
                hashCode = 23 * (23 * hashCode + (keys[i] != null ? keys[i].hashCode() : 0))
                        + (values[i] != null ? values[i].hashCode() : 0);
            }

            return hashCode;
        }
        
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            
            for(int i=0; i<this.keys.length; i++) {
                builder.append(this.keys[i]);
                builder.append("=");
                builder.append(values[i]);
                builder.append(", ");
            }
            // This deletes only the comma of the last ", " separator. For example, "a=1, b=2, "
            // becomes "a=1, b=2 ".
            if(builder.length() >= 2)
                builder.delete(builder.length() - 2, builder.length() - 1);
            return builder.toString();
        }
}
