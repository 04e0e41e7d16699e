/*
 * Builds ticket info that joins user id and session id as uid$sid. A ticket string is accepted
 * when the delimiter appears anywhere after its first character; for example "bob$1F" passes and
 * "$1F" does not. The name is never split back into its parts.
 */
package mellano.uamsimpl.server.authentication.session.extended;

import java.util.Properties;

/**
 * Basic ticket info generator
 * 
 *
 */
public class NamedTicketInfoGenerator extends SessionTicketInfoGenerator {
	/**
	 * Public and not final, so changing it affects both how names are built and how strings are
	 * checked.
	 */
	public static char DELIMITER_CHAR = '$';

   class NamedTicketInfo implements SessionTicketInfo {
      protected String name = null;
      protected String ticketString = null;
           
      public NamedTicketInfo (Properties initWith) throws InvalidPropertiesSetException {
          String uid = initWith.getProperty("uid");
          if (uid == null) {
              throw new InvalidPropertiesSetException("uid");
          }
          
          String sid = initWith.getProperty("sid");
          if (sid == null) {
              throw new InvalidPropertiesSetException("sid");
          }
          
          // For example uid "bob" and sid "0A1B" give "bob$0A1B".
          name = uid+DELIMITER_CHAR+sid;
      }

      public NamedTicketInfo (String initWith) throws InvalidTicketFormatException {
          name = initWith;
          // The search starts at index 1, so a '$' only in first position does not count; a null
          // string throws NullPointerException.
          if (name.indexOf(DELIMITER_CHAR,1) == -1) {
              throw new InvalidTicketFormatException();
          }
      }

      public String getName() {
         return name;
      }

      public byte[] toByteArray() {
         return name.getBytes();
      }

   }

	public boolean isValidTicketString (String s) {
		// Same rule as the string constructor, so any string that passes here also builds a
		// NamedTicketInfo.
		return s.indexOf(DELIMITER_CHAR,1) > -1;
	}

	public SessionTicketInfo getInstance(String ticketString) throws InvalidTicketFormatException {
		return new NamedTicketInfo(ticketString);
	}

	public SessionTicketInfo getInstance(Properties forMap) throws InvalidPropertiesSetException {
		return new NamedTicketInfo(forMap);
	}

}
