/*
 * Parses, validates, creates and writes XML event bundles using DOM and JAXP. Validation works on
 * a temporary copy of the input with an internal DTD inserted after its first line. The DTD's
 * severity and facility choices come from UamsLog when the class loads. parse builds the tree from
 * that copy and then deletes it. buildDom produces an empty bundle skeleton, writeDom serialises a
 * tree back to a UTF-8 file, and main validates one file and echoes it to standard output.
 */
package mellano.uamsimpl.tools.log.compiler;

import mellano.uams.log.UamsLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class EventBundleParser{
	

/**
 * Built once at class initialisation, since the initialiser calls getEventDefinition. Attribute
 * and event names are declared as ID, so a validating parse rejects duplicate names across both
 * lists. Attribute types are limited to the listed scalar and array names.
 */
static public String EVENT_BUNDLE_DTD =
	"<!DOCTYPE eventbundle [ \n" +
		"\t<!ELEMENT eventbundle ( attributes, events)>\n"+
		"\t<!ELEMENT attributes ( attribute* )>\n"+
		"\t<!ELEMENT events ( event* )>\n"+
		"\t<!ELEMENT attribute ( msg )>\n"+
		"\t<!ATTLIST attribute deprecatedFrom CDATA #IMPLIED>\n"+
		"\t<!ATTLIST attribute name ID #REQUIRED type (char|byte|short|int|long|float|double|string|bool|object|char_array|byte_array|short_array|int_array|long_array|float_array|double_array|string_array|bool_array|object_array) #REQUIRED>\n"+
		"\t<!ELEMENT event ( eventattributes,eventmessages )>\n"+
		"\t<!ELEMENT eventmessages (message*)>\n"+
		"\t<!ELEMENT eventattributes (attr*)>\n"+
		"\t<!ELEMENT message ( #PCDATA )>\n"+
		"\t<!ATTLIST message locale CDATA #REQUIRED> \n"+
		"\t<!ELEMENT msg (#PCDATA)>\n"+
		"\t<!ELEMENT attr EMPTY >\n"+
		"\t<!ATTLIST attr name CDATA #REQUIRED> \n"+
		"\t<!ATTLIST attr1 eid CDATA #REQUIRED> \n"+
		getEventDefinition();  
	
 /**
  * Joins each name array with "|", so names A and B give "severity (A|B) #REQUIRED". The trailing
  * "]>" closes both the ATTLIST and the DOCTYPE opened in EVENT_BUNDLE_DTD.
  */
 private static String getEventDefinition(){
	  StringBuffer buff= new StringBuffer();
		buff.append("\t<!ATTLIST event deprecatedFrom CDATA #IMPLIED>\n");
		buff.append("\t<!ATTLIST event eid CDATA #REQUIRED");
		buff.append(" name ID #REQUIRED severity (");
		String[] severityarray = UamsLog.getSeverityNames();
		for(int i=0;i<severityarray.length;i++){
			if(i>0) buff.append("|");
			buff.append(severityarray[i]);
		}
		buff.append(") #REQUIRED facility (");
		String[] facilityarray = UamsLog.getFacilityNames();
		for(int i=0;i<facilityarray.length;i++){
			if(i>0) buff.append("|");
			buff.append(facilityarray[i]);
		}
		buff.append(") #REQUIRED");
		buff.append(">\n]>");
	
	return buff.toString();
 }

/**
 * Returns null when the file is null or missing, when the validating copy cannot be made, or on
 * configuration or I/O failure. Parse and validity errors instead reach the caller as SAXException
 * through MyErrorHandler. Without validation the original file is parsed directly.
 */
static public Document parse(File file,boolean validate) throws SAXException {
File dtdFile = null;
	Document doc = null;
	if((file != null) && file.exists()){
		if(validate)
			dtdFile = createParseFile(file);
		else
			dtdFile = file;
		if(dtdFile == null) return doc;
	}
	else
		return doc;
   // Construct DOM Parser
   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
   // Ignoring element-content whitespace relies on the DTD content models, so it only takes effect
   // when validating.
   factory.setValidating(validate);
   factory.setIgnoringElementContentWhitespace(true);
	try {
	  // Do not resolve external entities
	  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	   // Get a document builder
	  DocumentBuilder builder = factory.newDocumentBuilder();
	  // The handler never writes to its PrintWriter, so null is passed.
	  builder.setErrorHandler(new MyErrorHandler(null));
	  // Parse the file to build a Document tree to represent the file
	  doc = builder.parse(dtdFile);
	} catch (ParserConfigurationException e) {
	   return doc;
	} catch (IOException ioe) {
		// I/O error
		return doc;
	} finally {
		// The temporary copy is removed however parsing ends.
		if(validate) dtdFile.delete();
	}
	return doc;
}

	/**
	 * The copy sits beside the input, named by its path plus the current time in milliseconds.
	 * Both files are read and written as UTF-8, and each line ending becomes "\n". Returns null if
	 * reading, writing or closing fails.
	 */
	static public File createParseFile(File file){
	// Copy the file, inserting the DTD after its first line
	InputStreamReader isr= null;
	OutputStreamWriter osr = null;
	BufferedReader in= null;
	BufferedWriter writer = null;
	File outFile = null;
	try{	
		String outFileName = file.getPath()+System.currentTimeMillis();
		outFile = new File(outFileName);
		FileInputStream fis = new FileInputStream(file);
		isr = new InputStreamReader(fis, "utf-8"); 
		in = new BufferedReader(isr);
		FileOutputStream fos = new FileOutputStream(outFile);
		osr = new OutputStreamWriter(fos, "utf-8");
		writer = new BufferedWriter(osr);
		// The first line is copied unchanged, on the assumption that it holds the XML declaration,
		// so the DOCTYPE lands directly after it.
		String line = in.readLine();
		writer.write(line+"\n");
		writer.write(EVENT_BUNDLE_DTD+"\n");
		line = in.readLine();
		while(line !=null){
			writer.write(line+"\n");
			line = in.readLine();
		}
	}catch(IOException iox){
		return null;
	}finally{
		try{
			// Closing the buffered writer flushes its pending text to the file. Without it the
			// copy could be left short.
			if(in != null) in.close();
			if(writer != null) writer.close();
		}catch(IOException ex){
			return null;
		}
	}
	return outFile;
}

/**
 * Children are appended in the order the DTD requires: attributes, then events. Returns null if no
 * builder can be configured.
 */
static public Document buildDom(){
	Document ret=null;
	// Construct a new document
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	try {
		DocumentBuilder builder = factory.newDocumentBuilder();
		ret = builder.newDocument();
		Element root = ret.createElement("eventbundle");
		ret.appendChild(root);
		Element rootChild = ret.createElement("attributes");
		root.appendChild(rootChild);
		rootChild = ret.createElement("events");
		root.appendChild(rootChild);
  	} catch (ParserConfigurationException pce){
		return ret;
   }
   return ret;
}

static public void writeDom(Document doc, File dest) throws IllegalArgumentException, TransformerException, IOException{
	// Both arguments are required, and either null raises IllegalArgumentException before any file
	// is touched.
	if (doc == null || dest == null)
		throw new IllegalArgumentException();
	
	// Use a Transformer for output
	Transformer transformer = null;
	transformer = TransformerFactory.newInstance().newTransformer();
	// The declaration is written on a line of its own, since parse inserts the DTD after line 1.
	transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
	
	DOMSource source = new DOMSource(doc);
	FileOutputStream fos = new FileOutputStream(dest);
	OutputStreamWriter osr = new OutputStreamWriter(fos, "utf-8");
	StreamResult result = new StreamResult(osr);
	try {
		// The declaration and the transformer output share one writer, so the declaration always
		// comes first in the file. The finally block closes that writer even if transform throws.
		osr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		transformer.transform(source, result);
	} finally {
		osr.close();
	}
}

/**
 * Warnings are dropped. Errors and fatal errors, including DTD validity violations, are rethrown
 * as SAXException, which stops the parse and propagates out of parse.
 */
private static class MyErrorHandler implements ErrorHandler{
	
	private PrintWriter out;
	
	MyErrorHandler (PrintWriter out){
		this.out = out;
	}
	
	/**
	 * A missing system id is shown as the text "null", for example "URI=null Line=5: message".
	 */
	private String getParseExceptionInfo(SAXParseException spe){
		String systemId = spe.getSystemId();
		
		if (systemId == null) {
			systemId = "null";
		}
		
		String info = "URI=" + systemId + 	" Line=" + spe.getLineNumber() + ": " +	spe.getMessage();
		return info;
	}
	public void warning(SAXParseException spe) throws SAXException {
		// Warnings are ignored
	}
	
	public void error(SAXParseException spe) throws SAXException {
		String message = "Error: " + getParseExceptionInfo(spe);
		throw new SAXException(message);
	}
	
	public void fatalError(SAXParseException spe)	throws SAXException {
		String message = "Fatal Error: " + getParseExceptionInfo(spe);
		throw new SAXException(message);
	}
}

    // Main entry point
	public static void main(String[] argv) {
		Document doc = null;
		// Check command line
		if (argv.length != 1){
	    // Exactly one argument, the file path, is accepted. Anything else exits with status 1.
	    System.err.println("Usage: java DomEcho filename");
	    System.exit(1);
		}
		
		File file = new File(argv[0]);
		// Parse the file
		try{
			// A SAXException only prints its message and leaves doc null, which leads to the
			// failure branch below.
			doc = parse(file,true);
		}catch(SAXException se){
			System.out.println(se.getMessage());
		}
		if (doc == null){
			System.out.println("++++Parse failed");
			// A failed parse still exits with status 0.
			System.exit(0);
		}  
		// Output the document
		try {
		// Use a Transformer for output
		TransformerFactory tFactory =	TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(System.out);
		// A default transformer copies the tree unchanged to standard output.
		transformer.transform(source, result);
		} catch (TransformerConfigurationException ce) {
			// Error generated by the transformer factory
			System.out.println("\n** Transformer Factory error");
			System.out.println("   " + ce.getMessage());
			// Use the contained exception, if any
			Throwable x = ce;
			// getException returns the wrapped cause when there is one, so the printed trace shows
			// that underlying error rather than the wrapper.
			if (ce.getException() != null)
				x = ce.getException();
			x.printStackTrace();
		} catch (TransformerException te) {
			// Error generated by the transformer
			System.out.println("\n** Transformation error");
			System.out.println("   " + te.getMessage());
			// Use the contained exception, if any
			Throwable x = te;
			if (te.getException() != null)
				x = te.getException();
			x.printStackTrace();
		}
	}

}
