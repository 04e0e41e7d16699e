package mellano.uams;

/**
 *  The basic abstract definition of UAMS attribute interface.
 */
public interface UamsAttribute extends Cloneable {

    /**
     *  Retrieve the distinguished name corresponding to this attribute.
     *  @return the DN of this attribute in the form of string
     */
    public String getDN();

    /**
     *  Retrieve the value of the attribute.
     *  @return value, the value of attribute in its native type
     */
    public Object get();

    /**
     *  Set a value of this attribute.
     *  @param value, the value of attribute in its native type
     */
    public void set(Object value) throws UamsIllegalArgumentException;

    /**
     *  Retrieve the number of values of attribute values.
     *  @return the number of attribute values
     */
    public int size();

    /**
     *  Retrieve all attribute's available values.
     *  @return the enumeration of values
     */
    public UamsEnumeration getAll();

    /**
     *  Checks whether a specific value belongs to the attribute values.
     *  @return true if value in the attribute values,
     *          false otherwise
     */
    public boolean contains(Object value);

    /**
     *  Add a specified value to the values of this attribute.
     *  If it already exists do nothing (a value will be added only once).
     *  @param value the value that need to be added
     */
    public void add(Object value) throws UamsIllegalArgumentException;

    /**
     *  Remove a specified value of this attribute.
     *  If it does not exist do nothing.
     *  @param value the value that need to be removed
     */
    public void remove(Object value);

    /**
     *  Make the attribute values empty.
     */
    public void clear();

    /**
     *  Get the attribute value by its ordinal number.
     *  @param index the index of attribute value
     */
    public Object get(int index);

    /**
     *  Remove the attribute value by its ordinal number.
     *  @param index the index of attribute value
     */
    public void remove(int index);

    /**
     *  Set the attribute value by its ordinal number.
     *  @param index the index of attribute value
     *  @param value the attribute value to be inserted
     */
    public void add(int index, Object value) throws UamsIllegalArgumentException;

    /**
     *  Set the attribute value by its ordinal number. Overwrite old value if already exists.
     *  @param index the index of attribute value
     *  @param value the attribute value to be inserted
     */
    public void set(int index, Object value) throws UamsIllegalArgumentException;

    /**
     *  Create a copy of this class instance.
     *  @return The copy of this instance.
     *  @exception CloneNotSupportedException Occurrs when cloning is impossible.
     */
    public Object clone() throws CloneNotSupportedException;
}
