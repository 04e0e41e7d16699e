package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;
import mellano.uamsx.acm.shared.obj.ACMRoleSpecImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Really simple migration tool which allows
 * to import roles into a scope
 */
public class RoleImporter {

    // service lookup names.
    public static final String LN_ROLE_INPUT_MANAGER = "RoleInputManager";
    public static final String LN_ROLE_OUTPUT_MANAGER = "RoleOutputManager";
    public static final String LN_ROLE_FACTORY = "ACMRoleFactory";
    public static final String LN_ROLENAME_MANGLER = "ACMRoleNameMangler";
    public static final String DEFAULT_PREFIX = "gen.";
    
    /**
     * Import all roles of the role input manager into the role output manager.
     * Generated roles of the scope that were not overwritten are removed.
     * 
     * @param scopeID the scope into which the roles are imported.
     * @param prefixToChange prefix removed from the role names.
     * @throws UamsException
     */
    public static void importRoles(String scopeID, String prefixToChange) throws UamsException {
        Object ctx = null;

        // get Managers.
        UamsObjectManager inmgr = (UamsObjectManager)
            UamsSystem.getService(ctx, LN_ROLE_INPUT_MANAGER);
        UamsObjectManager outmgr = (UamsObjectManager)
            UamsSystem.getService(ctx, LN_ROLE_OUTPUT_MANAGER);
        UamsObjectFactory factory = (UamsObjectFactory)
            UamsSystem.getService(ctx, LN_ROLE_FACTORY);
        int typeID = factory.getTypeId(ACMRole.class.getName());
        ACMRoleNameMangler mangler = (ACMRoleNameMangler)
            UamsSystem.getService(ctx, LN_ROLENAME_MANGLER);
        
        System.out.println("Start import.");
        System.out.println("Prefix to be removed : " + prefixToChange);
        
        // Example: scope " 42 " gives the filter "(SCOPE_ID=42)"; a null scope gives no filter.
        String filter = (scopeID == null) ? null : "(SCOPE_ID=" + scopeID.trim()+")";
        
        // get existing role names.
        Vector roles = new Vector();
        // Without a scope the work list starts empty, so the removal step at the end deletes
        // nothing.
        UamsEnumeration names = scopeID == null ?
            new UamsVectorEnumeration(roles) :
            outmgr.getNames(ctx,filter,Long.MAX_VALUE);
        // Existing names are copied into a list so that overwritten roles can be struck off it
        // while importing.
        ArrayList workList = new ArrayList();
        while (names.hasMore()) workList.add(names.next());
        
        // import
        names = inmgr.getObjects(ctx, null, Long.MAX_VALUE);
        while (names.hasMore()) {

            UamsRole role = (UamsRole) names.next();
            String oldName = role.getName().trim();
            String name = oldName;

            // change prefix if needed.
            if ((prefixToChange != null) && oldName.startsWith(prefixToChange)) {
                // Example: prefix "gen." turns "gen.admin" into "admin"; names without the prefix
                // stay unchanged.
                name = oldName.substring(prefixToChange.length(), oldName.length());
            }
            
            // change name if we have a scope.
            if ((scopeID != null) && (!scopeID.trim().equals(""))) {
                // Names the mangler already reports as type 2 are kept as they are, so a name is
                // not mangled twice.
                if (mangler.getType(name) != 2)
                    name = mangler.createName(name, 2, scopeID);
            }
            
            // remove references that do not exist anymore. (only in the same store).
            Enumeration refs = role.getRoles();
            ArrayList checkedRoles = new ArrayList();
            while (refs.hasMoreElements()) {
                String temp = null;
                try {
                    temp = (String)refs.nextElement();
                    inmgr.getObject(ctx, temp);
                    checkedRoles.add(temp);
                }
                catch (UamsNotFoundException nf) {
                    System.out.println("Illegal reference to " + temp + " was cleaned from " + name);
                }
            }
            
            ACMRoleSpecImpl spec = null;
            // With no scope the spec stays null when the role is created.
            if (scopeID != null) spec = new ACMRoleSpecImpl(2, scopeID);
            ACMRole impl = (ACMRole) factory.newObject(ctx, name, spec, typeID);
            
            // add all roles to the role
            Iterator it = checkedRoles.iterator();
            while (it.hasNext()) impl.addRole((String)it.next());

            // set properties.
            UamsProperties props = role.getProperties();
            if( props != null ) {
                // The new role gets a clone, not the source role's own properties instance.
                impl.setProperties((UamsProperties)props.clone());
            }

            // save the changes.
            try {
                outmgr.addObject(ctx, impl);
                System.out.println("Added new role : " + name);
            }
            catch (UamsDuplicationException dupe) {
                workList.remove(name);
                outmgr.setObject(ctx, impl);
                System.out.println("Updated role : " + name);
            }
        }
        
        // remove the roles that were not overwritten.
        Iterator it = workList.iterator();
        while (it.hasNext()) {
            String removed = (String) it.next();
            if (((ACMRole)outmgr.getObject(ctx, removed)).getType() == 2) {
                outmgr.removeObject(ctx, removed);
                System.out.println("Removed role : " + removed);
            }
        }
        System.out.println("End import.");
    }
    
    /**
     * Implement main.
     * 
     * @param args optional scope id and prefix to change.
     * @throws UamsException
     */
    public static void main(String[] args) throws UamsException {
        // No argument imports without scope or prefix, one gives the scope, and two give the scope
        // and the prefix to remove.
        switch (args.length) {
            case 0 :
                importRoles(null,null);
                break;
            case 1 :
                if(    args[0].equalsIgnoreCase("-help")
                    || args[0].equalsIgnoreCase("-h")
                    || args[0].equals("\\?")
                ) {
                    System.out.println("Usage: " + RoleImporter.class.getName() + " [<scope_id> <prefixToChange>]");
                }
                else importRoles(args[0], null);
                break;
            case 2 : 
                importRoles(args[0], args[1]);
                break;
            default :
                System.out.println("Usage: " + RoleImporter.class.getName() + " [<scope_id> <prefixToChange>]");
        }
    }
}
