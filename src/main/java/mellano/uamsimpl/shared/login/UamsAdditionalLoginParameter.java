package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;

/**
 * This class represents a single parameter that is part of the
 * <code>AdditionalLoginData</code>. Such a set of parameters can be retrieved
 * from a designated callback
 */
public class UamsAdditionalLoginParameter implements LoginAdditionalData
{
	// The following constants actually represent several types of an additional login parameter.
	// Under CallbackHandler design, some of types below should match the appropriate
	// HTML types. Thta is, a TextField additional parameter will be represented by and HTML
	// textfield.
	/** a Text Field Type  */
	public static final int TYPE_TEXT_FIELD = 1;
	/** a Text Area Type */
	public static final int TYPE_TEXT_AREA = 2;
	/** a CheckBox Type */
	public static final int TYPE_CHECKBOX = 3;
	/** a Radio Type */
	public static final int TYPE_RADIO = 4;
	/** a DropDown Type */
	public static final int TYPE_DROPDOWN = 5;
	/** a List Type */
	public static final int TYPE_LIST = 6;
	/** a Password-Textfield Type */
	public static final int TYPE_PASSWORD = 7;
	
	
	/**
	 * m_nameId is the key under which the filled-in value comes back. m_name is only the label,
	 * and getParameters(Locale) replaces it with a translation while keeping the id.
	 */
	protected String m_nameId;
	protected String m_name;
	protected int m_type;
	protected String[] m_options;
	
	
	
	/**
	 * Default constructor that can be called by callers in need of a default non parameterized constructor
	 * to accomplish externalizing procedure 
	 */
	public UamsAdditionalLoginParameter ()
	{
		
	}
	
	/**
	 * m_options stays null, so getOptions returns null and localization skips the options.
	 */
	public UamsAdditionalLoginParameter (String nameId, String name, int type)
	{
		this (nameId, name, type, null);
	}
	
	public UamsAdditionalLoginParameter (String nameId, String name, int type, String[] options)
	{
		m_nameId=nameId;
		m_name = name;
		m_type=type;
		m_options=options;
	}

	
	/**
	 * Returns the ID of this name - this id will be used as the key in the returned data when the
	 * app is called again with a filled <code>UamsLoginInputData</code>.
	 *
	 * @return The id of this parameter name.
	 */	
	public String getNameId()
	{
		return m_nameId;		
	}
	
	
	/**
	 * Returns the name of this parameter. The name may be used as a label for an HTML field in case of
	 * an HTML login wizard.
	 *
	 * @return The name of this additional parameter.
	 */
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * Returns the Type of this additional login parameter.
	 *
	 * @return The type of this additional login parameter.
	 */
	public int getType()
	{
		return m_type;
	}
	
	/**
	 * Returns the options for this additional login parameter.
	 *
	 * @return Array of <code>String</code> options.
	 */
	
	public String[] getOptions()
	{
		return m_options;
	}

	/**
	 * Layout is 'r', id, name, type, then the options array. readExternal reads the same fields in
	 * this order, so both methods must change together.
	 */
	public void writeExternal(UamsObjectOutput out) throws IOException {
		out.writeCode('r');
		
		out.writeUTF(m_nameId);
		out.writeUTF(m_name);
		out.writeInt(m_type);
		
		out.writeArray(m_options,null);
	}

	public Object readExternal(UamsObjectInput in) throws IOException {
		byte code = in.readCode();
		switch( code ) {
			case 'r' :
				m_nameId = in.readUTF();
				m_name = in.readUTF();
				m_type = in.readInt();
				
				m_options = (String[])in.readArray();
				
				break;
			// Only 'r' is accepted. Unlike UamsAdditionalLoginData, this class has no empty form.
			default: throw new EOFException("Unexpected code : "+ code);
		}
		
		return this;
	}

}
