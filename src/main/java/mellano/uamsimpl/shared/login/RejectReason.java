/*
 * Base for login reject reasons: each gives a message and is fatal unless isFatal is overridden.
 * Subclasses localize through getMessage(key, fallback, locale). That method tries the UAMS
 * language resources, then a bundle whose name is derived from the subclass, then the fallback.
 * The static getLocalizedResources, redeclared by subclasses, lists keys for ResourceLocalizer;
 * here it returns null.
 */
package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class RejectReason implements Serializable, UamsSerializable
{
	
	static final long serialVersionUID = -6538325509560511894L;
	
	protected static String RC_PKG = "i18n";
	protected static String RC_SUFFIX = "RC";
	
	
	public abstract String getMessage();

	/**
	 * Ignores the locale; subclasses override it to localize.
	 */
	public String getMessage(Locale loc)
	{
		return getMessage();
	}

	
	public boolean isFatal()
	{
		return true;
	}
	
	/**
	 * The language resources are asked first, then this class's own bundle (made by
	 * ResourceLocalizer) under the key without its prefix, e.g. "locked" for "AUTHREASON.locked".
	 * The last-but-one argument is returned when both yield null; it may itself be null.
	 */
	protected String getMessage(String key, String l10n_resource_name, Locale loc)
	{
		String msg = null;
		
		msg = UamsLanguageResource.getString(key, loc);

		// The bundle is loaded only when the language resources returned nothing.
		ResourceBundle rc = (msg == null) ? getResourceBundle(loc) : null;
		// A key without a dot gives indexOf -1, so the substring starts at 0 and keeps the whole
		// key.
		String rc_key = key.substring(key.indexOf('.') + 1);
		if (rc != null && rc.containsKey(rc_key)) {
			msg = rc.getString(rc_key);
		}

		if (msg == null) {
			msg = l10n_resource_name;
		}
		
		return msg;
	}
	
	protected ResourceBundle getResourceBundle(Locale loc)
	{
		// A null locale means the JVM default.
		if (loc == null)
		{
			loc = Locale.getDefault();
		}
		
		String rc_classname = getResourceClassname(this.getClass());

		try
		{
			return ResourceBundle.getBundle(rc_classname, loc);
		} catch(MissingResourceException mrex)
		{ return null; }
	}	
	
	
	protected static String getResourceClassname(Class cls)
	{
		String cls_name = cls.getName();
		
		// For mellano.uamsimpl.shared.login.InvalidEnvReason this yields
		// mellano.uamsimpl.shared.login.i18n.InvalidEnvReasonRC; with no package, i is 0 and the
		// result is i18n.<name>RC.
		int i = cls_name.lastIndexOf('.') + 1;
		String cls_pack = cls_name.substring(0, i);
		String cls_simple_name = cls_name.substring(i);
		
		String rc_classname = cls_pack + RC_PKG + '.' + cls_simple_name + RC_SUFFIX;

		return rc_classname;
	}
	
	
	/**
	 * ResourceLocalizer finds this by getDeclaredMethod on the exact class, so a subclass with
	 * resources must declare its own copy.
	 */
	protected static  LocalizedResourceEntry[] getLocalizedResources()
	{
		return null;
	}
	
	public String toString()
	{
		return getClass().getName() + ": " + getMessage();
	}
	
	
}
