/*
 * Stand-in for WebLogic's weblogic.security.spi.Resource (no registry serves WebLogic): a resource the server protects, named by keys and values.
 */
package weblogic.security.spi;

public interface Resource {

    /** The kind of resource, e.g. <ejb>. */
    String getType();

    long getID();

    String[] getKeys();

    String[] getValues();

    /** The resource above this one, null at the top. */
    Resource getParentResource();
}
