/*
 * Input-object rule that reads a public field from the object found in the access context and uses
 * that field's value as the external value.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;

import java.lang.reflect.Field;

public class UamsInputFieldRule extends UamsInputObjectRule {



    static final long serialVersionUID = -5559474354634582974L;
    final protected String rule_description = "Defines the name of the field that holds the external value to be checked.";

    protected String fieldName = null;

    public UamsInputFieldRule() {

    }

    public UamsInputFieldRule(String name) {
        super(name);
        // Only this constructor swaps in rule_description. The two-argument form keeps the
        // caller's text, and the no-arg form keeps the parent's default.
        this.description = rule_description;
    }

    public UamsInputFieldRule(String name, String description) {
        super(name, description);
    }

    public String getFieldName(){
        return fieldName;
    }

    public void setFieldName(String fieldName){
        this.fieldName = fieldName;
    }

    protected Object getExternalValue(UamsAuthorizationContext uctx) throws UamsSecurityException, UamsOperationException {
        Object value = null;
        Object obj = null;
        // A missing object yields null, which makes the parent's check deny.
        obj = super.getExternalValue(uctx);
        if (obj == null)
            return null;
     // use Java Reflection
        try {
            // getField finds only public fields, inherited ones included. Any failure, including a
            // null fieldName, becomes an operation exception.
            Field  field = obj.getClass().getField(fieldName);
            value = field.get(obj);
        }
        catch (Exception ex){
            throw new UamsOperationException("Field: "+ fieldName + " was not found or is not public in class: " +
                     obj.getClass().getName());
        }
        return value;
    }    
}
