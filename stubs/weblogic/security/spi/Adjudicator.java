/*
 * Stand-in for WebLogic's weblogic.security.spi.Adjudicator (no registry serves WebLogic): combines the results of the authorization providers into one decision.
 */
package weblogic.security.spi;

public interface Adjudicator {

    void initialize(String[] authorizationProviderClassNames);

    /** One result per authorization provider, in their order; true grants the access. */
    boolean adjudicate(Result[] results);
}
