/*
 * Builds the XML and XSLT text that lets a browser show the debug log as an HTML table. getXslt
 * produces the stylesheet and getXmlWrapping a complete placeholder document. getXmlWrappingHeader
 * and getXmlWrappingFooter produce the opening and closing of a uams_debug_log root, so
 * uams_log_event elements can be written between them. Each XML variant links to xslName plus
 * ".xsl", so the stylesheet must be saved under that name next to the XML.
 */
package mellano.uamsimpl.server.log.file.xml;

public class XmlLogHelper {
	 /**
	  * When sortParam is non-null it is inserted verbatim as the select of an xsl:sort right after
	  * the outer for-each opens, ordering rows by that child element, e.g. "timestamp". When it is
	  * null only a newline is emitted and rows keep document order.
	  */
	 static public String getXslt(String xslInfo, String sortParam){
	 	// The template walks uams_debug_log/uams_log_event, so these element names must match what
	 	// the log module writes. The Level cell is picked by string tests on the four-digit
	 	// severity, e.g. '0008' shows Info. The Ticket column shows session_id, and each
	 	// attributes/attribute adds a row holding its name and its line children separated by
	 	// breaks.
	 	String xslt = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
		"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n" +

		"    <xsl:template match=\"/\">\n" +
		"        <html>\n" +
		"            <body>\n" +
		"                <h2>UAMS Debug Log</h2>\n" +
		"                \n" +
		"                <table width=\"1200\" border=\"1\">\n" +
		"                    <tr bgcolor=\"#408080\">\n" +
		"                        <th width=\"30\">#</th>\n" +
		"                        <th width=\"100\">Level</th>\n" +
		"                        <th width=\"300\">Date</th>\n" +
		"                        <th width=\"150\">Timestamp</th>\n" +
		"                        <th width=\"80\">Process</th>\n" +
		"                        <th width=\"300\">System</th>\n" +
		"                        <th width=\"80\">Host</th>\n" +
		"                        <th width=\"80\">Ticket</th>\n" +
		"                        <th width=\"80\">Principal</th>\n" +
		"                    </tr>\n" +
		"                    \n" +
		"                    \n" +
		"                    <xsl:for-each select=\"uams_debug_log/uams_log_event\">\n" +
		(sortParam != null ? "                    <xsl:sort select=\"" + sortParam + "\"/>" : "\n") +		
		"                        \n" +
		"                        <tr bgcolor=\"#CCCCCC\">\n" +
		"                            <td width=\"30\"><xsl:number/></td>\n" +
		"                            <xsl:if test=\"severity = '0001'\"><td width=\"100\"><font color=\"#FF0000\">Fatal</font></td></xsl:if>\n" +
		"                            <xsl:if test=\"severity = '0002'\"><td width=\"100\"><font color=\"#FF00FF\">Error</font></td></xsl:if>\n" +
		"                            <xsl:if test=\"severity = '0004'\"><td width=\"100\"><font color=\"#FFFF00\">Warning</font></td></xsl:if>\n" +
		"                            <xsl:if test=\"severity = '0008'\"><td width=\"100\"><font color=\"#00FF00\">Info</font></td></xsl:if>\n" +
		"                            <xsl:if test=\"severity = '0016'\"><td width=\"100\"><font color=\"#0000FF\">Trace</font></td></xsl:if>\n" +
		"                            <xsl:if test=\"severity = '0032'\"><td width=\"100\"><font color=\"#0000FF\">Debug</font></td></xsl:if>\n" +
		"                            <td width=\"300\"><xsl:value-of select=\"date\"/></td>\n" +
		"                            <td width=\"150\"><xsl:value-of select=\"timestamp\"/></td>\n" +
		"                            <td width=\"80\"><xsl:value-of select=\"process\"/></td>\n" +
		"                            <td width=\"300\"><xsl:value-of select=\"system\"/></td>\n" +
		"                            <td width=\"80\"><xsl:value-of select=\"host\"/></td>\n" +
		"                            <td width=\"80\"><xsl:value-of select=\"session_id\"/></td>\n" +
		"                            <td width=\"80\"><xsl:value-of select=\"principal\"/></td>\n" +
		"                        </tr>\n" +
		"                        \n" +
		"                        <xsl:for-each select=\"attributes/attribute\">\n" +
		"                            <tr>\n" +
		"                                <td colspan=\"2\"><xsl:value-of select=\"@name\"/></td>\n" +
		"                                <td colspan=\"7\"><xsl:for-each select=\"line\"><xsl:value-of select=\"current()\"/><br/></xsl:for-each></td>\n" +
		"                            </tr>\n" +
		"                        </xsl:for-each>\n" +
		"                        \n" +
		"                    </xsl:for-each>\n" +
		"                    \n" +
		"                </table>\n" +
		"            </body>\n" +
		"        </html>\n" +
		"    </xsl:template>\n" +
		"    \n" +
		"</xsl:stylesheet>";
		return xslt;
	}

	/**
	 * Produces a whole document whose root holds only a comment, e.g. xslName "uams_dbg" links to
	 * uams_dbg.xsl.
	 */
	static public String getXmlWrapping(String xslName){
	 	String xmlWrapping = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
		"<?xml-stylesheet type=\"text/xsl\" href=\"" + xslName + ".xsl\"?>\n" +
		"\n" +
		"<uams_debug_log>\n" +
		"\n" +
		"   <!-- Insert UAMS debug log content here -->    \n" +
		"\n" +
		"</uams_debug_log>";
		return xmlWrapping;
	}
	
	static public String getXmlWrappingHeader(String xslName, String sortParam, String xslInfo){
		// The quotes are part of the value because the instruction below adds none, e.g.
		// "uams_dbg" with sortParam "date" gives "uams_dbg.xsl?sort_param=date".
		String xslFileLocation = sortParam != null ? "\"" + xslName + ".xsl?sort_param=" + sortParam + "\"" : "\"" + xslName + ".xsl\"";
	 	String xmlWrappingStart = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
		"<?xml-stylesheet type=\"text/xsl\" href=" + xslFileLocation + "?>\n" +
		"\n" +
		"<uams_debug_log>\n";
		return xmlWrappingStart;
	}

	/**
	 * The leading newline keeps the closing tag off the last event's line.
	 */
	static public String getXmlWrappingFooter(){
		
		String xmlWrappingFooter = "\n</uams_debug_log>\n";
		return xmlWrappingFooter;
	}
}
