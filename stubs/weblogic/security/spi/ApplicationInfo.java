/*
 * Stand-in for WebLogic's weblogic.security.spi.ApplicationInfo (no registry serves WebLogic): the application whose policies are deployed; the UAMS providers read nothing from it.
 */
package weblogic.security.spi;

public interface ApplicationInfo {
}
