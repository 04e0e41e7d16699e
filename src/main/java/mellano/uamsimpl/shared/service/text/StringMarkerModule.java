/*
 * Wraps text between a configurable start marker and end marker, and strips them off again. init
 * reads both markers from the module's properties, and the service built by createService reads
 * those same fields on every call, so it uses whatever init last stored. Null text is rejected
 * with error code 1700002, naming the "text" argument.
 */
package mellano.uamsimpl.shared.service.text;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

public class StringMarkerModule extends UamsAbstractModule {

	public static final String PN_MESSAGE_START = "msg.mark.start";
	public static final String DEFAULT_MESSAGE_START = "<MRK>";
	public static final String PN_MESSAGE_END = "msg.mark.end";
	public static final String DEFAULT_MESSAGE_END = "</MRK>";

	protected String messageStart;
	protected String messageEnd;
	
	public StringMarkerModule(){super();}

	public String getName() {
		return "sys.crypto.marker";
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException{
		super.init(context, props);
		// If either property is absent, the default marker is used, so with no configuration the
		// markers are "<MRK>" and "</MRK>".
		messageStart=props.getString(PN_MESSAGE_START,DEFAULT_MESSAGE_START);
		messageEnd=props.getString(PN_MESSAGE_END,DEFAULT_MESSAGE_END);
	}
	protected UamsService createService() throws UamsOperationException
	{
		return new StringMarkerImpl();
	}
	protected class StringMarkerImpl implements StringMarkerService
	{
		public String getStartMark() {
			return messageStart;
		}
		public String getEndMark() {
			return messageEnd;
		}
		public boolean isMarked(String text) throws UamsOperationException {
			if (text == null)
				throw new UamsOperationException(1700002,new String[]{"text"});
			// Both ends must match; text that only starts with the marker counts as unmarked.
			return text.startsWith(messageStart) && text.endsWith(messageEnd);
		}
		public String mark(String text) throws UamsOperationException {
			if (text == null)
				throw new UamsOperationException(1700002,new String[]{"text"});
			// With the default markers, mark("x") returns "<MRK>x</MRK>".
			return messageStart.concat(text).concat(messageEnd);
		}
		public String unmark(String text) throws UamsOperationException {
			if (text == null)
				throw new UamsOperationException(1700002,new String[]{"text"});
			// Text that is not fully marked is returned unchanged rather than rejected.
			if (!isMarked(text))
				return text;
			// Cuts the start marker's length from the front and the end marker's length from the
			// back: "<MRK>x</MRK>" is 12 characters, and substring(5, 6) yields "x".
			return text.substring(messageStart.length(),text.length() - messageEnd.length());
		}
	}

}
