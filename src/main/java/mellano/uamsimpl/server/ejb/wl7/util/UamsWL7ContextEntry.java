package mellano.uamsimpl.server.ejb.wl7.util;

import mellano.uams.obj.UamsContextEntry;

import weblogic.security.service.ContextElement;

/**
 * Context entry holding the name and value of a wl context element
 */
public class UamsWL7ContextEntry implements UamsContextEntry
{
	protected String key;
	protected Object value;

	public UamsWL7ContextEntry(ContextElement element)
	{
		key = element.getName();
		value = element.getValue();
	}

	public String getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object val)
	{
		value = val;
	}
}
