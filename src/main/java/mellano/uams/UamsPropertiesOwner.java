package mellano.uams;

/**
Property providers, named object attributes*/
public interface UamsPropertiesOwner	extends	UamsPropertiesReader
{
/**
Get the properties of this object.*/
	public	UamsProperties	getProperties();

/**
Sets the properties of this object.*/	
	public	void			setProperties(UamsProperties pros);

/**
Get the property identified by the key.*/
	public	Object	getProperty(String key);

/**
Get the property identified by the key, or the default value.*/	
	public	Object	getProperty(String key, Object _default);

/**
Set the property on the named object*/	
	public	boolean	setProperty(String key, Object obj);
	
/**
Removes the property identified by the key*/	
	public Object	removeProperty(String key);
}
