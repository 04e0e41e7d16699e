/*
 * Forwards object-manager calls to a delegate and, after each successful setObject or
 * removeObject, tells every configured cache invalidator to drop that object's name. The
 * invalidators are looked up by name once, in init, and are then shared by all calls on the
 * notifier.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

public class CacheInvalidatorNotifierModule extends DelegationObjectManagerModule
{

	public static final String PN_CACHE_INVALIDATORS = "cache.invalidators";
	protected CacheObjectInvalidator invalidators[] = null;

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
	{
		super.init(context, props);
		
		// If the property is absent, invalidators stays null and the notifier only delegates.
		String[] names = props.getStringArray(PN_CACHE_INVALIDATORS, null);;
		if (names != null)
		{
			invalidators = new CacheObjectInvalidator[names.length];
			
			for (int i = 0; i < names.length; i++)
			{
				invalidators[i] = (CacheObjectInvalidator) context.lookup(names[i]);
				// A name that cannot be resolved stops init with a configuration error rather than
				// leaving a null slot that would fail later.
				if (invalidators[i] == null) { throw new UamsConfigurationException("Object invalidator " + names[i] + " was not found."); }
			}
		}
	}


	protected UamsService createService()
	{
		return new CacheInvalidatorNotifier();
	}


	protected class CacheInvalidatorNotifier extends DelegationManagerService
	{

		public void setObject(Object session, UamsObject obj) throws UamsException
		{
			// The delegate is updated first, so if it throws, no cache is invalidated.
			super.setObject(session, obj);
			if (invalidators == null) { return; }
			// Invalidators run in configured order, and an exception from one skips those after
			// it.
			for (int i = 0; i < invalidators.length; i++)
			{
				invalidators[i].invalidate(session, obj.getName());
			}
		}


		public void removeObject(Object session, String name) throws UamsException
		{
			super.removeObject(session, name);

			if (invalidators == null) { return; }
			for (int i = 0; i < invalidators.length; i++)
			{
				invalidators[i].invalidate(session, name);
			}
		}

	}
}
