package mellano.uamsimpl.server.sum.storage.ticket;

import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

/**
 * Ticket info that stores credential, environment and role strings after the base ticket data.
 */
public class SumTicketInfo extends TicketInfoBase {
    public final static String VERSION = "SUM SEC 2.0-2.1 VER 0.1";

    /**
     * Fields start as "" and the constructor keeps that value for null arguments, so tickets built
     * there never hold null strings.
     */
    String credstr = "";
    String environment = "";
    String role = "";

    /**
     * Constructor
     */
    public SumTicketInfo(String ticketId, long timeout, String credstr,
        String environment, String role) {
        super(ticketId, timeout);
        if (credstr != null) {
            this.credstr = credstr;
        }
        if (environment != null) {
            this.environment = environment;
        }
        if (role != null) {
            this.role = role;
        }
    }

    /**
     * Constructor
     */
    public SumTicketInfo() {
    }

    protected TicketInfoBase init(java.io.InputStream inp)
        throws java.io.IOException {
        // Overridden so the helper in this package can call init; the inherited protected method
        // is not visible here.
        return super.init(inp);
    }

    /**
     * Returns credential's string representation.
     * 
     * @return string credential representation.
     */
    public String getCredentialString() {
        // The stored value keeps its whitespace and is written as is; only the returned copy is
        // trimmed.
        return credstr.trim();
    }

    /**
     * Return version of SUM credential.
     * @return version of SUM credential
     */
    public String getVersion() {
    	// The version is a constant rather than ticket data, so every ticket reports the same
    	// string.
    	return VERSION;
    }
    
    /**
     * Returns platform name for which the ticket is created.
     * 
     * @return a string with platform name.
     */
    public String getEnvironment() {
        return environment.trim();
    }

    /**
     * Returns role name associated with the ticket.
     * 
     * @return a string with role name associated with the ticket.
     */
    public String getRole() {
        return role.trim();
    }

    /**
     * Writes all ticket info data to the stream.
     * 
     * @param outp
     *            output stream
     * @throws java.io.IOException
     *             the output error
     */
    protected void writeTicketData(java.io.OutputStream outp)
        throws java.io.IOException {
        super.writeTicketData(outp);
        // Write order must match readTicketData: base data, then credstr, environment, role.
        // Changing one side alone corrupts every stored ticket.
        writeString(outp, credstr);
        writeString(outp, environment);
        writeString(outp, role);
    }

    /**
     * Reads all ticket info data from stream.
     * 
     * @param inp
     *            input stream
     * @throws java.io.IOException
     *             the input error
     */
    protected void readTicketData(java.io.InputStream inp)
        throws java.io.IOException {
        super.readTicketData(inp);
        credstr = readString(inp);
        environment = readString(inp);
        role = readString(inp);
    }

}
