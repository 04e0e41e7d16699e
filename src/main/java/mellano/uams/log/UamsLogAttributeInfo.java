package mellano.uams.log;

import java.io.Serializable;

/**
 * Name, type and description of a log event attribute.
 */
public class UamsLogAttributeInfo implements Serializable {

	public final String name;
	public final byte type;
	public final String desc;

	public UamsLogAttributeInfo(String name, byte type, String desc) {
		this.name = name;
		this.type = type;
		this.desc = desc;
	}
}
