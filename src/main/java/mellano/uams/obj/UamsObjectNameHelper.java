/*
 * Splits a full object name into its namespace and short name, joins them into a canonical form
 * and reverses it, and gives the root namespace and the delimiter between namespace and name.
 */
package mellano.uams.obj;

import mellano.uams.UamsService;

/**
 * Splits and joins object names and their namespaces.
 */
public interface UamsObjectNameHelper extends UamsService {

	public String getRootNamespace();

	public String getObjectNamespace(String objname);

	public String getObjectName(String objname);

	public String getDefaultNamespaceNameDelimiter();

	public String getNamespaceNameDelimiter(String namespace);

	public String toCanonicalForm(String objname);

	public String toCanonicalForm(String namespace, String objname);

	public String fromCanonicalForm(String canonObjname);

	/**
	 * Returns an int rather than a boolean, so the result can say more than whether the namespaces
	 * are related.
	 */
	public int isRelatedNamespaces(String namespace1, String namespace2);
}
