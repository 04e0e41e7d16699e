/*
 * Stand-in for WebLogic's weblogic.security.spi.AdjudicationProvider (no registry serves WebLogic): the provider whose adjudicator combines the authorization results.
 */
package weblogic.security.spi;

public interface AdjudicationProvider extends SecurityProvider {

    Adjudicator getAdjudicator();
}
