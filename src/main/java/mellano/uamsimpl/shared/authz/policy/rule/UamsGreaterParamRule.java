/*
 * Parameter rule whose comparison passes when the first value is at least the second.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

public class UamsGreaterParamRule extends UamsParamRule {



    static final long serialVersionUID = -8169828863418864985L;
    protected String name;
    protected String description = "Check the Parameter Value X to be creater (>=) than the Checked Value Y. Values should be java.lang.Comparable.";

    public UamsGreaterParamRule(String name) {
        this.name = name;
    }

    public UamsGreaterParamRule(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    protected boolean checkValues(Object val1, Object val2) {
        // Uses val1's compareTo: 5 vs 3 and 3 vs 3 pass, and 2 vs 3 fails. A non-Comparable val1
        // fails outright, and a val2 of an incompatible type can raise ClassCastException.
        if (val1 instanceof java.lang.Comparable)
            return (((Comparable) val1).compareTo(val2) >= 0);
        else
            return false;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    protected String getBinaryOperatorDescription() {
        return "more, equal than ";
    }
}
