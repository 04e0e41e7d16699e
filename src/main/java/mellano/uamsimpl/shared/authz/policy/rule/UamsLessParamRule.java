/*
 * Parameter rule whose comparison passes when the first value is at most the second.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

public class UamsLessParamRule extends UamsParamRule
{

    static final long serialVersionUID = -4222881228061052942L;
    protected String          name;
    protected String          description = "Check the Parameter Value X to be less (<=) than the Checked Value Y."
                                                 + " Values should be java.lang.Comparable.";

    public UamsLessParamRule(String name)
    {
        this.name = name;
    }

    public UamsLessParamRule(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    protected boolean checkValues(Object val1, Object val2)
    {
        // Uses val1's compareTo: 3 vs 5 and 5 vs 5 pass, and 6 vs 5 fails. A non-Comparable val1
        // fails outright.
        if (val1 instanceof java.lang.Comparable)
            return (((Comparable) val1).compareTo(val2) <= 0);
        else
            return false;
    }

    protected String getBinaryOperatorDescription()
    {
        return "less, equal than ";
    }
}
