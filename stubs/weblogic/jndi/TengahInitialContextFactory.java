/*
 * Stand-in for WebLogic's weblogic.jndi.TengahInitialContextFactory (no registry serves WebLogic): the older name of the server's context factory; the same naming as WLInitialContextFactory.
 */
package weblogic.jndi;

public class TengahInitialContextFactory extends WLInitialContextFactory {
}
