/*
 * Base for pluggable ticket info formats. getGenerator creates the subclass named by
 * PN_SESSION_INFO_GENERATOR_CLASS. Each subclass decides which strings look like tickets and how
 * ticket info is built from a string or from properties.
 */
package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.util.Properties;

public abstract class SessionTicketInfoGenerator {

	/**
	 * Creates a new instance on every call. Any failure to read the property or to load, create or
	 * cast the class is printed and thrown as an Error, which catch blocks for Exception do not
	 * stop.
	 */
	public static SessionTicketInfoGenerator getGenerator() {
      String gClass = null;
      try {
         	gClass = UamsSystem.getProperty(PN_SESSION_INFO_GENERATOR_CLASS,DEFAULT_SESSION_INFO_GENERATOR_CLASS);
         	return (SessionTicketInfoGenerator) Class.forName(gClass).newInstance();
      } catch (Exception e) {
			// gClass is still null here if reading the property itself failed.
			String mess = UamsException.getNestedMessage("Failed inst. "+"SessionInfo class: "+gClass, e);
			System.out.println(mess); 
			throw new Error(mess);
		}
	}

	public abstract boolean isValidTicketString(String s);

	public abstract SessionTicketInfo getInstance(String ticketString) throws InvalidTicketFormatException;

	public abstract SessionTicketInfo getInstance(Properties forMap) throws InvalidPropertiesSetException;


	/**
	 * System property which specifies particalar SessionTicketInfoGenerator class.
	 */
	public static final String PN_SESSION_INFO_GENERATOR_CLASS = "session.info.generator.class";
	
	/**
	 * Default SessionTicketInfoGenerator class. 
	 */
	public static final String DEFAULT_SESSION_INFO_GENERATOR_CLASS = "mellano.uamsimpl.server.authentication.session.extended.MeaninglessTicketInfoGenerator";



}
