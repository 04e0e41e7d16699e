package mellano.uamsimpl.shared.module;

/**
 * The boot log of the module manager.
 */
public interface UamsPrimaryLogger {

	public void log(String moduleName, String message);
}
