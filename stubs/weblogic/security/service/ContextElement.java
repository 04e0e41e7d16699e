/*
 * Stand-in for WebLogic's weblogic.security.service.ContextElement (no registry serves WebLogic): one name and value of a request context.
 */
package weblogic.security.service;

public class ContextElement {

    private final String name;
    private final Object value;

    public ContextElement(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
