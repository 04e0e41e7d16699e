package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;

/**
 * Really simple migration tool which allows
 * to remove all the roles from a role output manager. A scope id
 * can be given in which case only those roles are deleted.
 */
public class RoleRemover {
    
    // service lookup name of the role output manager.
    public static final String LN_ROLE_OUTPUT_MANAGER = "RoleOutputManager";
    
    /**
     * Delete the roles of the role output manager.
     * 
     * @param scopeID the scope which has these roles.
     * @throws UamsException
     */
    public static void deleteRoles(String scopeID) throws UamsException {
        Object ctx = null;

        // get Manager.
        UamsObjectManager manager = (UamsObjectManager)
            UamsSystem.getService(ctx, LN_ROLE_OUTPUT_MANAGER);
        
        System.out.println("Start delete.");
        
        // A null scope means no filter, so every role of the manager would be deleted.
        String filter = (scopeID == null) ? null : "(SCOPE_ID=" + scopeID.trim()+")";
        UamsEnumeration names = manager.getNames(ctx, filter, Long.MAX_VALUE);
        while (names.hasMore()) {
            String name = (String)names.next();
            manager.removeObject(ctx, name);
            System.out.println("Role " + name + " deleted.");
        }
        
        System.out.println("End delete.");
    }
    
    /**
     * Implement main.
     * 
     * @param args the scope id of the roles to be removed.
     * @throws UamsException
     */
    public static void main(String[] args) throws UamsException {
        // At most one argument, the scope id, is read; any further arguments are ignored.
        deleteRoles(args.length > 0 ? args[0] : null);
    }
}
