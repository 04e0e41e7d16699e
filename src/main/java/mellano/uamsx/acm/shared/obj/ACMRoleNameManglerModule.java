/*
 * Provides a module whose service encodes role names with an application-scope marker and decodes
 * them again. init reads the name of a name-helper service from configuration and looks it up in
 * the module context; only then does it create the RoleNameMangler service, which uses that helper
 * to split full role names into namespace and object name. terminate drops both references. Type 1
 * names get "PB:" plus scope plus ":" before the object name, type 2 gets "PR:" in the same way,
 * and type 0 stays plain. getType, getScope and getBaseName reverse this by inspecting the prefix.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;

public class ACMRoleNameManglerModule extends UamsAbstractModule
{

    public static final String DELIMITER = ":";
    public static final String PUBLIC_APP_PREFIX = "PB:";
    public static final String PRIVATE_APP_PREFIX = "PR:";

    /**
     * Configuration key whose value names the UamsObjectNameHelper service looked up in init.
     */
    public static final String PN_OBJECT_NAME_HELPER = "object.name.helper";
    protected UamsService service = null;
    protected UamsObjectNameHelper helper = null;

    public ACMRoleNameManglerModule()
    {
    }

    /**
     * Introduce descriptor of the module
     * @return Module descriptor.
     */
    public UamsModuleDescriptor introduce() { return null; }

    /**
     * Initializes the module
     * @param context Context for the module
     * @param properties Properties object
     * @exception UamsOperationException
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException
    {
        // A missing key and a failed lookup both raise UamsConfigurationException. The service is
        // created only after helper is set, because the mangler reads that field on every call.
        String serviceName = properties.getString(PN_OBJECT_NAME_HELPER, null);
        if(serviceName == null)
            throw new UamsConfigurationException("Service " + PN_OBJECT_NAME_HELPER + " was not configured.");
        helper = (UamsObjectNameHelper)context.lookup(serviceName);
        if(helper == null)
            throw new UamsConfigurationException("Service " + serviceName + " was not found.");
        service = createService();
    }

    /**
     * Terminate the object.
     * @exception UamsOperationException
     */
    public void terminate() throws UamsOperationException
    {
        helper = null;
        service = null;
    }

    /**
     * Retrieve service
     * @return Service
     */
    public UamsService getService()
    {
        return service;
    }

    /**
     * Overridable factory for the service returned by getService; by default it is the inner
     * mangler bound to this module's helper.
     */
    protected UamsService createService()
    {
        return new RoleNameMangler();
    }

    /**
     * A non-static inner class, so each call reads the enclosing module's current helper field.
     */
    protected class RoleNameMangler implements ACMRoleNameMangler
    {
        /**
         * For type 0, returns the trimmed input. For types 1 and 2, puts prefix, scope and ":" in
         * front of the object name and then restores the namespace. Any other type returns the
         * input unchanged, and a null scope counts as empty. Example: a root-namespace role
         * "KOPOBA" with type 1 and scope "APP_1" becomes "PB:APP_1:KOPOBA".
         */
        public String createName(String roleName, int type, String scope)
        {
            String body = null;
            String str = null;
            String baseName = null;
            String baseNS = null;
            String scopeID = null;
            scopeID = scope != null ? scope : "";
            baseName = helper.getObjectName(roleName);
            baseNS = helper.getObjectNamespace(roleName);
            switch(type)
            {
            case 0:
                return roleName.trim();

            case 1:
                str = PUBLIC_APP_PREFIX;
                // A name that already carries this exact prefix and scope is returned unchanged,
                // so calling createName twice does not add the prefix twice.
                if(!baseName.startsWith(str + scopeID + DELIMITER))
                    body = str + scopeID + DELIMITER + baseName;
                else
                    return roleName;
                break;

            case 2:
                str = PRIVATE_APP_PREFIX;
                if(!baseName.startsWith(str + scopeID + DELIMITER))
                    body = str + scopeID + DELIMITER + baseName;
                else
                    return roleName;
                break;

            default:
                return roleName;
            }
            // Root-namespace names get no namespace part. Otherwise the original namespace and the
            // helper's delimiter for this role are put back in front of the body.
            if(baseNS.equals(helper.getRootNamespace()))
                str = body;
            else
                str = baseNS + helper.getNamespaceNameDelimiter(roleName) + body;
            return str;
        }

        /**
         * Looks only at the object name and checks "PR:" before "PB:"; a name with neither prefix
         * is type 0. For example, "PR:APP_1:KOPOBA" gives 2.
         */
        public int getType(String roleName)
        {
            String baseName = helper.getObjectName(roleName);
            return baseName.startsWith(PRIVATE_APP_PREFIX) ? 2 : baseName.startsWith(PUBLIC_APP_PREFIX) ? 1 : 0;
        }

        /**
         * Returns the text between the prefix and the next ":", e.g. "APP_1" from
         * "PB:APP_1:KOPOBA", and null for type 0. For a prefixed name with no later colon, indexOf
         * returns -1 and substring throws StringIndexOutOfBoundsException.
         */
        public String getScope(String roleName)
        {
            int type = getType(roleName);
            String prefix = null;
            String baseName = helper.getObjectName(roleName);
            String roleScope = null;
            int scopeBegin = 0;
            int scopeEnd = 0;
            switch(type)
            {
            case 0:
                return null;

            case 1:
                prefix = PUBLIC_APP_PREFIX;
                break;

            case 2:
                prefix = PRIVATE_APP_PREFIX;
                break;

            // getType as shown returns only 0, 1 or 2, so this branch runs only if getType is
            // overridden.
            default:
                System.out.println("<< UAMS >> : unknown role type : " + type);
                return null;
            }
            scopeBegin = prefix.length();
            scopeEnd = baseName.indexOf(DELIMITER, scopeBegin);
            roleScope = baseName.substring(scopeBegin, scopeEnd);
            return roleScope;
        }

        /**
         * Returns everything after the colon that follows the prefix, so "PR:APP_1:KOPOBA" gives
         * "KOPOBA", without the namespace. A type 0 name returns its whole object name. If no
         * colon follows the prefix, pos becomes -1, so substring(0) returns the whole object name,
         * prefix included.
         */
        public String getBaseName(String roleName)
        {
            int type = getType(roleName);
            String prefix = null;
            String baseName = helper.getObjectName(roleName);
            String roleBaseName = null;
            int pos = 0;
            switch(type)
            {
            case 0:
                return baseName;

            case 1:
                prefix = PUBLIC_APP_PREFIX;
                break;

            case 2:
                prefix = PRIVATE_APP_PREFIX;
                break;

            default:
                System.out.println("<< UAMS >> : unknown role type : " + type);
                return null;
            }
            pos = prefix.length();
            pos = baseName.indexOf(DELIMITER, pos);
            // skip the delimiter that separates the scope from the base name
            roleBaseName = baseName.substring(pos + 1);
            return roleBaseName;
        }
    }


    /**
     * Runs "KOPOBA" through createName for types 0, 1 and 2 with scope "APP_1", prints each
     * result, then prints what getType, getScope and getBaseName read back from it.
     */
    public static void main(String a[]) throws Exception{
      ACMRoleNameManglerModule module = new ACMRoleNameManglerModule();
      module.init(null, null);
      RoleNameMangler mg1 = (RoleNameMangler) module.getService();

      String name1 =  mg1.createName("KOPOBA", 0, "APP_1");
      System.out.println("Bname: "+name1);
      String name2 =  mg1.createName("KOPOBA", 1, "APP_1");
      System.out.println("PBname: "+name2);
      String name3 =  mg1.createName("KOPOBA", 2, "APP_1");
      System.out.println("PRname: "+name3);


      int t1 = mg1.getType(name1);
      System.out.println("BType: "+t1);
      t1 = mg1.getType(name2);
      System.out.println("PBType: "+t1);
      t1 = mg1.getType(name3);
      System.out.println("PRType: "+t1);


      String s1 = mg1.getScope(name1);
      System.out.println("BScope: "+s1);
      s1 = mg1.getScope(name2);
      System.out.println("PBScope: "+s1);
      s1 = mg1.getScope(name3);
      System.out.println("PRScope: "+s1);


      s1 = mg1.getBaseName(name1);
      System.out.println("BName: "+s1);
      s1 = mg1.getBaseName(name2);
      System.out.println("PBName: "+s1);
      s1 = mg1.getBaseName(name3);
      System.out.println("PRName: "+s1);


      System.exit(0);
    }
}
