package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

/**
 * One localizable resource of a reason class: its key (without the class's prefix) and a
 * description for the translator. ResourceLocalizer lists them in a template.
 */
public class LocalizedResourceEntry
{
	protected String name;
	protected String description;

	/**
	 * @param name the resource key; must not be null or empty
	 * @param description what the translated text is for
	 * @throws UamsIllegalArgumentException when the name is null or empty
	 */
	public LocalizedResourceEntry(String name, String description) throws UamsIllegalArgumentException
	{
		if (name == null || name.length() == 0)
			throw new UamsIllegalArgumentException("Localized resource name is empty");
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
}
