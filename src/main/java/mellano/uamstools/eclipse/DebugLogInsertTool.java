/*
 * Generates a tracing subclass for a service class nested in a module and rewrites the module's
 * source so the module builds that subclass. main takes the source path, the module class name,
 * the output path and a logging facility, either from arguments or from a Swing combo box.
 * insertTrace loads the whole source into the shared sourceCode buffer and uses reflection to find
 * the nested class assignable to the UAMS service type. It builds a subclass whose non-final,
 * non-static, non-bridge declared methods log their arguments, call super and log the result. It
 * then routes construction of the service through a generated createService method, and
 * writeNewFile saves the edited buffer.
 */
package mellano.uamstools.eclipse;

import mellano.uams.UamsException;
import mellano.uams.log.UamsLog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DebugLogInsertTool implements ActionListener
{
	private String sourceFile;
	/**
	 * Path written by writeNewFile; main with a single argument passes the input path here too, so
	 * the input file is overwritten.
	 */
	private String newSourceFile;
	/**
	 * Fully qualified module class name, loaded with Class.forName in insertTrace, so the compiled
	 * class must be on the classpath and match the source being edited.
	 */
	private String className;
	/**
	 * Fully qualified name of a facility constant, pasted verbatim into every generated isLoggable
	 * and log call. It stays null until a facility is chosen, and facilitySelectionPanel waits for
	 * it to become non-null.
	 */
	private String facility;
	/**
	 * Whole source text with one "\n" per line; each step of insertTrace edits it in place and
	 * searches it again, and fixNewServiceStatements replaces the buffer object itself.
	 */
	private StringBuffer sourceCode;	
	private static final String					CREATE_SERVICE_METHOD	= "createService";
	private static final String					UAMS_SERVICE_CLASS	= "mellano.uams.UamsService";
	private static final String	PROTECTED_CLASS				= "protected class ";
	private static final String	EXTENDS						= " extends ";
	private static final String	TRACE						= "Trace";
	private static final String	NEW_LINE					= "\n";
	private static final String	TAB							= "\t";
	private static final String	OPEN_BRACKET				= "{";
	private static final String	CLOSE_BRACKET				= "}";
	private static final String	VOID						= " void ";
	private static final String	THROWS						= " throws ";
	private static final String	RETURN_OBJECT_DECLARATION	= " returnObject;";
	private static final String	RETURN_OBJECT				= "return returnObject;";
	private static final String	SUPER						= "super.";
	/**
	 * Opens an if condition that prepareMethod completes with the facility and "))".
	 */
	private static final String	IF_LOGGABLE					= "if (mellano.uamsimpl.shared.utils.debug.DebugLog.isLoggable(mellano.uams.log.UamsLog.S_UAMS_DEBUG,";
	private static final String	NEW_PARAMS_HASHTABLE		= "java.util.Hashtable params = new java.util.Hashtable();";
	private static final String	LOG_METHOD_ENTRY1			= "mellano.uamsimpl.shared.utils.debug.DebugLog.log(mellano.uams.log.UamsLog.S_UAMS_DEBUG, ";
	private static final String	LOG_METHOD_ENTRY2			= ", \"method entry\", params);";
	private static final String	LOG_METHOD_EXIT1			= "mellano.uamsimpl.shared.utils.debug.DebugLog.log(mellano.uams.log.UamsLog.S_UAMS_DEBUG, ";
	private static final String	LOG_METHOD_EXIT2			= ", \"method exit\", params);";
	private static final String	REMARKS1					= "/**";
	private static final String	REMARKS2					= "* Trace version of service was added by mellano.uamsimpl.tools.debug.DebugLogInsertTool";
	private static final String	REMARKS3					= "* Date: ";
	private static final String	REMARKS4					= "*/";	
	/**
	 * Wrapped around a method name in getMethodParametersNames: at least one whitespace before the
	 * name and optional whitespace before "(".
	 */
	private static final String METHOD_PATTERN1 = "\\s+?";
	private static final String METHOD_PATTERN2 = "\\s*?\\(";
	
	/**
	 * Created in facilitySelectionPanel; frame also serves as the monitor shared between the
	 * waiting caller and the Swing event thread.
	 */
	private JFrame frame;
	private JPanel panel;
	private JButton button;
	private JComboBox comboBox;
	
	/**
	 * Leaves facility null, so the caller must run facilitySelectionPanel before insertTrace.
	 */
	private DebugLogInsertTool(String sourceFile, String className, String newSourceFile)
	{
		this.sourceFile = sourceFile;
		this.className = className;
		this.newSourceFile = newSourceFile;				
	}
	
	/**
	 * Accepts the facility only if it names a public field of the event bundle class; otherwise it
	 * shows the selection panel and blocks until a choice is made or the window closes.
	 */
	private DebugLogInsertTool(String sourceFile, String className, String newSourceFile, String facilityName)
	{
		this.sourceFile = sourceFile;
		this.className = className;
		this.newSourceFile = newSourceFile;		
		try
		{
			// Throws NoSuchFieldException for an unknown name; a missing bundle class is only
			// printed, so in that case the name is accepted unchecked.
			checkFacility(facilityName);			
			this.facility = "mellano.uams.log.UamsLogEventBundle."+facilityName;
		}
		catch (NoSuchFieldException e)
		{
			System.out.println("Facility " + facilityName + " is invalid.");		
			facilitySelectionPanel();
		}
	}
	
	/**
	 * Blocks the calling thread on the frame's monitor until actionPerformed or the closing of the
	 * window notifies it. It must
	 * therefore not run on the Swing event thread, which has to deliver the button click. An
	 * interrupt ends the wait with facility unchanged; a window closed without a choice ends the
	 * tool.
	 */
	private void facilitySelectionPanel()
	{
		frame = new JFrame("Please select facility");		
		frame.setSize(600, 80);
		panel = new JPanel();
		panel.setLayout(new BorderLayout(2, 2));
		frame.getContentPane().add(panel);
		button = new JButton("GO!");
		button.addActionListener(this);
		comboBox = new JComboBox();		
		// Combo entries come from UamsLog's facility names; the selected entry becomes the
		// facility in actionPerformed.
		String[] facilityNames = UamsLog.getFacilityNames();
		for (int i=0; i<facilityNames.length; i++)
		{
			comboBox.addItem(facilityNames[i]);
		}	
		panel.add("Center", comboBox);
		panel.add("South", button);			
		
		// DISPOSE_ON_CLOSE makes the frame undisplayable once closed, which is the condition the
		// wait loop and the exit check below test.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				// notify must be called while holding the frame's monitor; the closing event
				// arrives on the event thread, so it wakes the caller blocked below.
				synchronized (frame)
				{
					frame.notify();
				}
			}
		});
		// Clicks are delivered on the event thread while this thread waits, so the frame is shown
		// before the monitor is taken.
		frame.setVisible(true);
		synchronized (frame)
		{
			try
			{
				// The loop re-checks after every wakeup, so spurious wakeups are harmless; it ends
				// once a facility is set or the frame is disposed.
				while (facility == null && frame.isDisplayable())
					frame.wait();
				System.out.println("free");
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
		}				
		// After a button click the facility is non-null, so only a window closed without a choice
		// exits with status 1.
		if (facility == null && !frame.isDisplayable())
		{
			System.out.println("No facility was selected.");
			System.exit(1);
		}
	}
	
	private void checkFacility(String facilityName) throws NoSuchFieldException
	{
		try
		{					
			// Only checks that the field exists; its value is never read.
			Class.forName("mellano.uams.log.UamsLogEventBundle").getField(facilityName);			
		}
		catch (SecurityException e)
		{			
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{		
			e.printStackTrace();
		}		
	}
	
		
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the GO button sets the facility; the combo box also has no listener registered.
		if (e.getSource().equals(button))
		{
			facility = comboBox.getSelectedItem().toString();
			facility = "mellano.uams.log.UamsLog."+facility;
			// dispose happens before notify, but the waiter tests facility first, so the later
			// windowClosed notification is harmless.
			frame.dispose();
			synchronized (frame)
			{
				frame.notify();
			}
		}	

	}
	
	/**
	 * The order of steps matters. Parameter names for the trace methods are read from sourceCode,
	 * so it must be loaded first. prepareCreateService copies the first "new Service(...)" text
	 * before fixNewServiceStatements replaces those assignments. The old createService is
	 * commented out before the new one is inserted, so its search cannot hit the new method.
	 */
	private StringBuffer insertTrace() throws Exception
	{						
		Class c = Class.forName(className);
		// The first nested class of the module that is the UAMS service type or a subtype of it.
		Class serviceName = getServiceName(c);
		//notice, that service can extend another service. In these case this tool will not create correct output file
		if (!serviceName.getSuperclass().getName().equals("java.lang.Object"))
		{
			System.out.println("\n\n===================================================");
			System.out.println("Important! The service " + serviceName.getName());
			System.out.println("extends " + serviceName.getSuperclass().getName());
			System.out.println("Notice, that " + serviceName.getSuperclass().getName());
			System.out.println("methods, that are not overloaded in " + serviceName.getName());
			System.out.println("will not appear in newly generated Trace Service");
			System.out.println("===================================================\n\n");
		}
		// Checked by name on the module class before any edits, and decides whether
		// commentOldCreateStatement runs.
		boolean doesCreateServiceMethodExist = doesCreateServiceMethodExist(c);
		sourceCode = loadSourceCode(sourceFile);
		
		StringBuffer buffer = prepareTraceService(serviceName);
		// The trace class lands before the last "}" in the file, making it a member of the outer
		// class so it can extend the nested service by its short name.
		insertTraceService(buffer);

		StringBuffer createBuffer = prepareCreateService(serviceName);
		fixNewServiceStatements(serviceName);
		if (doesCreateServiceMethodExist)
		{
			commentOldCreateStatement();
		}
		insertCreateStatement(createBuffer,serviceName);
		
		return buffer;
	}
	
	private void writeNewFile()
	{
		try
        {
            FileWriter writer = new FileWriter(newSourceFile);
            // Writes the whole edited buffer; an IOException is only printed.
            writer.write(sourceCode.toString());
            writer.close();
            System.out.println("Trace version was successfully created in " + newSourceFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Wraps the first "UamsService createService(" declaration of any access level in a block
	 * comment. Starting at the declaration, each step moves past the nearer of the next "{" and
	 * "}" while both lie ahead, counting +1 or -1, and it stops when the count returns to zero.
	 * For "createService() { if (x) { a(); } }" the count runs 1, 2, 1, 0 and stops just past the
	 * last brace. Braces inside strings or comments are counted too.
	 */
	private void commentOldCreateStatement()
	{
		Matcher matcher = Pattern.compile("\\s*?(public|protected|private)\\s+?UamsService\\s+?" + CREATE_SERVICE_METHOD + "\\s*?\\(").matcher(sourceCode);
		if (!matcher.find())
		{
			System.out.println("WARNING: Can't find the old " + CREATE_SERVICE_METHOD + "() method. Please remove it manually.");			
			return;
		}
		
		int blocksCount = 0;
		int startPosition = matcher.start();
		int currentPosition = startPosition;		
		boolean flag = true;
		while (flag)
		{
			int openBracket = sourceCode.indexOf(OPEN_BRACKET, currentPosition);
			int closeBracket = sourceCode.indexOf(CLOSE_BRACKET, currentPosition);
			if (openBracket > closeBracket)
			{
				currentPosition = closeBracket+1;
				blocksCount--;				
			}
			else
			{
				currentPosition = openBracket+1;
				blocksCount++;				
			}
			if (blocksCount == 0)
				flag = false;
		}
		// The closing marker is inserted first, because inserting at startPosition first would
		// shift the end position by four characters.
		sourceCode.insert(currentPosition, "\n\n*/");
		sourceCode.insert(startPosition, "\n\n\n/*");		
	}
	
	private void fixNewServiceStatements(Class c)
	{				
		String serviceName = c.getName();
		
		// Keeps the text after "$": "a.b.Module$MyService" becomes "MyService"; a name without "$"
		// is kept whole because indexOf gives -1.
		serviceName = serviceName.substring(serviceName.indexOf("$") + 1);		
		// (\s|.) lets the arguments span lines, and the lazy match stops at the first ")". Every
		// "= new MyService(...)" assignment then becomes "= createService()".
		Matcher matcher = Pattern.compile("=\\s*?new\\s+?"+serviceName+"\\((\\s|.)*?\\)").matcher(sourceCode);		
		if(matcher.find())
		{
			sourceCode = new StringBuffer(matcher.replaceAll("= createService()"));
		}
		
	}
	
	
	private void insertCreateStatement(StringBuffer createStatement, Class c) throws UamsException
	{
		String serviceName = c.getName();
		serviceName = serviceName.substring(serviceName.indexOf("$") + 1);
		// The empty alternative allows a class with no access modifier. The match starts at the
		// newline before the declaration, so the createService text goes into the outer class just
		// before the service class. The trace class header cannot match, because its name begins
		// with "Trace".
		Matcher matcher = Pattern.compile("\\n\\s*?(public|protected|private|)\\s+?class\\s+?" + serviceName + "\\s+?(implements|extends)").matcher(sourceCode);
		if(matcher.find())
		{
			sourceCode.insert(matcher.start(),createStatement);
		}			
		else
		{			
			throw new UamsException("FATAL: Service class declaration not found");
		}		
	}
	
	/**
	 * Copies the first "new MyService(...)" text from the source, arguments included, and builds a
	 * createService method that returns a TraceMyService when DEBUG_ON or toTrace is true and a
	 * plain MyService otherwise. toTrace must be resolvable in the module class for the output to
	 * compile.
	 */
	private StringBuffer prepareCreateService(Class c) throws UamsException
	{
		String serviceName = c.getName();
		serviceName = serviceName.substring(serviceName.indexOf("$") + 1);
		
		String creationStatement;
		Matcher matcher = Pattern.compile("new\\s+?"+serviceName+"\\((\\s|.)*?\\)").matcher(sourceCode);
		if(matcher.find())
		{			
			creationStatement = matcher.group().trim();			
			
		}
		else
		{			
			throw new UamsException("FATAL: Can't find service creation statement in source file.");
		}
		
		StringBuffer output = new StringBuffer();
		output.append(NEW_LINE + NEW_LINE+NEW_LINE);
		output.append("\tprotected UamsService createService() throws UamsOperationException"+NEW_LINE);
		output.append("\t{"+NEW_LINE);
		output.append("\t\tif (mellano.uams.UamsSystem.DEBUG_ON || toTrace)"+NEW_LINE);
		// replaceFirst hits the name right after "new": "new MyService(a, b)" becomes "new
		// TraceMyService(a, b)".
		output.append("\t\t\treturn "+creationStatement.replaceFirst(serviceName,TRACE+serviceName)+";"+NEW_LINE);
		output.append("\t\telse"+NEW_LINE);
		output.append("\t\t\treturn "+creationStatement+";"+NEW_LINE);
		output.append("\t}"+NEW_LINE+NEW_LINE);			
		
		return output;
	}

	private void insertTraceService(StringBuffer buffer)
	{
		// The last "}" is taken to be the closing brace of the outermost class.
		int pos = sourceCode.lastIndexOf("}");
		sourceCode.insert(pos, buffer);
	}
	
	private StringBuffer loadSourceCode(String sourceFile) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
		try
		{
			StringBuffer output = new StringBuffer();
			String line = "";
			// readLine drops line endings and each line gets "\n", so the patterns that look for
			// "\n", as in insertCreateStatement, see uniform line endings.
			while((line = reader.readLine())!= null)
			{
				output.append(line);
				output.append(NEW_LINE);
			}
			return output;
		}
		finally
		{
			reader.close();
		}
	}
	
	/**
	 * 
	 * @param serviceName
	 *            Service class name
	 * @return StringBuffer with full Trace service
	 */
	private StringBuffer prepareTraceService(Class serviceName)
			throws UamsException
	{
		// The class header, then a body made of one generated override per eligible method.
		StringBuffer output = new StringBuffer();
		output.append(prepareHeader(serviceName));
		output.append(NEW_LINE);
		output.append(TAB);
		output.append(OPEN_BRACKET);

		output.append(prepareAllMethods(serviceName));

		output.append(NEW_LINE);
		output.append(TAB);
		output.append(CLOSE_BRACKET);
		output.append(NEW_LINE);
		output.append(NEW_LINE);

		return output;
	}
	
	/**
	 * 
	 * @param c
	 *            Service class/interface
	 *            to get methods from.
	 * @return all methods (private, not private) of given service
	 */
	private StringBuffer prepareAllMethods(Class c) throws UamsException
	{
		// Declared methods only, in no guaranteed order, so the order of the generated methods may
		// differ between runs.
		Method[] methods = c.getDeclaredMethods();
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < methods.length; i++)
		{
			// Final, static and bridge methods cannot be overridden.
			if (Modifier.isFinal(methods[i].getModifiers()) ||
				Modifier.isStatic(methods[i].getModifiers()) || methods[i].isBridge())
				continue;
			output.append(prepareMethod(methods[i]));
		}
		return output;
	}
	
	/**
	 * 
	 * @param method
	 * @return code of trace method
	 */
	private StringBuffer prepareMethod(Method method) throws UamsException
	{
		// For "int count(String s)" this produces roughly: "public int count(java.lang.String s
		// )", an "int returnObject;" declaration, an isLoggable block that logs s on entry,
		// "returnObject = super.count(s);", a second block that logs the boxed result on exit, and
		// "return returnObject;". If super throws, the exception propagates and no exit entry is
		// logged.
		StringBuffer output = new StringBuffer();
		Class returnType = method.getReturnType();
		Class[] params = method.getParameterTypes();
		Class[] etypes = method.getExceptionTypes();		
		String methodName = method.getName();
		int modifiers = method.getModifiers();	
		String[] parameterNames = getMethodParametersNames(method);	
		

		output.append(NEW_LINE);
		output.append(NEW_LINE);		
		output.append(addTabs(2));
		// The bridge and varargs flags share the volatile and transient bits.
		output.append(Modifier.toString(modifiers & ~(Modifier.TRANSIENT | Modifier.VOLATILE)));
		// void.class reports the name "void", so this check separates void methods from all
		// others.
		if (returnType != null && !returnType.getName().equalsIgnoreCase("void"))
			output.append(" "+prepareClassName(returnType));
		else
			output.append(VOID);
		output.append(" "+methodName);
		
		output.append("(");
		for (int j = 0; j < params.length; j++)
		{
			if (j != 0)
				output.append(",");				
			
			// Names come from the source when its declaration is found, and otherwise default to
			// param0, param1 and so on.
			output.append(prepareClassName(params[j])+" "+parameterNames[j]+" ");				
		}
		output.append(")");
		if (etypes!=null && etypes.length > 0)
		{
			output.append(THROWS);
			for (int j = 0; j < etypes.length; j++)
			{
				if (j != 0)
					output.append(",");				
				
				output.append(prepareClassName(etypes[j])+" ");
			}
		}
			
		output.append(NEW_LINE);
		output.append(addTabs(2));
		output.append(OPEN_BRACKET);
		if (returnType != null && !returnType.getName().equalsIgnoreCase("void"))
		{
			output.append(NEW_LINE);
			output.append(addTabs(3));
			output.append(prepareClassName(returnType)+RETURN_OBJECT_DECLARATION);
		}
		output.append(NEW_LINE);
		output.append(addTabs(3));
		output.append(IF_LOGGABLE);
		output.append(NEW_LINE);
		output.append(addTabs(4));
		// The facility closes the isLoggable call that IF_LOGGABLE opened.
		output.append(facility+"))");
		output.append(NEW_LINE);
		output.append(addTabs(3));
		output.append(OPEN_BRACKET);
		output.append(NEW_LINE);
		output.append(addTabs(4));		
		output.append(NEW_PARAMS_HASHTABLE);
		for (int j = 0; j < params.length; j++)
		{
			output.append(NEW_LINE);
			output.append(addTabs(4));
			// Primitives are boxed with their wrapper's constructor, and null references are
			// stored as the string "null" because a Hashtable refuses null values.
			if (params[j].isPrimitive())
			{				
				String className = getPrimitiveWrapper(params[j].getName());
				output.append("params.put(\"" + parameterNames[j] + "\", new "+className+"("+parameterNames[j] + ")" + ");");				
			}
			else
			{
				output.append("params.put(\"" + parameterNames[j] + "\", "+parameterNames[j]+"==null ? (Object)\"null\" : "+parameterNames[j] + ");");
			}			
		}
		output.append(NEW_LINE);
		output.append(addTabs(4));
		output.append(LOG_METHOD_ENTRY1);
		output.append(facility);
		output.append(LOG_METHOD_ENTRY2);		
		output.append(NEW_LINE);
		output.append(addTabs(3));
		output.append(CLOSE_BRACKET);
		
		output.append(NEW_LINE);
		output.append(addTabs(3));
		if (returnType != null && !returnType.getName().equalsIgnoreCase("void"))	
			output.append("returnObject = ");			
		
		output.append(SUPER);
		output.append(methodName+"(");
		for (int j = 0; j < params.length; j++)
		{
			if (j != 0)
				output.append(",");				
			
			output.append(parameterNames[j]);				
		}
		output.append(");");
		
		output.append(NEW_LINE);
		output.append(addTabs(3));
		
		output.append(IF_LOGGABLE);
		output.append(NEW_LINE);
		output.append(addTabs(4));
		output.append(facility+"))");
		output.append(NEW_LINE);
		output.append(addTabs(3));
		output.append(OPEN_BRACKET);
		output.append(NEW_LINE);
		output.append(addTabs(4));		
		// Each params declaration sits in its own if block, so declaring it again here compiles.
		output.append(NEW_PARAMS_HASHTABLE);
		
		if (returnType != null && !returnType.getName().equalsIgnoreCase("void"))
		{
			output.append(NEW_LINE);
			output.append(addTabs(4));
			
			if (returnType.isPrimitive())
			{				
				String className = getPrimitiveWrapper(returnType.getName());
				output.append("params.put(\"returnObject\", new "+className+"(returnObject));");				
			}
			else
			{				
				output.append("params.put(\"returnObject\", returnObject==null ? (Object)\"null\" : returnObject);");
			}			
		}
		output.append(NEW_LINE);
		output.append(addTabs(4));
		output.append(LOG_METHOD_EXIT1);
		output.append(facility);
		output.append(LOG_METHOD_EXIT2);		
		output.append(NEW_LINE);
		output.append(addTabs(3));
		output.append(CLOSE_BRACKET);
		
		output.append(NEW_LINE);
		output.append(addTabs(3));		
		if (returnType != null && !returnType.getName().equalsIgnoreCase("void"))
			output.append(RETURN_OBJECT);
		
		
		output.append(NEW_LINE);
		output.append(addTabs(2));
		output.append(CLOSE_BRACKET);
		return output;
	}
	
	/**
	 * Maps a primitive type name to its wrapper's simple name; callers never pass void, and any
	 * other unknown name throws.
	 */
	private String getPrimitiveWrapper(String primitive) throws UamsException
	{
		if (primitive.equals("byte"))
			return "Byte";
		if (primitive.equals("char"))
			return "Character";
		if (primitive.equals("double"))
			return "Double";
		if (primitive.equals("float"))
			return "Float";
		if (primitive.equals("int"))
			return "Integer";
		if (primitive.equals("long"))
			return "Long";
		if (primitive.equals("short"))
			return "Short";
		if (primitive.equals("boolean"))
			return "Boolean";			
		else
		{
			throw new UamsException("Invalid primitive type: "+primitive);
		}
			
	}
	
	private String prepareClassName(Class c)
	{
		// Nested classes are reported with "$", so "a.Outer$Inner" is written in source form as
		// "a.Outer.Inner".
		if (!c.isArray())		
			return c.getName().replace('$', '.');
		else
		{
			StringBuffer output = new StringBuffer();
			// Array classes report descriptor names such as "[Ljava.lang.String;", so their type
			// names are built from the component type instead.
			prepareArrayName(c,output);
			return output.toString();
		}	
	}
	
	private void prepareArrayName(Class c, StringBuffer output)
	{
		// Each array level appends "[]" and the base name goes in front: String[][] gives "[][]"
		// and then "java.lang.String[][]".
		if (c.isArray())
		{			
			output.append("[]");
			prepareArrayName(c.getComponentType(),output);
		}		
		else
			output.insert(0,c.getName().replace('$', '.'));		
	}
	
	/**
	 * Finds the method's declaration in the source by building a pattern from the simple names of
	 * its parameter types, and takes the parameter names from the first match. For count(String s,
	 * int[] a) the text inside the parentheses is "String s, int[] a"; it is split on commas and
	 * the word after the last space is kept, giving "s" and "a". It falls back to default names
	 * when nothing matches or anything throws.
	 */
	private String[] getMethodParametersNames(Method method)
    {
    	try
        {
	        Class[] methodParams = method.getParameterTypes();
	        String[] output = new String[methodParams.length];;
	        String parametersText = "";
	        Pattern pattern;
	        Matcher matcher;	       
	        
	        if (methodParams == null || methodParams.length == 0)
	        {	        	
	        	return new String[0];	        	
	        }
	        String patternkey = "";
	        for (int i=0; i<methodParams.length; i++)
	        {
	        	if (i!=0)
		        	patternkey += ",\\s*?";	        	
	        	
	        	String methodClassName = prepareClassName(methodParams[i]);
	        	// Package and outer-class parts are dropped: "java.lang.String[]" becomes
	        	// "String[]".
	        	String simpleName = methodClassName.substring(methodClassName.lastIndexOf(".")+1);
	        	// Turns each "[]" into a pattern that matches literal brackets with optional
	        	// spaces: "String[]" becomes "String\s*?\[\s*?\]".
	        	simpleName = simpleName.replaceAll("\\[(\\s*?)\\]","\\\\s*?\\\\[\\\\s*?\\\\]");	        		
	            // The name part excludes commas and parentheses, so it cannot run into the next
	            // parameter or past the list.
	            patternkey += simpleName + "\\s+?[^,()]+?\\s*?";	       
	        }	        
	        pattern = Pattern.compile(METHOD_PATTERN1 + method.getName() + METHOD_PATTERN2 + patternkey + "\\s*?\\)");
	        matcher = pattern.matcher(sourceCode);
	        if(matcher.find())
	        {	        	
	        	parametersText = matcher.group();
	        	parametersText = parametersText.substring(parametersText.indexOf("(") + 1, parametersText.length() - 1);
	            String[] params = parametersText.split(",");
	            for (int i = 0; i < params.length; i++)
	            {
	                // Keeps the text after the last space, so "final String s" also yields "s".
	                params[i] = params[i].substring(params[i].lastIndexOf(" ")).trim();
	            }
	            return params;	        	
	        }
	        else
	        {
	        	System.out.println("WARNING: Method " + method.getName() + " was not found in source file. Default parameter names used.");
	        	return getMethodDefaultParametersNames(method);
	        }	        
        }
        catch (Exception e)
        {
            System.out.println("WARNING: Failed to get method " + method.getName() + " parameters. Default parameter names used.");
            System.out.println(e);
        	return getMethodDefaultParametersNames(method);
        }
    }
	
	private String[] getMethodDefaultParametersNames(Method method)
    {
        // Used when no names can be read; the array length always equals the parameter count, so
        // callers can index it like the source names.
        String[] output = new String[method.getParameterTypes().length];
        for (int i = 0; i < output.length; i++)
        {
            output[i] = "param" + i;
        }
        return output;
    }
	
	/**
	 * 
	 * @param serviceName
	 *            Service class
	 * @return header of trace service
	 */
	private StringBuffer prepareHeader(Class serviceName)
	{
		// Same "$" stripping as elsewhere, so "Module$MyService" gives the header "protected class
		// TraceMyService extends MyService".
		String shortName = serviceName.getName();
		shortName = shortName.substring(shortName.indexOf("$") + 1);
		StringBuffer output = new StringBuffer();
		output.append(NEW_LINE);
		output.append(NEW_LINE);
		output.append(TAB);
		output.append(REMARKS1);
		output.append(NEW_LINE);
		output.append(TAB);
		output.append(REMARKS2);
		output.append(NEW_LINE);
		output.append(TAB);
		// The current date in the default locale's medium format.
		output.append(REMARKS3+DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()));
		output.append(NEW_LINE);
		output.append(TAB);
		output.append(REMARKS4);
		output.append(NEW_LINE);		
		output.append(TAB);
		output.append(PROTECTED_CLASS);
		output.append(TRACE + shortName);
		output.append(EXTENDS + shortName);
		return output;
	}
	
	/**
	 * Returns num tabs; zero or a negative count gives an empty buffer.
	 */
	private StringBuffer addTabs(int num)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < num; i++)
		{
			buffer.append(TAB);
		}
		return buffer;
	}

	private boolean doesCreateServiceMethodExist(Class c)
	{
        // Compares names only, so a createService with any parameters or return type counts.
        Method[] allMethods = c.getDeclaredMethods();
		for (int i = 0; i < allMethods.length; i++)
		{
			if (allMethods[i].getName().equals(CREATE_SERVICE_METHOD))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches only classes declared directly in the module; it throws when none of them is the
	 * UAMS service type or a subtype of it.
	 */
	private Class getServiceName(Class serviceClass) throws Exception
	{
		Class uamsService = Class.forName(UAMS_SERVICE_CLASS);
		Class[] innerClasses = serviceClass.getDeclaredClasses();
		for (int i = 0; i < innerClasses.length; i++)
		{
			if (uamsService.isAssignableFrom(innerClasses[i]))
			{
				return innerClasses[i];
			}
		}
		throw new Exception("Service not found in module");
	}
	
	/**
	 * One argument derives the class name from the path and overwrites the input file. Three
	 * arguments take the facility from the panel, and four take it from the last argument. Any
	 * other count prints usage and exits with status 1.
	 */
	public static void main(String[] args)
	{	
		DebugLogInsertTool tool = null;
		if (args == null || args.length < 1)
		{
			System.out.println("Usage:");
			System.out.println("mellano.uamstools.eclipse.DebugLogInsertTool JavaSourceNameWithDirectory className ");
			System.out.println("or");
			System.out.println("mellano.uamstools.eclipse.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName");
			System.out.println("or");
			System.out.println("mellano.uamstools.eclipse.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName facility");
			System.out.println("Example:");
			System.out.println("mellano.uamstools.eclipse.DebugLogInsertTool D:/src/mellano/uams/credential/CredentialModule.java mellano.uams.credential.CredentialModule D:/src/mellano/uams/credential/CredentialModule.java F_UAMS_CREDENTIAL_SERVICE");
			System.exit(1);
		}
		if (args.length==4)
		{
			tool = new DebugLogInsertTool(args[0],args[1],args[2],args[3]);
		}			
		else if (args.length==3)
		{
			tool = new DebugLogInsertTool(args[0],args[1],args[2]);
			tool.facilitySelectionPanel();
		}			
		else if (args.length == 1)
		{
			String fileName = args[0];
			String newFile = args[0];
			
			// The class name starts at the last occurrence of the top package directory in the path,
			// and its separators become dots.
			Matcher packageMatcher = Pattern.compile("^(?:.*[\\\\/])?(mellano[\\\\/].*)$").matcher(fileName);
			if (!packageMatcher.matches())
			{
				System.out.println("First argument should contain the package directory of the Java source");
				System.exit(1);
			}
			String modulePackage = packageMatcher.group(1);
			
			// For "D:/src/mellano/uams/x/Mod.java" group 1 is "mellano/uams/x/Mod.java", which
			// becomes "mellano.uams.x.Mod.java" and then "mellano.uams.x.Mod".
			modulePackage = modulePackage.replaceAll("[\\\\/]", "\\.");
			modulePackage = modulePackage.replaceAll("\\.java", "");
			tool = new DebugLogInsertTool(args[0],modulePackage,newFile);	
			tool.facilitySelectionPanel();
		}
		else
		{
			System.out.println("Usage:");
			System.out.println("mellano.uamsimpl.tools.debug.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName");
			System.out.println("or");
			System.out.println("mellano.uamsimpl.tools.debug.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName facility");
			System.out.println("Example:");
			System.out.println("mellano.uamsimpl.tools.debug.DebugLogInsertTool D:/src/mellano/uams/credential/CredentialModule.java mellano.uams.credential.CredentialModule D:/src/mellano/uams/credential/CredentialModule.java F_UAMS_CREDENTIAL_SERVICE");
			System.exit(1);
		}

		// This check runs only after the tool is built and any facility has been chosen from the
		// panel.
		if (!args[0].endsWith(".java"))
        {
            System.out.println("First argument should be Java source name with directory");
            System.exit(1);
        }
		
		try
		{
			// If insertTrace throws, writeNewFile is skipped, so the output file is not written.
			tool.insertTrace();
			tool.writeNewFile();
		}
		catch (Exception e)
		{			
			e.printStackTrace();
		}		
	}
		
	
}
