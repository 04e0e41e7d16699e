package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsOperationException;

import javax.servlet.ServletRequest;

/**
 * Gives the URL of the login forms for a request; the class is named by the system property
 * info.collector.class and made by its public no-argument constructor.
 */
public interface LoginInfoCollector {

	public String getUamsFormsUrl(ServletRequest request) throws UamsOperationException;
}
