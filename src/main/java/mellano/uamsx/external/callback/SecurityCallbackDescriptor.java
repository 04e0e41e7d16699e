package mellano.uamsx.external.callback;

import java.io.Serializable;

/**
 * Defines a descriptor for external security callback: the callback name and
 * a flag mask indicating which of the external security interfaces the callback implements.
 */

public class SecurityCallbackDescriptor implements Serializable
{
	private static final long serialVersionUID = -1586567539705394911L;
	
	public static final int CALLBACK_FLAGS_RADIX = 2;
	
	protected long m_flags = 0;

	protected String m_name = null; 
	protected boolean m_filterLoginInputData = true; // control whether UAMS filters the input login data
	protected String[] allowedList = null; // defines the allowed keys in case input login data filter is activate
	
	
	public SecurityCallbackDescriptor(String name, long flags ) {
		
		m_flags = flags;
		m_name = name;
	}
	
	public SecurityCallbackDescriptor(String name, long flags, boolean filterLoginInputData) {
		m_flags = flags;
		m_name = name;
		m_filterLoginInputData = filterLoginInputData;
	}

	public SecurityCallbackDescriptor(String name, long flags, boolean filterLoginInputData,
			String[] allowedList) {
		m_flags = flags;
		m_name = name;
		m_filterLoginInputData = filterLoginInputData;
		this.allowedList = allowedList;
		
	}

	public String getName(){ return m_name; }
	
	public long getFlags(){ return m_flags; }
	
	public boolean getFlags(long flag) { return ((flag & m_flags) > 0); }
	
	public void setFlag(long flag) { m_flags |= flag; }
	

	public boolean getFilterLoginInputData() {
		return m_filterLoginInputData;
	}

	public void setFilterLoginInputData(boolean filterLoginInputData) {
		this.m_filterLoginInputData = filterLoginInputData;
	}

	public String[] getAllowedList() {
		return allowedList;
	}

	public void setAllowedList(String[] allowedList) {
		this.allowedList = allowedList;
	}

	public String toString()
	{
		return m_name+":"+Long.toString(m_flags, CALLBACK_FLAGS_RADIX);
	}
	

}
