/*
 * Declares a single no-argument deactivate callback with no return value.
 */
package mellano.uams.storage;

public interface UamsPoolDeactivator {

	void deactivate();
}
