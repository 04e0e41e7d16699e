/*
 * Builds ticket info that holds nothing but the session id. The id comes from the "sid" property
 * or is a ticket string taken as it is, and it is turned into bytes as that string. A ticket
 * string counts as valid when the session service finds a session with that name. This is the
 * generator SessionTicketInfoGenerator uses by default.
 */
package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import java.util.Properties;

/**
 * Ticket info generator which generates tickets not containing any useful information (basically
 * the same as SessionId)
 * 
 *
 */
public class MeaninglessTicketInfoGenerator extends SessionTicketInfoGenerator {

   class MeaninglessTicketInfo implements SessionTicketInfo {
      protected String name = null;
           
      /**
       * Only "sid" is read; "uid" and any other properties are ignored.
       */
      public MeaninglessTicketInfo (Properties initWith) throws InvalidPropertiesSetException {
          name = initWith.getProperty("sid");
          if (name == null) {
              throw new InvalidPropertiesSetException("sid");
          }
      }

      /**
       * Accepts any string, including null, without checking its format.
       */
      public MeaninglessTicketInfo (String initWith) throws InvalidTicketFormatException {
          name = initWith;
      }

      public String getName() {
         return name;
      }

      public byte[] toByteArray() {
         // Uses the platform default charset.
         return name.getBytes();
      }

   }

   protected UamsSessionCtrlService sessionService = null;

	public boolean isValidTicketString (String sessionName) {
      // The service is fetched lazily on the first call; the class lock keeps concurrent first
      // calls from fetching it twice.
      if (sessionService == null) {
      	synchronized (MeaninglessTicketInfoGenerator.class) {
          if (sessionService == null) {
              sessionService = UamsSessionCtrl.getSessionCtrlService();
          }
      	}
      }
      boolean ret = false;
      int sessionId = 0;
      try {
          // Only existence is checked, not verify. Any exception, including a missing session,
          // makes the string invalid.
          UamsSession s = sessionService.getSession(null,sessionName);
          ret = true;
      } catch (Exception ignored) {
         ret = false;
      }
      return ret;

	}

	public SessionTicketInfo getInstance(String ticketString) throws InvalidTicketFormatException {
		return new MeaninglessTicketInfo(ticketString);
	}

	public SessionTicketInfo getInstance(Properties forMap) throws InvalidPropertiesSetException {
		return new MeaninglessTicketInfo(forMap);
	}

}
