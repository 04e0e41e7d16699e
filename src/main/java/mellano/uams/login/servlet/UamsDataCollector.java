package mellano.uams.login.servlet;

/**
 * Marker of the login data collectors of the servlet login.
 */
public interface UamsDataCollector {
}
