/*
 * Stand-in for WebLogic's weblogic.security.service.ContextHandler (no registry serves WebLogic): the request context (names and values) the server hands the providers.
 */
package weblogic.security.service;

public interface ContextHandler {

    String[] getNames();

    /** The elements of the given names, in their order. */
    ContextElement[] getValues(String[] names);

    Object getValue(String name);
}
