/*
 * Stand-in for WebLogic's weblogic.security.spi.VersionableApplicationProvider (no registry serves WebLogic): a provider told of application versions.
 */
package weblogic.security.spi;

public interface VersionableApplicationProvider {

    void createApplicationVersion(String application, String version) throws ApplicationVersionCreationException;

    void deleteApplicationVersion(String version) throws ApplicationVersionRemovalException;

    void deleteApplication(String application) throws ApplicationRemovalException;
}
