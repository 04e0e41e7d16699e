/*
 * Reads an XML file and writes a Java source file that declares one public static final constant
 * per element carrying a chosen tag name. The constructor parses "-key:value" arguments into
 * fields, and execute() then runs parseSource followed by writeClass. parseSource builds a DOM,
 * optionally validated against a DTD line inserted into a temporary copy. It pairs each name
 * element with sibling value and description elements in a ConstantBlock. writeClass emits an
 * optional package line, a header listing the facilities, and each constant with its wrapped
 * description and the facility derived from its numeric code. The instance also serves as the SAX
 * ErrorHandler, so parser errors and fatal errors abort the run.
 */
package mellano.uamsimpl.tools.generators;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implementing ErrorHandler lets parse() register this instance with the DocumentBuilder, so
 * validation messages reach the SAX callbacks below.
 */
public class ErrorCodesClassGen implements ErrorHandler
{
	/**
	 * The array index is the facility number: addFacility divides a numeric code by 100000 and
	 * uses the quotient as the index, and writeClass prints each index beside its name. Reordering
	 * entries changes every mapping.
	 */
	public static final String[] FACILITIES = new String[] 
  {
  	"Test",			              // 0
		"Login",
		"Session",
		"Ticket",
		"Authorization",
		"Log/Audit", 
		"Profile Service",
		"Credential Service",
    "User Storage",
    "Object Storage",
		"Notification",	
    "Admin Configuration",
    "Administration",
    "Module Management",
    "Connectivity",
		"Transport",	
    "Encryption",
    "Utils",
		"Multi-Backend"
  };	
  
  // Constant block formatter
  private static final int LINE_LENGTH = 90;
  
  /**
   * Only exact, case-sensitive matches count; "char" is listed but is handled before isPrimitive
   * is consulted.
   */
  private static final String[] PRIMITIVE_TYPES = 
  {
  	"int",
  	"short",
  	"byte",
  	"long",
  	"boolean",
  	"float",
  	"double",
  	"char"	
  };
  
  // Arguments
  public static final String ARG_SEPARATOR = ":";
  /**
   * Each option arrives as a single argument, the key followed by ARG_SEPARATOR and the value,
   * e.g. "-xmln:code".
   */
  public static final String KEY_NAME_TAG 		= "-xmln";
  public static final String KEY_VALUE_TAG 		= "-xmlv";
  public static final String KEY_DESCRIPTION_TAG= "-xmld";
  public static final String KEY_NAME_PREF		= "-pref";
  public static final String KEY_CLASS				= "-class";
  public static final String KEY_INPUT_XML		= "-in";
  public static final String KEY_DTD_PATH			= "-dtd";
  public static final String KEY_OUT_PATH			= "-out";
  public static final String KEY_JAVA_TYPE		= "-type";
  
  /**
   * These fields stay null until parseArguments sets them; a null means the option was absent, and
   * getOption relies on that to detect duplicates.
   */
  protected String nameTag		= null;
  protected String valueTag		= null;
  protected String descTag		= null;
  protected String prefix 		= null;
  protected String className = null;
  protected String outPath		= null;
  protected String inPath			= null;
  protected String dtdPath		= null;
  protected String javaType		= null;
  
  /**
   * Derived in parseArguments: nameToValue makes each constant's value its own name, addDesc
   * controls description output, and encloseStr holds the quote written around values when enclose
   * is set.
   */
  protected boolean nameToValue = false;
  protected boolean addDesc			= true;
  protected boolean enclose 		= false;
  protected String encloseStr	= "";
  	
	/**
	 * On invalid arguments the process prints the message and usage, then exits with status 1, so
	 * no half-configured instance reaches execute().
	 */
	public ErrorCodesClassGen(String[] args)
	{
		try
		{
		  parseArguments(args);
		}
		catch(IllegalArgumentException ex)
		{
		  error(ex.getMessage());
		  usage();
		  System.exit(1);
		}	
	}
  
  public static void main(String[] args) throws IOException, 
                                                SAXException,
                                                ParserConfigurationException
  {
    (new ErrorCodesClassGen(args)).execute();
  }
  
  /**
   * Subclasses must override this; because the constructor calls usage() on bad input, a subclass
   * that does not override it gets this UnsupportedOperationException instead of the exit.
   */
  protected void usage()
  {
  	if(getClass() != ErrorCodesClassGen.class)
  	{
  		throw new UnsupportedOperationException("The subclass must implement this method");	
  	}
  	
    System.out.println("Usage: java " + getClass().getName() + " " +
      KEY_CLASS       + ARG_SEPARATOR + "ClassName " +
      KEY_INPUT_XML   + ARG_SEPARATOR + "XMLPath " +
      KEY_OUT_PATH    + ARG_SEPARATOR + "OutPath " +
      KEY_NAME_TAG    + ARG_SEPARATOR + "NameTag " +
      "[" + KEY_VALUE_TAG    + ARG_SEPARATOR + "ValueTag] " +
      "[" + KEY_DESCRIPTION_TAG + ARG_SEPARATOR + "DescritpionTag] " +
      "[" + KEY_NAME_PREF    + ARG_SEPARATOR + "Prefix] " +
      "[" + KEY_DTD_PATH     + ARG_SEPARATOR + "DTDPath] " +
      "[" + KEY_JAVA_TYPE		 + ARG_SEPARATOR + "Type]"
    );
  }
  
  protected void parseArguments(String[] args) throws IllegalArgumentException
  {
  	// Arrays.asList returns a fixed-size list whose iterator cannot remove; the LinkedList copy
  	// allows each recognised option to be removed, leaving only unknown ones.
  	List list = new LinkedList(Arrays.asList(args));
    String option = null;
    
    for (Iterator i = list.iterator(); i.hasNext(); )
    {
      option = (String) i.next();
        	        	
      // Matching on the key plus the separator keeps one key from matching a longer argument that
      // merely begins with it.
      if (option.startsWith(KEY_NAME_TAG + ARG_SEPARATOR))
      {
        nameTag = getOption(nameTag, option, KEY_NAME_TAG);
        i.remove();
      }
      else if(option.startsWith(KEY_VALUE_TAG + ARG_SEPARATOR))
      {
      	valueTag = getOption(valueTag, option, KEY_VALUE_TAG);
      	i.remove();      	
      }
      else if(option.startsWith(KEY_DESCRIPTION_TAG + ARG_SEPARATOR))
      {
      	descTag = getOption(descTag, option, KEY_DESCRIPTION_TAG);
      	i.remove();      	
      }
      else if(option.startsWith(KEY_NAME_PREF + ARG_SEPARATOR))
      {
      	prefix = getOption(prefix, option, KEY_NAME_PREF);
      	i.remove();      	
      }
      else if(option.startsWith(KEY_CLASS + ARG_SEPARATOR))
      {
      	className = getOption(className, option, KEY_CLASS);
      	i.remove();      	
      }      
      else if(option.startsWith(KEY_INPUT_XML + ARG_SEPARATOR))
      {
      	inPath = getOption(inPath, option, KEY_INPUT_XML);
      	i.remove();      	
      }
      else if(option.startsWith(KEY_DTD_PATH + ARG_SEPARATOR))
      {
      	dtdPath = getOption(dtdPath, option, KEY_DTD_PATH);
      	i.remove();      	
      }
      else if(option.startsWith(KEY_OUT_PATH + ARG_SEPARATOR))
      {
      	outPath = getOption(outPath, option, KEY_OUT_PATH);
      	i.remove();      	
      }
      else if(option.startsWith(KEY_JAVA_TYPE + ARG_SEPARATOR))
      {
      	javaType = getOption(javaType, option, KEY_JAVA_TYPE);
      	i.remove();      	
      }            
    }
    
    // Validate
  	if(!list.isEmpty())
  	{
  		// Only the first leftover argument is reported, even if several were not recognised.
  		throw new IllegalArgumentException("Unknown or malformed option: " + list.get(0));
  	}
  	
	  // Name tag, class, output directory and input file are mandatory; the remaining options
	  // receive defaults below.
	  if(nameTag == null)
	  {
	  	throw new IllegalArgumentException("Missing argument: " + KEY_NAME_TAG);
	  }
	  
    if(className == null)
    {
      throw new IllegalArgumentException("Missing argument: " + KEY_CLASS);
    }
    
    if(outPath == null)
    {
      throw new IllegalArgumentException("Missing argument: " + KEY_OUT_PATH);
    }
    
    if(inPath == null)
    {
      throw new IllegalArgumentException("Missing argument: " + KEY_INPUT_XML);
    }
    
    // Resolve other arguments
    if(javaType == null)
    {
    	// Without -type, constants become Strings and their values are wrapped in double quotes.
    	javaType = "String";
    	warning("Using java.lang.String for constants");
    	enclose 		= true;
    	encloseStr	= "\"";
    }
    else if(javaType.equalsIgnoreCase("string") ||
            javaType.equals("java.lang.String"))
    {
    	// Both "string" in any letter case and "java.lang.String" are normalised to "String".
    	javaType = "String";
    	enclose 		= true;
    	encloseStr	= "\"";    	
    }
    else
    {
    	// char values get single quotes; other primitives are written bare, so the XML values must
    	// already be valid Java literals of that type.
    	if(javaType.equals("char"))
    	{
    		enclose 		= true;
    		encloseStr	= "'";    	
    	}
    	else if(!isPrimitive(javaType))
    	{
    	  throw new IllegalArgumentException("Unsupported Java type: " + javaType);
    	}
    }    
    
    // No value tag
    if(valueTag == null || valueTag.equals(nameTag))
    {
    	// A missing value tag, or one equal to the name tag, makes every constant's value its own
    	// name.
    	warning("Using constant names as values");
    	nameToValue = true;
    }

    if(descTag == null || descTag.equals(nameTag) || descTag.equals(valueTag))
    {
    	// Descriptions are dropped when no tag is given or when it collides with the name or value
    	// tag.
    	warning("Description will not be added");
    	addDesc = false;
    }     
  }
  
  public static final boolean isPrimitive(String type)
  {
  	for(int i = 0; i < PRIMITIVE_TYPES.length; i++)
  	{
  		if(type.equals(PRIMITIVE_TYPES[i]))
  		{
    		return true;  			
  		}
  	}
  	
  	return false;
  }   
  
  // Logging
  private void warning(String msg)
  {
  	System.out.println("[WARNING] " + msg);
  }
  
  private void error(String msg)
  {
  	System.err.println("[ERROR] " + msg);
  }
  
  private void fatalError(String msg)
  {
  	System.err.println("[FATAL ERROR] " + msg);
  }
  
	/**
	 * Builds "URI=<systemId> Line=<n> : <message>", printing the literal "null" when no system id
	 * is known.
	 */
	private static String getParseExceptionInfo(SAXParseException e)
	{
	  String systemId = e.getSystemId();
	
	  if (systemId == null)
	  {
	    systemId = "null";
	  }
	  
	  StringBuffer info = new StringBuffer();
	    
	  info.append("URI=");
	  info.append(systemId);
	  
	  info.append(" Line=");	  
	  info.append(e.getLineNumber());
	  
	  info.append(" : ");
	  info.append(e.getMessage());
	  
	  return new String(info);
	}
	
	// SAX ErrorHandler
	public void warning(SAXParseException e) throws SAXException
	{
	  // Warnings are only logged; parsing continues.
	  warning(getParseExceptionInfo(e));
	}
	
	public void error(SAXParseException e) throws SAXException
	{
	  String msg = getParseExceptionInfo(e);
	  error(msg);
	  // Throwing makes db.parse fail, so even recoverable validation errors stop the run before
	  // any output is written.
	  throw new SAXException(msg);
	}
	
	public void fatalError(SAXParseException e) throws SAXException
	{
	  String msg = getParseExceptionInfo(e);
	  fatalError(msg);
	  throw new SAXException(msg);
	}
  
  /**
   * obj is the field's current value; non-null means the key was already seen. The value begins
   * after the key and separator, e.g. "-pref:ERR_" with key "-pref" yields "ERR_", and an empty
   * value is rejected.
   */
  public static String getOption(Object obj, String arg, String key) throws IllegalArgumentException
  {
  	if (obj != null)
  	{
  		throw new IllegalArgumentException("Duplicate argument: " + key);
  	}
  	
  	String value = arg.substring(key.length() + 1);
  	
    if (value.length() == 0)
    {
    	throw new IllegalArgumentException("Malformed argument: " + arg);
    }
    
  	return value;	
  }
  
  /**
   * The whole input is parsed before writeClass opens the output file, so a parse failure leaves
   * any existing output file untouched.
   */
  public final void execute() throws IOException, 
                                     SAXException,
                                     ParserConfigurationException
  {
  	ConstantBlock[] cbArr = parseSource();
  	writeClass(cbArr);
  } 
  
  // to write the class that contains the constants:
  protected void writeClass(ConstantBlock[] cbArr) throws IOException
  {
  	// "a.b.Codes" splits into package "a.b" and class "Codes"; without a dot the class goes in the
  	// default package.
  	int idx 		= className.lastIndexOf('.');
  	String pack	= null;
  	String shortClassName = null;
  	
  	if(idx > -1)
  	{
  		pack			= className.substring(0, idx);
	  	shortClassName = className.substring(idx + 1);  	
  	}
  	else
  	{
  		shortClassName = className;
  	}
    
    // The file lands directly in outPath under the short name, not in package subdirectories, and
    // any existing file is truncated; FileWriter uses the platform default encoding.
    BufferedWriter writer = new BufferedWriter(new FileWriter(outPath + "/" + shortClassName + ".java", false));
    
    try 
    {
	    // Write package if exists
	    if(pack != null)
	    {
	    	writer.write("package " + pack + ";\n\n");
	    }  
	    
	    // Write JavaDoc
	    writer.write("/**\n" + 
	    					   " * This utility class contains UAMS error code constants.\n" +
                 "* These codes are used by UAMS system for loading an appropriate exception\n" +
                 "* message and error descriptions.\n" +
                 "* The first two digits of error codes represent the component facility.\n" +
                 "* The following facilities are recongnized:\n");
    
    // Each facility is listed with its index, matching the numbering addFacility uses.
    for(int i = 0; i < FACILITIES.length; i++)
    {
    	String facName = FACILITIES[i];
    	
    	writer.write("*\t" + i + " - " + facName + "\n");
    }
    
    writer.write("*\n" + 
                 "* <br><b>Note:</b> The class is generated.\n" +
                 "*\n");

    // The @version tag records the generation date formatted in the default locale.
    writer.write(" * @version " + (new SimpleDateFormat("MMM dd, yyyy")).format(new Date()) + "\n " +
    		         "*/\n");

    // Write the class:
    writer.write("public class " + shortClassName + " {\n\n");
    
    String constName = null;
    String constVal  = null;
    String desc			 = null;
    String[] lines	 = null;
    
    for(int i = 0; i < cbArr.length; i++)
    {
  		// The prefix affects only the emitted constant name; addFacility still receives the raw
  		// name.
  		constName = (prefix == null ? cbArr[i].getName() : prefix + cbArr[i].getName());
  	  constVal  = (enclose ? encloseStr + cbArr[i].getValue() + encloseStr : cbArr[i].getValue());
  	  
  	  if(addDesc)
  	  {
  	    // A description is trimmed, given a trailing period if it lacks one, and wrapped at
  	    // LINE_LENGTH before being written as a Javadoc block.
  	    if((desc = cbArr[i].getDescription()) != null)
  	    {
  	      desc = desc.trim();
  	      
  		  	if(!desc.endsWith("."))
  		  	{
  		  		desc += ".";
  		  	}
  		  	
  	      lines = wrapLine(desc, LINE_LENGTH);
  	        
  	      writer.write("   /**\n");
  	      
  	      for(int j = 0; j < lines.length; j++)
  	      {
  	        writer.write("    * " + lines[j] + "\n");
  	      }
  	      
  	      // The unprefixed name is passed, so the facility line appears only when the name itself
  	      // is a number.
  	      addFacility(writer, cbArr[i].getName());
  	      
  	      writer.write("    */\n");     
  		  }
  	  }
      
  	  writer.write("    public static final " + javaType + " " + constName + " = " + constVal + ";\n\n");
    }
    
    writer.write("}\n");
    	  
    }
	  finally
	  {
	  	// Flushing and closing happen even when a write throws, releasing the file handle.
	  	writer.flush();
	  	writer.close();
	  }  
  }
  
  private void addFacility(BufferedWriter writer,
                           String errCode) throws IOException
  {
    try
    {
      // Integer division picks the facility: "502001" / 100000 = 5 gives "Log/Audit", and negative
      // or too-large quotients print "Unknown". Non-numeric names throw NumberFormatException and
      // leave out the facility line.
      int facility = Integer.parseInt(errCode) / 100000;
      
      writer.write("    *\n" +
                   "    * Facility: " + 
                   ((facility < FACILITIES.length && facility > -1) ? FACILITIES[facility] : "Unknown") +
                   ".\n");
    }
    catch(NumberFormatException ex)
    {
      // ignore
    }
  }
  
  protected ConstantBlock[] parseSource() throws SAXException, IOException, ParserConfigurationException
  {
    // Validation is enabled only when a DTD option was supplied.
    Document root = parse(inPath, dtdPath, (dtdPath != null));

    Element elem = root.getDocumentElement();
    
    // getElementsByTagName matches at any depth, in document order, so the constants are written
    // in the order they appear in the XML.
    NodeList nodeArr = elem.getElementsByTagName(nameTag);
    int length = nodeArr.getLength();
    List cbList = new ArrayList(length);
    
    try
    {
    	for(int i = 0; i < length; i++)
	    {
	      cbList.add(extractData(nodeArr.item(i)));
	    }
    }
    catch (Exception e)
    {
      // Runtime failures in extractData, such as a NullPointerException from an empty element with
      // no child node, surface as a SAXException.
      throw new SAXException("Failed to process the XML", e);
    }
    
    return (ConstantBlock[])cbList.toArray(new ConstantBlock[0]);  
  }
  
  /**
   * The name is the text of the name element's first child. The value and description are sought
   * among that element's siblings, and the first match for each tag wins.
   */
  private ConstantBlock extractData(Node nameNode)
  {
  	String name  = nameNode.getFirstChild().getNodeValue();
  	String value = (nameToValue ? name : null);
  	String desc  = null;
  	
  	// Simple case
  	if(nameToValue && !addDesc)
  	{
  		// When neither a separate value nor a description is needed, the sibling scan is skipped.
  		return new ConstantBlock(name, name);
  	}
  	
  	NodeList nList = nameNode.getParentNode().getChildNodes();
  	int len			   = nList.getLength();
  	Node curNode 	 = null;
  	
  	for(int i = 0; i < len; i++)
  	{
  		curNode = nList.item(i);
  		
  		// parseArguments guarantees descTag differs from valueTag, so the else-if never hides a
  		// description node behind a value match.
  		if(!nameToValue && value == null && curNode.getNodeName().equals(valueTag))
  		{
  			value = curNode.getFirstChild().getNodeValue();
  		}
  		else if(addDesc && desc == null && curNode.getNodeName().equals(descTag))
  		{
  			desc = curNode.getFirstChild().getNodeValue();
  		}
  	}

  	return new ConstantBlock(name, value, desc);
  }
  
  /**
   * Breaks at the first space or tab at or after lineLength characters from the current start,
   * drops that whitespace, then jumps another lineLength ahead. With lineLength 10, "aaaa bbbb
   * cccc dddd" becomes "aaaa bbbb cccc" (14 chars, break at index 14) and "dddd", so lines can
   * exceed the limit; text without whitespace past the limit stays one line.
   */
  public static String[] wrapLine(String line, int lineLength)
  {
    int length = line.length();
    
    List list = new LinkedList();  
    char ch = 0;
    int startIdx = 0;
    int idx = lineLength;
    
    while(idx < length)
    {
      ch = line.charAt(idx);
      
      if(ch == ' ' || ch == '\t')
      {
        list.add(line.substring(startIdx, idx));
        startIdx = idx + 1;
        idx += lineLength;
      }
      else
      {
        ++idx;
      }
    }
    
    list.add(line.substring(startIdx));
    
    return (String[]) list.toArray(new String[0]);
  }
  
  /**
   * As a non-static inner class, each instance needs an enclosing generator; its fields are set
   * only by the constructors.
   */
  public class ConstantBlock
  {
  	private String m_name 	= null;
  	private String m_value	= null;
  	private String m_desc		= null;
    
    public ConstantBlock(String name, String value, String description)
    {
    	m_name	= name;
    	m_value	= value;
    	m_desc	= description;
    }
    
    public ConstantBlock(String name, String value)
    {
    	this(name, value, null);
    }
    
  	public String getName()
  	{
  		return m_name;	
  	}
  	
  	public String getValue()
  	{
  		return m_value;	
  	}
  	
  	public String getDescription()
  	{
  		return m_desc;	
  	}
  	
    @Override
    public String toString()
    {
    	// Prints "name = value" and then the description in brackets on the next line; null fields
    	// appear as "null".
    	return m_name + " = " + m_value + "\n[" + m_desc + "]";	
    }  	
  }   

  // Parsing
  /**
   * Parses the document
   */    
  public Document parse(String fileName, String dtdFileName, boolean validate) throws SAXException, 
                                                                                     IOException, 
                                                                                     ParserConfigurationException 
  {           
    // The input is checked for existence and readability before any temporary copy is made.
    File file = new File(fileName); 
    if(!file.exists() || !file.canRead()) 
    { 
      throw new IOException("Cannot read the input file: " + fileName); 
    }

    // When validating, parse a temporary copy with the DTD declaration inserted
    File toParse = (validate ? createParseFile(file, dtdFileName) : file);

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    // Validating is tied to whether a DTD was supplied; in JAXP, ignoring element-content
    // whitespace requires a content model, so it has effect only in validating mode.
    factory.setValidating(validate);
    factory.setIgnoringElementContentWhitespace(true);
    // JAXP throws ParserConfigurationException here if the implementation does not support this
    // feature.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    
    DocumentBuilder db = factory.newDocumentBuilder();
    db.setErrorHandler(this);
    
    Document document = null;
    
    try
    {
      document = db.parse(toParse); 
    }
    finally
    {
      // Only the temporary copy is deleted, never the user's input, and the finally block removes
      // it whether parsing succeeds or throws.
      if(validate)
      {
        // Delete the temp file 
        toParse.delete();   	
      }
    }

    return document; 
  }

  /**
   * Copies the input as UTF-8 into a new file, writing the dtdFileName argument verbatim as the
   * second line, so that argument must be a complete DOCTYPE declaration. The first line is
   * assumed to be the XML declaration, which must come before the DOCTYPE.
   */
  private static File createParseFile(File inFile, String dtdFileName) throws IOException
  {
  	BufferedReader reader = null;
  	BufferedWriter writer = null;
  	File outFile 					= null;
  	
  	String line 	= null;
  	FileInputStream inStream 		  = null;
  	InputStreamReader inRdr 		= null;
  	FileOutputStream outStream 	= null;
  	OutputStreamWriter outWtr 	= null;  	
  	
  	try
  	{
        String outName = inFile.getPath();
        
        // Appending the current millisecond time keeps the copy in the input's directory, so
        // relative references in the document resolve from the same place as the original.
        outFile = new File(outName + System.currentTimeMillis());

        inStream  = new FileInputStream(inFile);
        inRdr 		= new InputStreamReader(inStream, "utf-8");
        reader		= new BufferedReader(inRdr);

    	  outStream = new FileOutputStream(outFile);
        outWtr		= new OutputStreamWriter(outStream, "utf-8");
        writer  	= new BufferedWriter(outWtr);
    	
        // first line is the XML declaration
        line = reader.readLine();

    	  writer.write(line + "\n");
    	  // add DTD
        writer.write(dtdFileName + "\n");

        // output the content
        line = reader.readLine();
        
        // Every copied line is rewritten with "\n", so the copy's line endings may differ from the
        // original's.
        while(line != null)
        {
        	writer.write(line + "\n");
        	line = reader.readLine();        	
        }        
  	}
    finally
    {
      if(reader != null)
      {
        reader.close();
      }
    
      if(writer != null)
      {
        writer.close();
      }            
    }
    
    return outFile;
  }
}
