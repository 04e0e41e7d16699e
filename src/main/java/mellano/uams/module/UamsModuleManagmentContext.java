package mellano.uams.module;

import mellano.uams.UamsService;

/**
 * The module manager as seen by a module: service look-up and manager events.
 */
public interface UamsModuleManagmentContext {

	/** @return the service of the named module, or null when there is none */
	public UamsService lookup(String name);

	public void addListener(MMEventListener listener);

	public void removeListener(MMEventListener listener);

	public void fireEvent(MMEvent event);
}
