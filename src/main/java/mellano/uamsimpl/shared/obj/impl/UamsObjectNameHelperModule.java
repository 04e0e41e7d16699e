/*
 * A module that supplies an object-name helper service. init reads the name delimiter (default
 * "@") and the root namespace name (default "$") and creates the service. The inner helper reads
 * both values from the module's fields, so it relies on init having run first. Names are split at
 * the last delimiter: the text before it is the namespace and the text after it is the short name.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;

public class UamsObjectNameHelperModule extends UamsAbstractModule {

	// the name of a property for delimeter in object name
	public static final String PN_OBJ_NAME_DELIM = "object.name.delim";
	
	// the property name for the root namespace's name 
	public static final String PN_ROOT_NAMESPACE = "root.namespace";
	
	// the default value for root namespace's name
	public static final String DEFAULT_ROOT_NAMESPACE_NAME = "$";
	 
	protected String delimiter = null;
	protected UamsService service = null;
	protected String rootnamespace = null;
	
	/**
	 * This module returns no descriptor.
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext mgt_context,
			UamsConfigProperties properties) 
		throws UamsOperationException 
	{
		this.delimiter = properties.getString(PN_OBJ_NAME_DELIM, "@");
		this.rootnamespace = properties.getString(PN_ROOT_NAMESPACE, DEFAULT_ROOT_NAMESPACE_NAME);
		// createService is an overridable hook, so a subclass can supply a different helper that
		// still sees the fields set just above.
		this.service = createService();
	}

	public void terminate() throws UamsOperationException 
	{
		// After terminate, getService returns null, just as it does before init.
		this.service = null;
	}

	protected UamsService createService() 
	{
		return new UamsObjectNameHelperImpl();
	}
	
	public UamsService getService() {
		return service;
	}

	protected class UamsObjectNameHelperImpl 
		implements UamsObjectNameHelper
	{

		public String getRootNamespace() 
		{
			return rootnamespace;
		}
		
		public String getObjectNamespace(String objname) 
		{
			final int pos = objname.lastIndexOf(delimiter);
			// A name with no delimiter, or whose only delimiter is at position 0, belongs to the
			// root namespace. With "@", "a.b@c" gives "a.b", and "@c" gives the root name.
			if(pos <= 0) {
				return rootnamespace;
			}
			final String ns = objname.substring(0, pos);
			return ns;
		}

		public String getObjectName(String objname) 
		{
			final int pos = objname.lastIndexOf(delimiter);
			// Here pos 0 is treated the same as no delimiter, so "@c" comes back unchanged as "@c"
			// and not as "c".
			if(pos <= 0) {
				return objname;
			}
			// Skips the whole delimiter after pos.
			final String on = objname.substring(pos+delimiter.length(), objname.length());
			return on;
		}

		public String getDefaultNamespaceNameDelimiter() 
		{
			return delimiter;
		}

		public String getNamespaceNameDelimiter(String name_space) 
		{
			// ignore the namespace and return single delimiter
			return delimiter;
		}

		/**
		 * Only the last dot is replaced by the delimiter. For example, "a.b.c" becomes "a.b@c"
		 * when the delimiter is "@". A name with no dot, or whose only dot is first, is returned
		 * trimmed and otherwise unchanged.
		 */
		public String toCanonicalForm(String objname) 
		{
			if(objname == null) return null;
			objname = objname.trim();
			final int pos = objname.lastIndexOf('.');
			if(pos <= 0) {
				return objname;
			} else {
				// replace last '.' by default delimiter
				final String ns = objname.substring(0, pos);
				final String name = objname.substring(pos + 1, objname.length());
				return ns + delimiter + name;
			}
		}

		public String toCanonicalForm(String namespace, String objname) 
		{
			// A null namespace or the root namespace adds no prefix, so the bare object name is
			// returned.
			if(namespace == null || namespace.equals(rootnamespace)) {
				return objname;
			}
			return namespace.concat(delimiter).concat(objname);
		}

		public String fromCanonicalForm(String canon_objname) 
		{
			// Every occurrence of the delimiter is turned into a dot. For example, "a.b@c" becomes
			// "a.b.c".
			return replaceAll(canon_objname, delimiter, ".");
		}

		// returns 1 for equal, 2 when namespace1 includes namespace2,
		// 3 when namespace2 includes namespace1, 0 for unrelated namespaces
		public int isRelatedNamespaces(String namespace1, String namespace2) 
		{
			// The root namespace, or null, counts as including every other namespace. When both
			// are null they count as equal.
			if(namespace1 == null && namespace2 == null) 
				return 1;
			
			// rootnamespace includes all others
			if(namespace1 == null || namespace1.equals(rootnamespace)) 
				return 2; 
			if(namespace2 == null || namespace2.equals(rootnamespace)) 
				return 3;
			
			// Containment is a plain prefix test on the strings. For example, "ab" and "abc" give
			// 2 even though no delimiter separates them.
			if(namespace1.equals(namespace2))
				return 1;
			else if(namespace2.startsWith(namespace1))
				return 2;
			else if(namespace1.startsWith(namespace2))
				return 3;
			else
				return 0;			
		}

		private String replaceAll(String source, String pattern, String replacement)
		{
		    int start = 0;
		    int end = source.indexOf(pattern);
		    if (end < 0)
		    {
		        return source;
		    }
		    int patLen = pattern.length();
		    StringBuffer buff = new StringBuffer(patLen);
		    
		    // Each pass copies the text before the match and then the replacement, and resumes
		    // searching just after the pattern. Matches therefore never overlap.
		    while (end > -1)
		    {
		            buff.append(source.substring(start, end));
		            buff.append(replacement);
		            start = end + patLen;
		            end = source.indexOf(pattern, start);
		    }
		    
		    buff.append(source.substring(start));
		    
		    return buff.toString();
		}		
		
	}
	
}
