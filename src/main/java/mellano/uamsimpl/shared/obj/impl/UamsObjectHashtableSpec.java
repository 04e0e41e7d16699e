/*
 * Wraps a Hashtable as a Map so that it can serve as a storage object spec. Every Map operation is
 * delegated to the wrapped table.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.storage.UamsObjectSpec;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class UamsObjectHashtableSpec implements Map, UamsObjectSpec, UamsSerializable, Serializable
{
	static final long serialVersionUID = 6203298229191125941L;
	
	/**
	 * After the no-argument constructor this stays null, so every delegating method needs a table
	 * before it is used.
	 */
	protected Hashtable m_hash;
	
	public UamsObjectHashtableSpec(){
		super();
	}
	/**
	 * The given table is stored without copying, so changes made through this wrapper show in the
	 * caller's table and the reverse.
	 */
	public UamsObjectHashtableSpec(Hashtable hash){
		this.m_hash = hash;
	}
			
	public int size()
	{
		return this.m_hash.size();
	}
	public boolean isEmpty()
	{
		return this.m_hash.isEmpty();
	}
	public boolean containsValue(Object value)
	{
		return this.m_hash.containsValue(value);
	}
	public synchronized boolean containsKey(Object key)
	{
		return this.m_hash.containsKey(key);
	}
	public synchronized Object get(Object key)
	{
		return this.m_hash.get(key);
	}
	public synchronized Object put(Object key, Object value)
	{
		return this.m_hash.put(key, value);
	}
	public synchronized Object remove(Object key)
	{
		return this.m_hash.remove(key);
	}
	public synchronized void putAll(Map m)
	{
		this.m_hash.putAll(m);
	}
	public synchronized void clear()
	{
		this.m_hash.clear();
	}
	public synchronized Object clone()
	{
		// Hashtable.clone copies only the table, not the keys and values. The new wrapper
		// therefore shares its entries with this one.
		return new UamsObjectHashtableSpec((Hashtable)this.m_hash.clone());
	}
	public Set keySet()
	{
		// The key set, entry set and value collection are live views of the wrapped table.
		return this.m_hash.keySet();
	}
	public Set entrySet()
	{
		return this.m_hash.entrySet();
	}
	public Collection values()
	{
		return this.m_hash.values();
	}
}
