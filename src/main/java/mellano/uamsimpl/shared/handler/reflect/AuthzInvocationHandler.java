/*
 * Wraps calls to a target module with authorization checks. Each call becomes a resource built
 * from the declaring class and method name, and unprotected resources pass straight through. For a
 * protected resource, a PRIOR check over the arguments runs before the target is invoked. A POST
 * check over the arguments plus the return value runs after it. A DENY on either check throws
 * UamsSecurityException. After a permitted POST check, the value returned is the one stored under
 * "ReturnValue" in that context, so policy can replace it. After a module-management restart, both
 * the target and the authorization service are looked up again.
 */
package mellano.uamsimpl.shared.handler.reflect;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.authz.pdp.UamsDirection;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.obj.impl.resource.UamsClassResourceSpec;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.lang.reflect.Method;

public class AuthzInvocationHandler extends SmartRefInvocationHandler{	
	protected UamsAuthorizationService  authz					=null; 
	protected String  authzModuleName					=null;								
	public AuthzInvocationHandler(Object target, UamsModuleManagmentContext context, String moduleName, String authzModuleName, UamsAuthorizationService authz){
		super(target, context, moduleName);
		this.authzModuleName=authzModuleName;
		this.authz=authz;
	}
	protected void
	onChange() throws UamsException{
		// The superclass refreshes the target first, then the authorization service is re-fetched.
		// A failed lookup throws, which keeps the listener from re-enabling the reference.
		super.onChange();
		getAuthzService();			
	}	
	protected void
	getAuthzService()throws UamsException{
		authz =(UamsAuthorizationService)context.lookup(authzModuleName);
		if (authz ==null){	
			throw new UamsOperationException("UAMS Authz Smart Reference cannot not obtain UAMS Authz Service with module name "+authzModuleName);
		}
	}
 	public Object
	invoke(Object proxy, Method method, Object[] args)
	throws Throwable{
		String className=method.getDeclaringClass().getName();
		String methodName=method.getName();
		// Resource creation and the protection query run before super.invoke, where the disabled
		// check happens, so they still reach the authorization service while management is down.
		UamsResource resource =	authz.newResourceInstance(caller,new UamsClassResourceSpec(className, methodName));
	 	Object result =null;
		if(!authz.isProtectedResource(caller, resource)){
			result = super.invoke(proxy, method, args);			
		}else{	
			// Check access before invoking the target
			Class[] argCls =method.getParameterTypes();
			Object  subject=null;			
			int i=0;
			// The subject comes only from a first parameter declared exactly as Object. For
			// m(Object, String) it is args[0]; for m(String) it stays null.
			if (argCls.length>0&&argCls[0].getName().equals(Object.class.getName())){
				subject = args[0];
			}				
			// Reflection passes null args for no-argument methods, and the key array below is
			// sized from args.
			if (args==null){
				args=new Object[0];
			}
			String[] keys=new String[args.length];
			for (i=0;i<keys.length;i++){
				// Keys are 1-based: two arguments give "Parameter1" and "Parameter2".
				keys[i]="Parameter"+(i+1);
			}	
			UamsAccessContextImpl accessContext=new UamsAccessContextImpl(keys,args);
			UamsAuthorizationContextImpl	requestContext=new UamsAuthorizationContextImpl("UamsSystem",resource,"invoke",subject,accessContext,UamsDirection.PRIOR);			
			// Decision 2 means access denied
			if (authz.checkAccess(requestContext).getDecision()==UamsAuthorizationResult.DENY) {
				String err = "Unsufficient permissions to access "+className+"."+methodName+" for subject "+subject;
				DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, err);
				throw	new	UamsSecurityException(err);
			}
			// Here we are passed the test 
			// Sounds good. Let's go into the target			
			result = super.invoke(proxy, method, args);			
 			// Now check for the ex-post 
			String[] keys2 =new String[keys.length+1];
			System.arraycopy(keys, 0, keys2,0, keys.length);
			keys2[keys.length]="ReturnValue";			
			Object[] args2 =new Object[args.length+1];
			System.arraycopy(args, 0, args2,0, args.length);
			args2[keys.length]=result;						
			UamsAccessContextImpl accessContext2=new UamsAccessContextImpl(keys2,args2);
			UamsAuthorizationContext requestContext2=new UamsAuthorizationContextImpl("UamsSystem",resource,"returnval",subject,accessContext2,UamsDirection.POST);
			// The POST check runs with the "returnval" action. The target has already run at this
			// point, so a denial here suppresses only the return value, not the call's effects.
			if (authz.checkAccess(requestContext2).getDecision()==UamsAuthorizationResult.DENY) {
				String err = "Unsufficient permissions to get returned value of "+className+"."+methodName+" for subject "+subject;
				DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, err);
	 			throw	new	UamsSecurityException(err);
			}else{
				// Replace the return value with modified one
				result= requestContext2.getAccessContext().getValue("ReturnValue");
			}				
		}
		return result;
	}
}
