/*
 * Sends one plain-text email over SMTP. It builds mail properties from the host, port and protocol
 * arguments and opens a mail session from them. It then fills a message with the sender, the
 * recipient list, the subject and the body, and hands it to the transport. A MessagingException is
 * wrapped in a UamsOperationException, written to the debug log and rethrown.
 */
package mellano.uamsimpl.shared.utils.email;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * UAMS email helper for simple plain text email.
 */
public class UamsEmailHelper {

	public static void sendEmail(String from, String[] to, String mailSubject, String mailText, String smtpHost, int smtpPort, String mailProtocol) throws UamsOperationException  {
		
		Properties props = new Properties(); 
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", Integer.toString(smtpPort)); 
		props.put("mail.transport.protocol", mailProtocol); 		

		try {
			// getInstance returns a new session for each call, so the host, port and
			// protocol passed on each call are the ones used.
			Session mSession = Session.getInstance(props, null);
			MimeMessage msg = new MimeMessage(mSession);
			msg.setFrom(new InternetAddress(from));
			
			// One address is parsed for each entry of to; a malformed entry raises
			// AddressException, a MessagingException subclass, so it is reported through the catch
			// below, while a null array fails here with an uncaught NullPointerException.
			InternetAddress[] toAddressArray = new InternetAddress[to.length];
			
			for (int i=0;i< to.length;i ++)
				toAddressArray[i]=new InternetAddress(to[i]);
				
			
			msg.setRecipients(Message.RecipientType.TO, toAddressArray);
			msg.setSubject(mailSubject);
			msg.setText(mailText);
			Transport.send(msg, msg.getAllRecipients());
		}catch(MessagingException e){
			UamsOperationException ex = new UamsOperationException("UamsEmailHelper error: failed  to send email "+e);
			DebugLog.log("N/A",ex);
			throw ex;	
		}
	}
}
