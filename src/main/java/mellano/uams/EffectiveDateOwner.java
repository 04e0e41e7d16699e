package mellano.uams;

/**
 *  Interface specifying the ability of getting and setting Effective Date of the specific interface implementers.
 */
public interface EffectiveDateOwner {

    /**
     * Value for EffectiveDate, which means that objects is always Effective.
     */
    public static final long ALWAYS_EFFECTIVE = 0L;


    /**
     *  Get the EffectiveDate of the interface implementer.
     *  @return Effective Date of the implementer.
     */
    public long getEffectiveDate();


    /**
     *  Set the EffectiveDate of the interface implementer.
     *  @param date Effective Date of the implementer.
     */
    public void setEffectiveDate(long date);
}
