package mellano.uams;

/**
 *  Interface specifying the ability of getting Creation Date of the specific interface implementers.
 */
public interface UamsCreationDateOwner {


    /**
     *  Get the creation date of the interface implementer.
     */
    public long getCreationDate();
}
