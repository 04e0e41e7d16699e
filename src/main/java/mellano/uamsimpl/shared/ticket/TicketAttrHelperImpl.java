/*
 * Concrete module that embeds attributes in a text ticket of the form
 * `EXT<initTicket;dn=v1:v2;...>`, wrapping an underlying ticket from the configured helper.
 * Tickets without the prefix go straight to the helper. Prefixed tickets are parsed, through the
 * inherited cache, to recover the initial ticket, and the helper then validates, names or
 * refreshes that initial ticket. `dataToTicket` and `ticketToData` convert in opposite directions,
 * and `main` checks one round trip.
 */
package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.HashMap;
import java.util.StringTokenizer;

public class TicketAttrHelperImpl extends AbstractTicketAttrHelperModule
{
	/**
	 * Marks tickets built by `dataToTicket`; any ticket starting with it is parsed rather than
	 * passed to the helper.
	 */
	public static final String TICKET_PREFIX = "EXT";

	/**
	 * Holds an initial ticket and a map from DN to attribute. The map key is the exact DN string,
	 * so setting an attribute replaces any earlier one with the same DN.
	 */
	static class TicketAttributeDataImpl implements TicketAttributeData
	{
		protected String ticket;
		protected HashMap attrs = new HashMap();

		TicketAttributeDataImpl(String ticket)
		{
			this.ticket = ticket;
		}

		public String getInitTicket() throws UamsOperationException
        {
			return ticket;
		}

        public UamsTicketAttribute get(String dn) throws UamsOperationException
        {
			return (UamsTicketAttribute)attrs.get(dn);
		}

		public void set(UamsTicketAttribute attr) throws UamsOperationException
        {
			attrs.put(attr.getDN(),attr);
		}

        public void remove(String dn)
                throws UamsOperationException, UamsNotImplementedException
        {
            attrs.remove(dn);
		}

		public UamsTicketAttribute[] toArray()
			throws UamsOperationException, UamsNotImplementedException
		{
			// The array follows `HashMap` iteration order, not insertion order. Every stored
			// attribute must be a `UamsTicketAttributeImpl`, or `arraycopy` throws
			// `ArrayStoreException`.
			Object[] a = attrs.values().toArray();
			UamsTicketAttributeImpl[] na = new UamsTicketAttributeImpl[a.length];
			System.arraycopy(a,0,na,0,a.length);
			return (UamsTicketAttribute[])na;
		}

		public Object clone() throws CloneNotSupportedException
		{
			TicketAttributeDataImpl c =
				(TicketAttributeDataImpl)super.clone();
			// Only the map is copied; the attribute objects inside are shared with the original.
			c.attrs = (HashMap)attrs.clone();
			return c;
		}

	}

	/**
	 * Example: initial ticket "ticket" with attribute `key1` holding "val11" and "val12" gives
	 * "EXT<ticket;key1=val11:val12;>". An attribute with no values gives "key1=;".
	 */
	protected String dataToTicket(Object driverParam, TicketAttributeData data)
			throws UamsOperationException
	{
		try
		{
			StringBuffer buf = new StringBuffer(TICKET_PREFIX +"<");
			UamsTicketAttribute[] attrs = data.toArray();
			buf.append(data.getInitTicket()).append(";");
			for(int i = 0; i < attrs.length; i++)
			{
				UamsTicketAttribute attr = attrs[i];
				// DNs may not contain ';' or '=', and values may not contain ';', ':' or '=',
				// because those characters split the parts when `ticketToData` parses the ticket.
				checkPart(attr.getDN(), ";=");
				buf.append(attr.getDN()).append("=");
				UamsEnumeration vals = attr.getAll();
				if(vals.hasMore())
				{
					String v = (String)vals.next();
					checkPart(v, ";:=");
					buf.append(v);
					while(vals.hasMore())
					{
						v = (String)vals.next();
						checkPart(v, ";:=");
						buf.append(":").append(v);
					}
				}
				buf.append(";");
			}
			buf.append(">");
			return buf.toString();
		}
		catch (UamsOperationException e) {
			// The reserved-character error is passed on unchanged; other failures, such as a value
			// that is not a `String`, are wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	private static void checkPart(String s, String seps)
			throws UamsOperationException
	{
		if(s == null)
			return;
		for(int i = 0; i < seps.length(); i++)
			if(s.indexOf(seps.charAt(i)) >= 0)
				throw new UamsOperationException(
					"Ticket attribute contains a reserved character");
	}

	/**
	 * Example trace for "EXT<ticket;key1=val11:val12;>": the first token is "EXT", then "ticket"
	 * is the initial ticket. The next token is "key1=val11:val12", split into DN `key1` and values
	 * "val11" and "val12". The next token is ">", which ends the loop.
	 */
	protected TicketAttributeData ticketToData(Object driverParam,
		String ticket)
			throws UamsOperationException
	{
		try
		{
			if(!ticket.startsWith(TICKET_PREFIX))
			{
				// invalid ticket
				if(!tktHelper.isTicket(ticket,ticket))
					throw new UamsOperationException("Invalid ticket: " + ticket);
				// An unprefixed ticket is accepted only if the helper calls it a ticket, and it
				// yields data with no attributes.
				return new TicketAttributeDataImpl(ticket);
			}
			StringTokenizer st = new StringTokenizer(ticket);
			st.nextToken("<");
			String t = st.nextToken("<;>");
			TicketAttributeData data = new TicketAttributeDataImpl(t);
			do
			{
				String s = st.nextToken(";");
				// After the last ';', the closing '>' arrives as a token of its own.
				if(s.charAt(0)=='>')
					return data; // done
				StringTokenizer st2 = new StringTokenizer(s,"=");
				UamsTicketAttribute attr =
					new UamsTicketAttributeImpl(st2.nextToken());
				while(st2.hasMoreTokens())
					attr.add(st2.nextToken("=:"));
				data.set(attr);
			} while(st.hasMoreTokens());
			return data;
		}
		catch (Exception e)
		{
			// Malformed input, for example a missing token that makes the tokenizer throw,
			// surfaces as a `UamsOperationException`.
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	protected boolean onIsTicket(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
	{
		if(ticket == null)
			return false;
		if(!ticket.startsWith(TICKET_PREFIX))
		return tktHelper.isTicket(driverParam,ticket);
		// Parsing a prefixed ticket may throw for bad syntax. Otherwise the helper judges the
		// initial ticket, with a null driver parameter.
		TicketAttributeData data = getTicketData(driverParam,ticket);
		return tktHelper.isTicket(null,data.getInitTicket());
	}

    protected boolean traceOnIsTicket(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
	{
		if(ticket == null)	{
			// The null case is logged only when stack tracing is on.
			if(toTraceStack)
				DebugLog.log(
					UamsLog.S_UAMS_DEBUG,
					UamsLog.F_UAMS_TICKET_SERVICE,
					"The received ticket is null. The validation result is false",
					true,
					"null",
					"N/A",
					null);
			return false;
		}
		
		
		if(!ticket.startsWith(TICKET_PREFIX))
			return tktHelper.isTicket(driverParam,ticket);
		TicketAttributeData data = getTicketData(driverParam,ticket);
		String initTicket = data.getInitTicket();
		
		return tktHelper.isTicket(null,initTicket);
	}
	
	protected boolean onIsValid(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
	{
		if(ticket == null)
			return false;
		// A prefixed ticket is replaced by its initial ticket, so validity depends only on the
		// wrapped ticket, not on its attributes.
		if(ticket.startsWith(TICKET_PREFIX))
			ticket = getTicketData(driverParam,ticket).getInitTicket();
		return tktHelper.isValid(null,ticket);

	}

    protected boolean traceOnIsValid(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
	{
		if(ticket == null)	{
			if(toTraceStack)
				DebugLog.log(
					UamsLog.S_UAMS_DEBUG,
					UamsLog.F_UAMS_TICKET_SERVICE,
					"The received ticket is null. The validation result is false",
					true,
					"null",
					"N/A",
					null);
			return false;
		}
		if(ticket.startsWith(TICKET_PREFIX)){
			ticket = getTicketData(driverParam,ticket).getInitTicket();
			// Logs the recovered initial ticket, then the validation result.
			DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TICKET_SERVICE, "the original ticket is " + ticket);
		}
		
		boolean result = tktHelper.isValid(null,ticket);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TICKET_SERVICE, "The ticket is: " + ticket + " The validation result is " + result);
		return result;

	}

	protected String onGetPrincipalName(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
	{
		if(ticket == null)
			return null;
		if(ticket.startsWith(TICKET_PREFIX))
			ticket = getTicketData(driverParam,ticket).getInitTicket();
		// Security and operation exceptions pass through; any other `UamsException`, such as
		// not-implemented from the dummy helper, is wrapped.
		try
		{
		return tktHelper.getPrincipalName(driverParam,ticket);
		}
		catch (UamsSecurityException e){
			throw e;
		}
		catch (UamsOperationException e){
			throw e;
		}
		catch(UamsException e)
		{
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	/**
	This method creates a sample ticket attribute data
	storing it in ticket , convertig it back to data and converting it again
	to ticket. The two tickets are compared and the resultes reported to
	the <code>System.out</code>.
	Beside of testing itself it serves as an example of
	the work with data/ticket conversion.
	*/
	public static void main(String[] args)
	{
		try {
			// `init` is not called here. This works because `dataToTicket`, and `ticketToData` on
			// a prefixed ticket, use neither the helper nor the cache.
			TicketAttrHelperImpl h = new TicketAttrHelperImpl();
			TicketAttributeData data = new TicketAttributeDataImpl("ticket");
			UamsTicketAttribute attr = new UamsTicketAttributeImpl("key1");
			attr.add("val11");
			attr.add("val12");
			data.set(attr);
			attr = new UamsTicketAttributeImpl("key2");
			attr.add("val21");
			attr.add("val22");
			data.set(attr);
			String tkt = h.dataToTicket(null,data);
			if(tkt.equals(h.dataToTicket(null,h.ticketToData(null,tkt))))
				System.out.println("OK!");
			else
				System.out.println("Problem");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onResetIdleTime(Object driverParam, String ticket)
		throws UamsSecurityException, UamsOperationException
	{
		// Only the initial ticket has an idle time at the helper, so a prefixed ticket is
		// unwrapped first.
		if(ticket.startsWith(TICKET_PREFIX))
			ticket = getTicketData(driverParam,ticket).getInitTicket();
        tktHelper.resetIdleTime(null,ticket);
	}
}
