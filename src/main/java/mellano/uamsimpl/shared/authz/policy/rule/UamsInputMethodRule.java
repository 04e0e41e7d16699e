/*
 * Input-object rule that calls a public no-argument method on the object found in the access
 * context and uses its return value as the external value.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.lang.reflect.Method;

public class UamsInputMethodRule extends UamsInputObjectRule {



	static final long serialVersionUID = 3827307417909690668L;
	
	final protected String rule_description = "Defines the name of the method that returns the external value to be checked.";

    protected  String methodName = null;

    public UamsInputMethodRule() {

    }

    public UamsInputMethodRule(String name) {
        super(name);
        this.description = rule_description;
    }

    public UamsInputMethodRule(String name, String description) {
    	super(name, description);
    }

    public String getMethodName(){
        return methodName;
    }

    public void setMethodName(String methodName){
        this.methodName = methodName;
    }

    protected Object getExternalValue(UamsAuthorizationContext uctx) throws UamsSecurityException, UamsOperationException {
        Object value = null;
        Object obj = null;
        // Unlike the field variant, there is no null check here. A null object fails inside the
        // try, and the catch builds the no-class message.
        obj = super.getExternalValue(uctx);
        // use Java Reflection
        try {
        	 // Looks up a public method with no parameters. An exception thrown by the invoked
        	 // method itself also lands in the catch below.
        	 Method  method = obj.getClass().getMethod(methodName, null);
             value = method.invoke(obj,null);
        }
        catch (Exception ex){
            String eMsg;
            if (obj ==null || obj.getClass() == null){
                eMsg = "Method: "+ methodName+"" + " with no input parameters was found. No class was defined.";
            }
            else{
                eMsg = "Method: "+ methodName+"" + " with no input parameters was not found in class: " +
                obj.getClass().getName()+"";
            }
            // Each failure is logged at error level and then rethrown as a security exception,
            // replacing the original cause.
            UamsSecurityException eExc = new UamsSecurityException(eMsg);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, eExc);
            throw eExc;
        }
        return value;
    }
}
