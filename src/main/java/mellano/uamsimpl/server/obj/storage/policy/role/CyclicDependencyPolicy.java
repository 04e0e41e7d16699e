/*
 * Checks that a role does not depend on itself, directly or through its sub-roles. verify walks
 * the role's sub-role names depth first, loading each sub-role through the role manager that init
 * looked up. It fails as soon as any reachable role lists the verified role again. init must run
 * before verify, because the walk reads m_roleManager and m_maxDepth. A sub-role that cannot be
 * found ends only its own branch, and a walk that reaches the configured depth fails instead of
 * going deeper.
 */
package mellano.uamsimpl.server.obj.storage.policy.role;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Enumeration;

public class CyclicDependencyPolicy implements InitializableObjectPolicy 
{
    /**
     * Configuration key naming the object manager service that findCyclicDependency uses to load
     * sub-roles by name.
     */
    public static final String PN_ROLE_MANAGER = "role.manager";
    public static final String PN_SEARCH_DEPTH = "search.depth";
    
    public static final int DEFAULT_SEARCH_DEPTH = 256;
    
    protected UamsObjectManager 	m_roleManager;
    /**
     * Recursion pass at which the walk gives up with 900018; a value of 0 rejects every role that
     * has any sub-role other than itself.
     */
    protected int					m_maxDepth;
    
    public CyclicDependencyPolicy() 
    {
    }
    
    public UamsObject verify(Object session, UamsObject obj, 
			     UamsObject prevObj, 
			     int verifyPolicy)
	throws UamsVerificationException, UamsOperationException {
	
	// obj must be a UamsRole; any other type fails this cast with ClassCastException.
	UamsRole role = (UamsRole)obj;
	String name = role.getName();
	Enumeration roleNames = role.getRoles();
	try {
	    while (roleNames.hasMoreElements()) {
		String roleName = (String)roleNames.nextElement();
		
		// On first stage check if role include itself  
		if (name.equals(roleName)) {  // Direct cyclic dependency
		    UamsVerificationException exc = 
			new UamsVerificationException(900017, new String[]{name, "itself"});
		    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, exc);
		    throw exc;
		}
		// Each direct sub-role starts its own walk at pass 0, searching below it for this role's
		// name.
		findCyclicDependency(session, roleName, name, 0);
	    }
	} catch (UamsVerificationException e) {
	    throw e;
	} catch (UamsOperationException e) {
	    throw e;
	} catch (UamsException e) {
	    throw new UamsOperationException(900019, 
					     new String[]{name}, e);
	}
	// Failures are reported only by exceptions, so a role that passes always gets null.
	return null;
    }
    
    private void findCyclicDependency(Object session, 
				      String roleName,
				      String dependentRole,
				      int pass) 
	throws UamsNotActiveException, UamsNotFoundException, UamsException 
    {
	// Also ends loops that never return to dependentRole: with A having sub-role B, B having C and
	// C having B, verifying A walks B, C, B, C and so on until pass reaches m_maxDepth.
	if (pass >= m_maxDepth) {
	    UamsOperationException exc = 
		new UamsOperationException(900018, new String[]{dependentRole});
	    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, exc);
	    throw exc;
	}
	
	UamsRole role = null;
	try {
	    role = (UamsRole)m_roleManager.getObject(session, roleName);
	} catch (UamsNotFoundException e) {
	    // A sub-role that cannot be found counts as having no sub-roles, so its siblings are still
	    // checked.
	    DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_OBJECT_STORAGE, 
			 "Sub role "+roleName+
			 " of role "+dependentRole+" was not found");
	    return;
	}
	
	Enumeration roleNames = role.getRoles();
	while (roleNames.hasMoreElements()) {
	    String rName = (String)roleNames.nextElement();
	    // A role reachable from dependentRole lists dependentRole as a sub-role, which closes the
	    // cycle.
	    if (dependentRole.equals(rName)) {  // Cyclic dependency
		UamsVerificationException exc = 
		    new UamsVerificationException(900017, new String[]{roleName, dependentRole});
		DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, exc);
		throw exc;
	    }
	    
	    // dependentRole stays fixed, so every level compares against the role being verified.
	    findCyclicDependency(session, rName, dependentRole, pass + 1);
	}
    }
    
    public int getPolicyEvents() {
	return 6;
    }
    
    public void init(UamsModuleManagmentContext mngCtx, 
		     UamsConfigProperties props)
	throws UamsOperationException {
	
	String managerName = props.getString(PN_ROLE_MANAGER, null);
	if (null == managerName) {
	    throw new UamsConfigurationException("Not configured: "+PN_ROLE_MANAGER);
	}
	m_roleManager = (UamsObjectManager)mngCtx.lookup(managerName);
	if (null == m_roleManager) {
	    throw new UamsOperationException("Service not found: "+managerName);
	}
	
	// Without search.depth the limit is 256 passes.
	m_maxDepth = props.getInt(PN_SEARCH_DEPTH, DEFAULT_SEARCH_DEPTH);
    }
}
