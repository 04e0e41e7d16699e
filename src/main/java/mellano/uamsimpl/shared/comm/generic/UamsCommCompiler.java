package mellano.uamsimpl.shared.comm.generic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Generation of communication layer transport classes for a given service
 * interface (the generated sources may be separated into packages by
 * their functional zone):
 * <ul><li>"*ServiceRequest" -  (server-client shared)
 *         <br/>represents the request to the service in the server.
 *          Contains following:<br/> a. static methods indices
 *          <br/>b. constructor (normally used in the client side)
 *          <br/>c. request parameters
 *          <br/>d. isIdempotentMap "const" showing by indices
 *          which request is idempotent one.<br/>
 *          I.e. - any request with no side effects on server 
 *            (query for read operation, for example) is 
 *            idempotent one.
 *          <br/>e. pointer to current server-side request handler instance
 *      </li>
 *      <li>"*ServiceResponse" -  (server-client shared)
 *         <br/>represents the response from the service in the server.
 *          Main function it's a transport wrapper
 *       </li>
 *       <li> "Server*Handler" - (for server side)
 *          <br/>implements UamsRequestHandler interface and dispatches
 *          each request to the corresponding method of the service
 *          looked up through UamsSystem.
 *       </li>
 *       <li> "*ProxyModule"  (for client side)
 *          <br/>extends UamsAbstractModule and contains the client service
 *          proxy itself, retrieving in the run time a
 *          UamsRemoteTarget instance and delegating the requests.
 *        </li>
 *      </ul>
 * <p>
 * The simplest way to activate the compiler is to run it from a command line : 
 * Usage: UamsCommCompiler [-o] [-v] [-ng] [-debug] [-svid &lt;true|false&gt;] 
 *      [-idemp &lt;true|false&gt;] [-p basepackage ] [-d path]
 *      [-msgfmt messageTemplate [-msgdel delimiter] [-msgfile file]]
 *      &lt;interface [interface ..]&gt;
 *      
 * The following options controls a format of target sources:
 * <p>
 * <ul>
 * <li><i>[-msgfmt messageTemplate]</i> : optionaly defines 
 *   a user-specified message is output to stdout after each processed interface or to a file
 *   if set a -msgfile option. 
 *   A number of reseved parameters define target classes' names and sources
 *   file names. This allows to collect 
 *    necessary information for any post processing if needed.
 *   The  following predefined variables may be used: 
 *   <ul>
 *     <li>{rq.cl} : *ServiceRequest class name</li>
 *     <li>{rq.s}: *ServiceRequest source file name</li>
 *     <li>{rs.cl} : *ServiceResponse class name</li>
 *     <li>{rc.s} : *ServiceResponse source file name</li>
 *     <li>{px.cl} : *ProxyModule class name</li>
 *     <li>{px.s} : *ProxyModule source file name</li>
 *     <li>{hdl.cl} : Server*Handler class name</li>
 *     <li>{hdl.s} : Server*Handler source file name</li>
 *   </ul>.    
 * <li>[-msgdel &lt;delimiter_string&gt;] is used with -msgfmt option<br/>
 *     Defines a delimiter of messages belonging to more than one 
 *     interface being processed. If not defined a new line is used.</li>
 * <li>[-msgfile &lt;file_name&gt;] is used with -msgfmt option<br/>
 *      If the option defined the contructed message 
 *      is written to the file instead of stdout.</li>
 *  </ul>      
 *  The following options control the classes generatioin flow:
 <ul>
 *  <li><i>[-o]</i> : delete any existing source files before they are written</li>
 *  <li> <i>[-i]</i> : continue on failure case of reading more than one 
 *           interface. If no such option the process will stop
 *           with error after first failed interface processing.</li>
 *  <li><i>[-v]</i> : print to stdout some messages describing the flow performed</li>
 *  <li><i>[-debug]</i> : print to stdout extra verbose debug messages (for debug only)</li>
 *  <li><i>[-svid &lt;true|false &gt;] </i> : After request/response sources are generated 
 *          they are compiled into java classes for calculation of
 *          serialVersionUID which is set to the generated object source. 
 *          If the compilation fails the default behaviour is to fail the generation 
 *         process (generated sources are discarded and failure error is returned).
 *         If for some reason no compilation is possible (some relevant
 *         classes are missing etc) but the user wishes to ignore the failures
 *         and not to fail the generation process, the default  behaviour
 *         may be changed by setting &quot;-svid false&quot; (the default is true). 
 *         In such case no serialVersionUID is set for the sources that failed 
 *         to pass the compilation.</li>
 *  <li><i>[-ng]</i>: no generation is really performed, only source file names to be
 *          generated are printed.</li> 
 *  <li><i>[-p basepackage]</i> :  If this option defined created classes separated
 *       to number of packages according it's functionality as belows:
 *       <ul><li><i>basepackage</i>.client.comm.impl.*ProxyModule</li>
 *           <li><i>basepackage</i>.shared.comm.impl.*ServiceRequest</li>
 *           <li><i>basepackage</i>.shared.comm.impl.*ServiceResponse</li>
 *           <li><i>basepackage</i>.server.comm.impl.Server*Handler</li>
 *       </ul><br/>
 *       If this option is not set generated sources does not contain
 *       a [package ..] declaration.
 *       </li>
 *  <li><i>[-d path]</i> : as -d option of javac. Specifies the root of source tree
 *                   where the generated sources should be put. If not set
 *                   current directory is to be used. The tool considers the 
 *                   set directory as the root of the package divided
 *                   source tree and creates all requried package subdirectories.</li>
 *  <li><i>[-idemp &lt;true|false&gt;]</i> : default idempotence type for the
 *            methods which have no @idemp true/false flag 
 *            in their javadoc-ed description in the interface source.
 *            The default is true. The idempotence may be changed
 *            manually editing generated *ServiceRequest class source by
 *            following: 1. find the method index (by *_METHOD type constants) 
 *            2. in the isIdempotentMap array initialization change the method index
 *            element value to the preffired one.
 *       </li>
 *  <li><i>[-h]</i>: displays a small help</li>
 * </ul>
 */
public class UamsCommCompiler
{
   /**
    * One indentation step of three spaces for generated code. The next four fields are two to five
    * steps deep and are built from the field before them at class initialization, so reassigning
    * IDENTATION later does not change them.
    */
   public static String IDENTATION="   ";
   public static String DIDENTATION=IDENTATION+IDENTATION;
   public static String TIDENTATION=DIDENTATION+IDENTATION;
   public static String FIDENTATION=TIDENTATION+IDENTATION;
   public static String PIDENTATION=FIDENTATION+IDENTATION;
   
   /**
    * Read only by getJavacClass, which loads this class name from this jar under the Java home lib
    * directory; compileClass uses the javax.tools compiler instead.
    */
   public static String JAVAC_JAR="tools.jar";
   public static String JAVAC_CLASS="sun.tools.javac.Main";
   
   /**
    * Package suffixes appended to the -p base package by the get*ClassName methods; for example,
    * base package "a.b" puts request and response classes in "a.b.shared.comm.impl".
    */
   public final static String SHARED_PACKAGE="shared.comm.impl";
   public final static String SERVER_PACKAGE="server.comm.impl";
   public final static String CLIENT_PACKAGE="client.comm.impl";
   
   /**
    * Message template tags that genCommClasses rewrites to MessageFormat indices {0} to {7}, in
    * the order these constants are declared. Any other brace in the template is still parsed by
    * MessageFormat, so a literal brace must be quoted as MessageFormat requires.
    */
   public final static String REQUEST_CLASS_FMT_TAG ="{rq.cl}";
   public final static String REQUEST_SRC_FMT_TAG ="{rq.s}";
   public final static String RESPONSE_CLASS_FMT_TAG="{rs.cl}";
   public final static String RESPONSE_SRC_FMT_TAG ="{rc.s}";
   public final static String PROXY_CLASS_FMT_TAG= "{px.cl}";
   public final static String PROXY_SRC_FMT_TAG= "{px.s}";
   public final static String HANDLER_CLASS_FMT_TAG="{hdl.cl}";
   public final static String HANDLER_SRC_FMT_TAG="{hdl.s}";
   
   
   public static String IDEMP_TAG="@idemp";
   
   /**
    * Built once at class initialization, so every class generated in one run carries the same time
    * string as a private constant.
    */
   public static String timeLable= "private final static String timeLable = \""
                                  + new Date(System.currentTimeMillis()).toString()
                                  + "\";";
   
   /**
    * Idempotence used for methods whose source has no valid tag; set by -idemp.
    */
   protected static boolean defaultIdemp = true;
   protected static boolean verbose = false;
   protected static boolean debug = false;
   /**
    * When true (the default), a failed serialVersionUID step makes createRequest and
    * createResponse return false. "-svid false" sets it to false, so the same failure still counts
    * as success.
    */
   protected static  boolean svIDignore=true;
   
   /**
    * File separator used by compileClass and getJavacClass to build directory paths.
    */
   protected static String pathSeparator = 
                           System.getProperty("file.separator");
   /**
    * Splits java.class.path into entries when compileClass builds its class loader URLs.
    */
   protected static String classPathSeparator = System.getProperty("path.separator");
   
   /**
    * Null means generated classes get no package prefix and their sources no package line.
    */
   protected String basepakage=null;
   /**
    * Root of the generated source tree and of the interface source lookup; null means the current
    * directory.
    */
   protected String path = null; 
   /**
    * Message template, with tags replaced in place by the first successful genCommClasses and
    * reused in that form for later interfaces.
    */
   protected String messageFormat = null; 
   /**
    * When true, createSourceWriter deletes an existing target file before writing it.
    */
   protected boolean overwrite;
   /**
    * When true, genCommClasses only reports the four file names and writes nothing.
    */
   protected boolean justShowNames=false;
   /**
    * Destination for formatted messages; when null they are printed to System.out.
    */
   protected PrintWriter msgPW = null;
      
   /**
    * Full help text printed by showHlpMsgAndQuit; the tag constants are spliced in so the listed
    * names match what genCommClasses replaces.
    */
   public static final String HELP_MSG = 
         "DESCRIPTION:\n"
       +"\t The tool generates UAMS transport layer classes for\n"
       +" \tarbitrary uams service interface. There are 4 classes:\n"
       +"\t - *ServiceRequest : represents given uams-service request\n"
       +"\t."
       +"This class must be registered in\n\t\tmellano."
       +"uamsimpl.server.comm.impl.HandlersLoadModule\n\tservice configuration in"
       +" the uams-server side\n"
       +"\t: NOTE: for this class manual changes may be required:\n"
       +"\t after the source generation the isIdempotentMap array values\n"
       +"\t\tprivate static boolean[] isIdempotentMap= {true,..,true};\n"
       +"\tmay be changed to reflect the given method idempotemtity, whereas\n"
       +"\tthe default value is true. The method index in the array may be known\n"
       +"\tby value constants of type *_METHOD, defined in the source.\n"
       +"\t - *ServiceResponse : represents given uams-service response."
       +"\t - *RequestHandler : this class must be found in the server-side\n"
       +"\tclasspath. This class must be registered in\n\t\tmellano." 
       +"uamsimpl.server.comm.impl.HandlersLoadModule\n\tservice configuration" 
       +" in the uams-server side\n"
       +"\t - *ProxyModule : this class must be found in the client"
       +"\tclass path and configured as the service proxy in the\n\tclient-"
       +"side uams-configuration\n\n\n"
       +"OPTIONS:\n"
       +" -o\n"
       +"\t overwrite existing read-only access sources.\n"
       +" -p <base_package>\n"
       +"\t If this option defined created classes separated to\n"
       +"\tnumber of packages according it's functionality and location\n"
       +"\tas belows:\n"
       +"\t\t<base_package>.client.comm.impl.*ProxyModule\n"
       +"\t\t<base_package>.shared.comm.impl.*ServiceRequest\n"
       +"\t\t<base_package>.shared.comm.impl.*ServiceResponse\n"
       +"\t\t<base_package>.server.comm.impl.*RequestHandler\n"
       +"\tIf the option is not set generated sources does not \n"
       +"\tcontain a \"package ..\" declaration.\n"
       +" -d <directory>\n"
       +"\t The same as javac's option '-d' : specifies the \n"
       +"\tclass hierarchy root directory. If not defined current \n"
       +"\tdirectory used.\n"
       +" -idemp <true|false>\n"
       +"\t Set default idempotent value (used if the method does not\n"
       +"\thave an "+IDEMP_TAG+" tag.\n"
       +" -i\n"
       +"\tContinue on failure if more than one interface supplied.\n"
       +" -svid <true|false>\n"
       +"\t After request/response sources are generated they are compiled\n"
       +"\tinto java classes for calculation of serialVersionUID which is\n"
       +"\tset to the generated object source. If the compilation fails the\n"
       +"\tdefault behaviour is to fail the generation process (generated\n"
       +"\tsources are discarded and failure error is returned).\n"
       +"\t If for some reason no compilation is possible (some relevant\n"
       +"\tclasses are missing etc) but the user wishes to ignore the failures\n"
       +"\tand not to fail the generation process, the default  behaviour may\n"
       +"\tbe changed by setting \"-svid false\" (the default is true). In such\n"
       +"\tcase no serialVersionUID is set for the sources that failed \n"
       +"\tto pass the compilation.\n"
       +" -ng\n"
       +"\t No generation is really performed, source file names to be\n"
       +"\tgenerated are printed.\n"
       +" -msgfmt <format>\n"
       +"\t Allows to create user-defined format message for each CommCompiled\n"
       +"\tinterface. The format is close to format used by java.text.MessageFormat\n"
       +"\twith number of predefined formatters:\n"
       +"\t\t" + REQUEST_CLASS_FMT_TAG + "\t: replaced by request class name\n"
       +"\t\t" + REQUEST_SRC_FMT_TAG + "\t: replaced by request source file name\n"
       +"\t\t" + RESPONSE_CLASS_FMT_TAG + "\t: replaced by response class name\n"
       +"\t\t" + RESPONSE_SRC_FMT_TAG + "\t: replaced by response source file name\n"
       +"\t\t" + PROXY_CLASS_FMT_TAG + "\t: replaced by proxy class name\n"
       +"\t\t" + PROXY_SRC_FMT_TAG + "\t: replaced by proxy source file name\n"
       +"\t\t" + HANDLER_CLASS_FMT_TAG + "\t: replaced by handler class name\n"
       +"\t\t" + HANDLER_SRC_FMT_TAG + "\t: replaced by handler source file name\n"
       +"\tExample:\n"
+"\t\t -msgfmt \""+REQUEST_CLASS_FMT_TAG+":"+HANDLER_CLASS_FMT_TAG+"\"\n"
       +"\t creates message\n"
       +"\t\trequest_class_name:handler_class_name\n"
       +"\tfor each processed interface.\n"
       +" -msgdel <delimiter_string>\n"
       +"\t This option is used with -msgfmt option. Defines a messages delimiter.\n"
       +"\tIf not a new_line <\\n> is used.\n"
       +"\tExample:\n"
       +"\t\t-msgdel \",\\\\\\n\"\n"
       +"\t creates output of type:\n"
       +"\t\tmessage_1,\\\n"
       +"\t\tmessage_2,\\\n"
       +"\t\tmessage_n\n"
       +" -msgfile <file_name>\n"
       +"\t Used with a -msgfmt option. If the option set messages are\n"
       +"\twritten to the file, if left unset messages are written\n"
       +"\tto stdout (console).\n"
       +" -v\n"
       +"\t verbose mode.\n"
       +" -debug\n"
       +"\t extra verbose debug output."
   ;
   
   /**
    * Short usage line printed on an empty command line and after the help text.
    */
   public static final String USAGE_MSG = 
"Usage: UamsCommCompiler [-o] [-v] [-ng] [-debug] [-svid <true|false>] [-idemp <true|false>] [-p basepackage ] [-d path]\n"+
                     " [-msgfmt <msg_format> [-msgdel <msgs_delimiter] [-msgfile <file_name>]]\n"+
                     " <interface [interface ..]>\n"+
                     "  for help use -h";
   
   /**
    * Options may appear in any order, and every argument that is not a recognized option is taken
    * as an interface name. Interfaces are processed in command-line order, and the process always
    * ends through System.exit.
    */
   public static void main(String[] args) throws Exception
   {
      // An empty command line is not an error: the usage is shown and the exit status is 0.
      if ( args == null || args.length == 0 )
      {
         System.out.println(USAGE_MSG);
      
         System.exit(0);
      }
      // Help is recognized only as the first argument; later in the line "-h" would be collected
      // as an interface name.
      if (args[0].equals("-h") 
            ||  args[0].equals("-help")
            ||  args[0].equals("-?"))
      {
         showHlpMsgAndQuit();
      }
      String basepackage=null;
      String path =null;
      String idempArg = null;
      String messageFormat = null;
      String messageFile = null;
      // The delimiter defaults to a newline when -msgdel is absent.
      String messageDelimiter="\n";
      boolean overwrite = false;
      boolean justShowNames = false;
      boolean continueOnFailure = false;
      // Unknown flags such as "-x" also land here and later fail as interfaces that cannot be
      // found.
      ArrayList ifaceStr = new ArrayList();
      int i=0;
      // Options that take a value consume the next argument by incrementing i; if none is left,
      // help is printed and the process exits with status 1.
      for ( ; i < args.length; i++)
      {
         if ( args[i].equals("-p") )
         {
            if ( i + 1 >= args.length ) showHlpMsgAndQuit();
            
            basepackage = args[++i];
         }
         else
         if ( args[i].equals("-d") )
         {
            if ( i + 1 >= args.length ) showHlpMsgAndQuit();
            
            path = args[++i];
         }
         else
         if ( args[i].equals("-msgfmt") )
         {
            if ( i + 1 >= args.length ) showHlpMsgAndQuit();
            
            // replaceEscapes lets a template typed as \n or \t on the command line become a real
            // line break or tab.
            messageFormat = replaceEscapes(args[++i]);
         }
         else
         if ( args[i].equals("-msgdel") )
         {
            if ( i + 1 >= args.length ) showHlpMsgAndQuit();
            
            messageDelimiter = replaceEscapes(args[++i]);
         }       
         else
         if ( args[i].equals("-msgfile") )
         {
            if ( i + 1 >= args.length ) showHlpMsgAndQuit();
            
            messageFile = args[++i];
         }
         else
         if ( args[i].equals("-idemp") )
         {
            if ( i + 1 >= args.length ) showHlpMsgAndQuit();
            
            idempArg = args[++i];
            // Only the exact lowercase strings "true" and "false" are accepted; any other value
            // prints help and exits with status 1.
            if ( "true".equals(idempArg) )
               defaultIdemp = true;
            else if ( "false".equals(idempArg) )
               defaultIdemp=false;
            else
            {
               System.out.println("Unknown value for -id flag: " + idempArg);
               showHlpMsgAndQuit();
            }
         }
         else
         if ( args[i].equals("-svid") )
         {
            if ( i + 1 >= args.length ) showHlpMsgAndQuit();
            
            String tmpArg = args[++i];
            // Same strict true/false parsing as -idemp, but for the static svIDignore flag.
            if ( "true".equals(tmpArg) )
               svIDignore= true;
            else if ( "false".equals(tmpArg) )
               svIDignore= false;
            else
            {
               System.out.println("Unknown value for -svid flag: " + tmpArg);
               showHlpMsgAndQuit();
            }
         }
         else
         if ( args[i].equals("-o") )
         {
            overwrite = true;
         }
         else
         if ( args[i].equals("-i") )
         {
            continueOnFailure = true;
         }
         else
         if ( args[i].equals("-ng") )
         {
            justShowNames=true;
         }
         else
         if ( args[i].equals("-v") )
         {
            verbose=true;
         }
         else
         if ( args[i].equals("-debug") )
         {
            debug=true;
         }
         else
         {
            ifaceStr.add(args[i]);
         }
      }

      // Messages are collected in memory rather than printed at once, so at the end they can go to
      // a file or be printed between banner lines.
      StringWriter sw = new StringWriter();
      PrintWriter msgPW = new PrintWriter(sw);
      
      // A single instance serves all interfaces, so its message template and settings carry over
      // from one interface to the next.
      UamsCommCompiler uamsCC = 
         new UamsCommCompiler(basepackage,
                            path,
                            overwrite,
                            justShowNames,
                            messageFormat,
                            msgPW);

      String[] ifaces = new String[ifaceStr.size()];
      ifaceStr.toArray(ifaces);
      // The delimiter is written only after a successful interface that is not the last. With
      // three successes the buffer holds m1, delimiter, m2, delimiter, m3, and no delimiter
      // follows the final message.
      for ( int n = 0, N = ifaces.length; n < N; n++)
      {
         String iface = ifaces[n];
         boolean status = uamsCC.genCommClasses(iface);
         if ( status )
         {
            System.out.println("Succeeded for " + iface);
            if ( messageFormat != null && n < N -1 )
               msgPW.write(messageDelimiter);
         }
         else
         {
            System.out.println("Failed for " + iface);
         }
         // Without -i the first failure exits with status 1 before any collected messages are
         // written out.
         if ( status == false && continueOnFailure == false )
            System.exit(1);
      }
            
      // Messages are only emitted when -msgfmt was given; -msgdel and -msgfile alone have no
      // effect.
      if ( messageFormat != null )
      {
         msgPW.flush();
         String messages = sw.toString();
         
         if ( messageFile != null )
         {
            // FileWriter truncates an existing message file, so each run replaces its contents.
            PrintWriter pw = new PrintWriter(
                                 new BufferedWriter(
                                     new FileWriter(messageFile)));
            pw.write(messages);
            pw.flush();
            pw.close();
         }
         else
         {
            System.out.println(" ==== Messages ===== ");
            System.out.println(messages);
            System.out.println(" ==== eof Messages ===== ");
         }
      }
      // Status 0 is also returned when -i let some interfaces fail.
      System.exit(0);
   }

   /**
    * Ends the process with status 1, so a caller never continues after this call.
    */
   protected static void showHlpMsgAndQuit()
   {
      System.out.println(HELP_MSG);
      System.out.println("");
      System.out.println(USAGE_MSG);
      System.exit(1);
   }
   
   /**
    * Stores the settings without checking them; a null msgPW routes messages to System.out in
    * genCommClasses.
    */
   public UamsCommCompiler(String basepakage, String path, 
                           boolean overwrite, boolean  justShowNames,
                           String messageFormat, PrintWriter msgPW)
   {
      this.basepakage=basepakage;
      this.path=path;
      this.overwrite=overwrite;
      this.justShowNames=justShowNames;
      this.messageFormat = messageFormat;
      this.msgPW = msgPW;
   }
   
   /**
    * Converts the given service interface into the set&nbsp; 
    * of corresponding request, response, handler and proxy classes.
    * @param ifaceName given java interface class name 
    * @return true if interface gets converted into the set of classes
    * @throws Exception in case of failure in the classes creation
    */
   public boolean genCommClasses(String ifaceName) throws Exception
   {
      // The interface is first looked up on the class path. Only when that fails is its source
      // compiled from path through compileClass, which returns null when the source is missing or
      // does not compile.
      Class iface= null;
      try
      {
         iface = Class.forName(ifaceName);
      }
      catch (ClassNotFoundException e)
      {
         System.out.println("Warning: class " + ifaceName + " not found, trying to compile the source");
         try
         {
            iface = compileClass(ifaceName, path);
         }
         catch (Exception ex)
         {
            System.out.println("compillation failed: " + ex);
            return false;
         }
         if (iface == null)
            return false;
      }
      // Classes are rejected because the generated proxy implements the type and the handler casts
      // services to it.
      if ( iface.isInterface() == false )
      {
         System.out.println("The class must be interface.");
         return false;
      }
      
      // The same prototype array feeds all four generators, so the method constants, the handler
      // switch cases and the proxy calls agree on method indices.
      MethodPrototype[] prototypes = getPrototypes(iface);
      // With -ng nothing is written and the result is true. Otherwise the && chain stops at the
      // first generator that returns false, so later files are not generated.
      boolean genSuccessfull = justShowNames ? justShowNames :
                             createRequest(iface, prototypes) &&
                             createResponse(iface, prototypes) && 
                             createHandler(iface, prototypes) &&
                             createProxy(iface, prototypes);

      // The four paths are computed with mustExist false, so they are valid File objects whether
      // or not the files exist.
      String reqClassname = getRequestClassName(iface);
      File reqSrcFile = getSourceFile(reqClassname, path, false); 
      String respClassName = getResponseClassName(iface);
      File respSrcFile= getSourceFile(respClassName, path, false);
      String proxyClassname = getProxyClassName(iface);
      File proxySrcFile= getSourceFile(proxyClassname, path, false);
      String handlerClassname = getHandlerClassName(iface);
      File handlerSrcFile= getSourceFile(handlerClassname, path, false);
      
      // On failure any file at these four paths is deleted, including one that existed before this
      // call, so no partial set is left behind.
      if (genSuccessfull == false)
      {
         if (reqSrcFile.exists()) reqSrcFile.delete();
         if (respSrcFile.exists()) respSrcFile.delete();
         if ( proxySrcFile.exists()) proxySrcFile.delete();
         if ( handlerSrcFile.exists()) handlerSrcFile.delete();
      }
      else if (genSuccessfull == true )
      {
         if ( verbose || justShowNames )
         {
            String msgPat = justShowNames ?
                                       "source to be created : {0}" : 
                                       "verbose: source created: {0}";
            System.out.println(MessageFormat.format(msgPat, reqSrcFile));
            System.out.println(MessageFormat.format(msgPat, respSrcFile));
            System.out.println(MessageFormat.format(msgPat, proxySrcFile));
            System.out.println(MessageFormat.format(msgPat, handlerSrcFile));
         }
         // Tags become MessageFormat indices, and the rewritten template is stored back in the
         // field; later calls find no tags left and reuse it unchanged.
         if ( messageFormat != null )
         {
            messageFormat = replace(messageFormat, REQUEST_CLASS_FMT_TAG, "{0}");
            messageFormat = replace(messageFormat, REQUEST_SRC_FMT_TAG, "{1}");
            messageFormat = replace(messageFormat, RESPONSE_CLASS_FMT_TAG, "{2}");
            messageFormat = replace(messageFormat, RESPONSE_SRC_FMT_TAG, "{3}");
            messageFormat = replace(messageFormat, PROXY_CLASS_FMT_TAG, "{4}");
            messageFormat = replace(messageFormat, PROXY_SRC_FMT_TAG, "{5}");
            messageFormat = replace(messageFormat, HANDLER_CLASS_FMT_TAG, "{6}");
            messageFormat = replace(messageFormat, HANDLER_SRC_FMT_TAG, "{7}");
            
            // File arguments are formatted through their toString, which is the path. For
            // interface a.Foo without -p, the template "{rq.cl}:{hdl.cl}" yields
            // "FooRequest:ServerFooHandler".
            String message = MessageFormat.format(
                     messageFormat,
                     reqClassname, 
                     reqSrcFile, 
                     respClassName, 
                     respSrcFile,
                     proxyClassname,
                     proxySrcFile,
                     handlerClassname,
                     handlerSrcFile);
            if ( msgPW == null )
               System.out.print(message);
            else
               msgPW.print(message);
         }
      }
      
      return genSuccessfull;
   }
   
    /**
    * Generates the UamsRequest layer class source.
    * @param iface given interface
    * @param protos the interface method prototypes
    * @return true if the source is created
    */
   protected boolean createRequest(Class iface, MethodPrototype[] protos  ) 
                                                         throws Exception
   {
      // The strings below are fragments of the generated request class; the m_serverHandler static
      // they refer to is shared by every instance of that generated class.
      String intAttrPref = "public final static int ";
      String bArrPref = "private static boolean[] " + "isIdempotentMap";
      String bArrDef =  bArrPref + "= {";
      
      String defParams = "static UamsRequestHandler m_serverHandler = null;";
      String defaultCTor = "() {}";
      
      // to create Uams request
      String argCTor = "(Object[] params) { m_params = params; }";
      
      //sets current server request handler for current request 
      String setHandlerMeth=IDENTATION+"public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler handler)\n"
                           +IDENTATION+"{\n"
                           +DIDENTATION+"UamsRequestHandler old = m_serverHandler;\n"
                           +DIDENTATION+"m_serverHandler = handler;\n"
                           +DIDENTATION+"return old;\n"
                           +IDENTATION+"}";
      
      // returns true if requested method is idempotent one
      //isIdempotentMap index is known by particular method
      // constant indes: *_METHOD
      String isIdempMeth = IDENTATION+"public boolean isIdempotent(int methodId)\n"
                           +IDENTATION+"{ return isIdempotentMap[methodId]; }";
      //invokes request handler for current request 
      String invRqHandlerMeth = IDENTATION+"public UamsGenericResponse invokeServerRequestHandler()\n"
                             +IDENTATION+"{ return m_serverHandler.handle(this); }";
         
      // Receives a copy of everything written to the request source, so the text can be split into
      // the fragments that addSerialVerID reassembles.
      CharArrayWriter cW = new CharArrayWriter();
      //file header
      String rqClassName= getRequestClassName(iface);
      PrintWriter out = createSourceWriter(rqClassName, cW);
      //classe imports
      cW.reset();
      out.println("import mellano.uamsimpl.shared.comm.generic.*;");
      out.println("import mellano.uamsimpl.shared.comm.impl.*;");
      out.println("");
      String rqShortClassName = getShortClassName(getRequestClassName(iface));
      out.println("public class " + rqShortClassName + " extends UamsAbstractRequest\n{");
      out.flush();
      // fragm1 ends with the class declaration and its opening brace; the reset makes fragm2 start
      // with the body, so the serialVersionUID field lands right after the brace.
      char[] fragm1 = cW.toCharArray();
      cW.reset();
      
      //constants gen
      for (int n = 0, N = protos.length; n < N; n++)
      {
         out.println(IDENTATION+intAttrPref + " " 
                              + getMethodConstantID(protos[n]) + " = " + n + ";"); 
      }
      
      if ( debug )
         System.out.println("debug: request class " + rqShortClassName + " is created. Method description: ");

      //is idempotent creation
      out.print(IDENTATION+bArrDef);
      // One boolean per prototype, in the same order as the constants. With two methods where only
      // the second is tagged false and the default is true, the result is "{true,false}".
      for (int n = 0, N = protos.length; n < N; n++)
      {
         //method prototype idemp aware : if isIdmp defined per method - use it
         // or the one the compiler was called with
         Boolean isidemp = protos[n].isIdempotent;
         if ( isidemp == null &&  verbose == true )
            System.out.println("verbose: no IDEMP type found for method " + getMethodSignature(protos[n])
                  + ". Default value <" +defaultIdemp + "> applied.");
         // A tag parsed from the source wins; otherwise the -idemp default applies.
         boolean retisidem= isidemp != null? isidemp.booleanValue(): defaultIdemp;
         out.print(retisidem);
         if ( debug )
            System.out.println("debug: request: " + getMethodSignature(protos[n]) + "  IDEMP = " + retisidem);
         // No comma follows the last element, so an interface with no methods yields "{}".
         if (n < N -1 )
            out.print(",");
      }//for 
      out.println("};\n");
      out.println(IDENTATION+defParams);
      out.println("");
      out.println("// Source generation time for run-time checks.Do not delete");
      
      out.println(IDENTATION+timeLable);
      out.println("");
      
      // A no-argument constructor and a constructor taking the parameter array are both generated;
      // the proxy uses the second.
      out.println(IDENTATION+"public " + rqShortClassName + defaultCTor);
      out.println("");
      
      out.println(IDENTATION+"public " + rqShortClassName + argCTor);
      out.println("");
      
      //sets current server request handler for current request 
      out.println(setHandlerMeth);
      out.println("");
      
      // returns true if requested method is idempotent one
      //isIdempotentMap index is known by particular method
      // constant indes: *_METHOD
      out.println(isIdempMeth);
      out.println("");
      
      //invokes request handler for current request 
      out.println(invRqHandlerMeth);
      out.println("}");
      out.flush();
      char[] fragm2 = cW.toCharArray();
      // Closing the PrintWriter also closes the file and the CharArrayWriter through BCCedWriter.
      // fragm2 was already taken, and closing a CharArrayWriter has no effect on its contents.
      out.close();
                  
      // addSerialVerID compiles the file just written and rewrites it with the computed UID. A
      // failure there is tolerated only when svIDignore is false.
      return addSerialVerID(rqClassName, fragm1, fragm2) || svIDignore == false;
   }

   /**
    * Generates the UamsResponse layer class source.
    * @param iface given interface
    * @param protos the interface method prototypes
    * @return true if the source is created
    */
   protected boolean createResponse(Class iface, MethodPrototype[] protos) 
                                            throws Exception
   {
      // Uses the same two-fragment scheme as createRequest. The generated class depends only on
      // the interface name, because every method shares one response type that wraps an Object.
      String defaultCTor = "(){}";
      String argCTor = "(Object obj){ m_obj = obj; }";
      
      String respClassName = getResponseClassName(iface);
      CharArrayWriter cW = new CharArrayWriter();
      PrintWriter out = createSourceWriter(respClassName, cW);
         //class imports
      cW.reset();
      out.println("import mellano.uamsimpl.shared.comm.generic.*;");
      out.println("import mellano.uamsimpl.shared.comm.impl.*;");
      out.println("");
      String respShortClassName = getShortClassName(getResponseClassName(iface));
      out.println("public class " + respShortClassName + " extends UamsAbstractAppResponse\n{");
      out.flush();
      char[] fragm1 = cW.toCharArray();
      cW.reset();
      
      out.println("");
      out.println("// Source generation time for run-time checks.Do not delete");
      out.println(IDENTATION+timeLable);
      out.println("");
      out.println(IDENTATION+"public " + respShortClassName + defaultCTor);
      out.println("");
      out.println(IDENTATION+"public " + respShortClassName + argCTor);
      out.println("}");
      out.flush();
      char[] fragm2 = cW.toCharArray();
      out.close();
      
      return addSerialVerID(respClassName, fragm1, fragm2) || svIDignore == false;
   }
   
   /**
    * Generates the UamsProxy layer class source.
    * @param iface given interface
    * @param protos the interface method prototypes
    * @return true if the source is created
    */
   protected boolean createProxy(Class iface, MethodPrototype[] protos)
                                             throws Exception
   {
      // Short names are used inside the proxy body, because the request and response classes are
      // imported by their full names below.
      String proxyShortClass = getShortClassName(getProxyClassName(iface));
      String rqShortClassName = getShortClassName(getRequestClassName(iface));
      String respShortClassName = getShortClassName(getResponseClassName(iface));
      
      String csr = "\n";
      // Suffix for the inner class that implements the interface; for interface Foo it is named
      // FooProxyModule_serviceImpl.
      String implPrefixName="_serviceImpl";
      
      String imports = "import mellano.uams.*;" + csr
                     + "import mellano.uams.module.*;" + csr
                     + "import mellano.uamsimpl.client.comm.generic.*;" + csr
                     +  "import mellano.uamsimpl.shared.comm.generic.*;" + csr
                     +  "import mellano.uamsimpl.shared.utils.debug.DebugLog;" + csr;

      //vars, impl field
      String vars = IDENTATION+"public static final String PN_INVOKER=\"invoker.class\";"+csr
                    +IDENTATION+"public static final String PN_SERVICE_NAME=\"servicename\";"+csr
                    +IDENTATION+"protected UamsRemoteTarget m_target = null;"+csr
                    +IDENTATION+"protected UamsRemoteServiceInvoker remoteInvoker = null;"+csr
                    +IDENTATION+"protected String serviceName = null;"+csr
                    +IDENTATION+"protected UamsService service = null;"+csr;

      //creates impl method
      String implMeth = IDENTATION+"protected UamsService createService()"+csr
                         +IDENTATION+"{ return new "+proxyShortClass + implPrefixName + "(); }";
      
      //init()
      String par = IDENTATION+"public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException "+ csr
                  +IDENTATION + "{"+csr
                  +DIDENTATION+"service = this.createService();"+csr
                  +DIDENTATION+"String invokerName = props.getString(PN_INVOKER,null);"+csr
                  +DIDENTATION+"if (invokerName==null)"+csr
                  +TIDENTATION+"throw new UamsConfigurationException(\"not configured: \" + PN_INVOKER);"+csr
                  +DIDENTATION + "remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invokerName);"+csr
                  +DIDENTATION+"if ( remoteInvoker == null )"+csr
                  +TIDENTATION+"throw new UamsOperationException(\"invoker not found: \" + invokerName);"+csr
                  +DIDENTATION+"serviceName = props.getString(PN_SERVICE_NAME,null);"+csr
                  +DIDENTATION+"if ( serviceName == null ) "+csr
                  +TIDENTATION+"throw new UamsConfigurationException(\"not configured: \" + PN_SERVICE_NAME);"+csr     
                  +IDENTATION+"}";
      
      //activate()          
      String activateMeth =IDENTATION+"public void activate() throws UamsOperationException "+csr
                          +IDENTATION+"{"+csr
                          +DIDENTATION + "super.activate();"+csr
                          +DIDENTATION+"try{"+csr
                          +TIDENTATION+"m_target = remoteInvoker.getRemoteTarget(serviceName);"+csr
                          +DIDENTATION+"}catch (UamsConfigurationException e){"+csr
                          +TIDENTATION+"throw e;}"+csr     
                          +IDENTATION+"}";
      //introduce()
      String introduceMethod = IDENTATION+"public UamsModuleDescriptor introduce() {return null;}";
      
      //terminate
      String terminateMethod =IDENTATION+"public void terminate()"+csr
                              +IDENTATION+"{ service = null; remoteInvoker = null; }";
      //getService()
      String getServiceMeth= IDENTATION+"public UamsService getService() { return service; }";
      
      //handleRequest()
      String handleRequestMeth =  DIDENTATION + "/**" + csr
                                + DIDENTATION +" *  General invocation method" + csr
                                + DIDENTATION +" **/" + csr
                                + DIDENTATION+"protected Object handleRequest("+rqShortClassName+" request) throws UamsException"+csr
                                + DIDENTATION+"{"+csr
                                + TIDENTATION+"UamsGenericResponse res = remoteInvoker.invoke(request,m_target);"+csr
                                + TIDENTATION+"if (res instanceof UamsErrorResponse) {"+csr
                                + FIDENTATION+"if(UamsVersion.DEBUG_MODE)"+csr
                                + PIDENTATION+"DebugLog.log(\"N/A\", this, \"handleRequest()\","+csr
                                + PIDENTATION+TIDENTATION+" \" UAMS FAILURE: \" + ((UamsErrorResponse)res).getMessage());"+csr
                                + FIDENTATION+"throw new UamsOperationException("+csr
                                + PIDENTATION+"UamsOperationException.COMMUNICATION_ERROR,"+csr
                                + PIDENTATION+"((UamsErrorResponse)res).getMessage());"+csr
                                + TIDENTATION+"}"+csr
                                + TIDENTATION+respShortClassName+" response = ("+respShortClassName+")res;"+csr
                                + TIDENTATION+"if (response.UAMS_FAILURE) {"+csr
                                +FIDENTATION+"Object exc = response.getResponse();"+csr
                                +FIDENTATION+"if ( exc instanceof UamsException )"+csr
                                +PIDENTATION+"throw (UamsException)exc;"+csr
                                +FIDENTATION+"throw new UamsOperationException("+csr
                                +PIDENTATION+"UamsOperationException.COMMUNICATION_ERROR,"+csr
                                +PIDENTATION+"exc.toString());"+csr
                                + TIDENTATION+"}"+csr
                                + TIDENTATION+"return response.getResponse();"+csr
                                + DIDENTATION+"}";
                                
      // Proxy and handler sources are written in one pass with no copy, because they get no
      // serialVersionUID.
      PrintWriter out = createSourceWriter(getProxyClassName(iface));
      out.println(imports);
      out.println("import "+getRequestClassName(iface)+';');
      out.println("import "+getResponseClassName(iface)+';');
      out.println("");     
      out.println("public class " + proxyShortClass + " extends UamsAbstractModule\n{");
      out.println("");
      out.println("// Source generation time for run-time checks.Do not delete");
      out.println("");
      out.println(IDENTATION+timeLable);      
      out.println("");
      out.println(vars);
      out.println(implMeth);
      out.println("");
      out.println(par);
      out.println("");
      out.println(activateMeth);
      out.println("");
      out.println(introduceMethod);
      out.println("");
      out.println(terminateMethod);
      out.println("");
      out.println(getServiceMeth);
      out.println("");
      
      //impl class
      out.println(IDENTATION+"protected class " + proxyShortClass + implPrefixName + csr
                  +TIDENTATION+"implements "+iface.getName()+", UamsService"+csr
                  +IDENTATION+"{");
      
     out.println(handleRequestMeth);
     out.println("");
      // one delegating method per interface method
      for (int i = 0, N = protos.length; i < N; i++)
      {
         MethodPrototype curProt = protos[i];
         // ABSTRACT was cleared in getPrototype, so an interface method's "public abstract"
         // becomes "public" on the concrete method.
         out.print(DIDENTATION+Modifier.toString(curProt.modifiers));
         out.print(" ");
         // Types from java.lang are written by their short name, and all others fully qualified.
         // getPackageName of "java.lang.String[]" is "java.lang", so it becomes "String[]";
         // primitives have no package and stay as written.
         if ( "java.lang".equals(getPackageName(curProt.retValue.classname)))
            out.print(getShortClassName(curProt.retValue.classname));
         else
            out.print(curProt.retValue.classname);
         
         out.print(" ");
         
         out.print(curProt.methodname);
         out.print("(");
         int retMaxArg = curProt.methodArgs == null? 0 : curProt.methodArgs.length;
         for (int j = 0; j < retMaxArg; j++)
         {
            if ( "java.lang".equals(getPackageName(curProt.methodArgs[j].classname)))
               out.print(getShortClassName(curProt.methodArgs[j].classname));
            else
               out.print(curProt.methodArgs[j].classname);
            out.print(" ");
            // Parameters are named arg_1, arg_2 and so on, because reflection provides types only.
            out.print("arg_" + (j + 1));
            if ( j < retMaxArg -1)
               out.print(", ");
         }
         out.print(")");
         
         // Declared exceptions are repeated by full name, one per line, so the inner class still
         // satisfies the interface.
         if ( curProt.exceptions != null && curProt.exceptions.length != 0 )
         {
            out.println(" throws");
            for (int k = 0; k < curProt.exceptions.length; k++)
            {
               out.print(TIDENTATION+curProt.exceptions[k]);
               if ( k < curProt.exceptions.length - 1 )
                  out.print(",");
               out.println("");
            }
         }
         out.println(DIDENTATION+"{");
         // Arguments travel as an Object array. A primitive is boxed, so an int first argument
         // gives "params[0] = new Integer(arg_1);".
         out.println(TIDENTATION + "Object[] params = new Object[" + retMaxArg + "];");
         for (int j = 0; j < retMaxArg; j++)
         {
            String argName = curProt.methodArgs[j].isprimitive?
                                   "new " + curProt.methodArgs[j].wrapperclass + "("
                                          + "arg_" + (j + 1) + ");"
                                   : "arg_" + (j + 1) + ";";
                                    
            out.println(TIDENTATION + "params[" + j + "] = " + argName);
         }
         out.println(TIDENTATION + rqShortClassName + " req = new " + rqShortClassName + "(params);");
         // The method constant tells the server-side handler's switch which service method to
         // call.
         out.println(TIDENTATION + "req.setMethodId(" 
                               + rqShortClassName + "." + getMethodConstantID(curProt)
                               + ");");
         // Builds the expression for the returned value. For an int return it is
         // "((Integer)handleRequest(req)).intValue()"; an Object return needs no cast, and other
         // types get a cast to their full name.
         String retvalStr = "";
         if ( curProt.retValue.isvoid == true )
         {
            retvalStr = "";
         }
         else if ( curProt.retValue.isprimitive == true )
         {
            retvalStr = "((" + curProt.retValue.wrapperclass + ")"
                               +"handleRequest(req))."
                               + curProt.retValue.wrapperGetterMethod + "()";
         }
         else if ( "java.lang.Object".equals(curProt.retValue.classname) )
         {
            retvalStr = "handleRequest(req)";
         }
         else
         {
            retvalStr = "(" 
                        + curProt.retValue.classname 
                        + ")handleRequest(req)";
         }
         // The try and the generated catches make every proxy method rethrow its declared
         // exceptions unchanged. Anything else is wrapped in RuntimeException. The declared
         // exceptions are tested inside catch(Exception), because a separate catch for each would
         // not compile when it repeats Exception or names a checked exception the call cannot throw.
         out.println(TIDENTATION + "try{");
            // The unbraced if controls only the next line. A void method therefore gets the call
            // as a statement followed by "return ;" from the empty retvalStr, while any other
            // method gets only "return <expr>;".
            if(curProt.retValue.isvoid == true)
            out.println(FIDENTATION + "handleRequest(req);");
            out.println(FIDENTATION + "return " + retvalStr + ";");
         out.println(TIDENTATION + "}");
         out.println(TIDENTATION + "catch (Exception genEx){"); 
         out.println(FIDENTATION + "Throwable exc = genEx;");
         if ( curProt.exceptions != null && curProt.exceptions.length != 0 )
         {
            
            for (int k = 0; k < curProt.exceptions.length; k++)
            {
               // Declared exceptions are checked in their declared order; the first instanceof
               // match is rethrown.
               out.println(FIDENTATION + "if (exc instanceof " + curProt.exceptions[k] + ")");
               out.println(PIDENTATION + "throw (" + curProt.exceptions[k] + ")exc;");
            } 
         }
         // Any exception that matches no declared type is rethrown as an unchecked
         // RuntimeException carrying only its toString text.
         out.println(FIDENTATION + "throw new RuntimeException(genEx.toString());"); 
         out.println(TIDENTATION + "}");

         out.println(DIDENTATION+"}");
         out.println("");
         out.println("");
      }
      
          // The first brace closes the inner implementation class, and the second closes the proxy
          // module class.
          out.println(IDENTATION+"}");
      out.println("}");
      out.flush();
      out.close();
      return true;
   }
   
   
   /**
    * Generates the UamsHandler layer class source.
    * @param iface given interface
    * @param protos the interface method prototypes
    * @return true if the source is created
    */
   protected boolean createHandler(Class iface, MethodPrototype[] protos) 
                              throws Exception
   {
      String csr = "\n";

      String imports = "import mellano.uams.*;"+csr
                     +"import mellano.uamsimpl.shared.comm.generic.*;"+csr
                     +"import mellano.uamsimpl.shared.utils.debug.DebugLog;"+csr;
      // Written in one pass with no copy, like the proxy.
      PrintWriter out=createSourceWriter(getHandlerClassName(iface));

      out.println(imports);
      out.println("import "+getRequestClassName(iface)+';');
      out.println("import "+getResponseClassName(iface)+';');
      out.println("");
      String handlerShortClass= getShortClassName(getHandlerClassName(iface));
      String rqShortClass = getShortClassName(getRequestClassName(iface));
      String respShortClass= getShortClassName(getResponseClassName (iface));
      
      // The generated handler is the object that a request class's setServerRequestHandler is
      // given; invokeServerRequestHandler then calls its handle.
      out.println("public class " + handlerShortClass + " implements UamsRequestHandler\n{");
      out.println("");
      out.println("// Source generation time for run-time checks. Do not delete");
      out.println(IDENTATION+timeLable);
      out.println("");
      out.println(IDENTATION + "public UamsGenericResponse handle(UamsGenericRequest req)\n" + IDENTATION + "{");
           // The generated handle uses the service index when it is zero or more, and otherwise
           // looks the service up by name through UamsSystem.getService.
           out.println(DIDENTATION + rqShortClass + " request = (" + rqShortClass + ")req;");
           out.println(DIDENTATION + "int serviceIndex = request.getServiceIndex();");
           out.println(DIDENTATION + iface.getName() + "  service = null;");
           out.println(DIDENTATION + "try {");
             out.println(TIDENTATION + "if (serviceIndex>=0){");
               out.println(TIDENTATION + " service = (" + iface.getName() + ")");
               out.println(FIDENTATION + DIDENTATION + "UamsSystem.getService(null, serviceIndex);");
             out.println(TIDENTATION + "}");
             out.println(TIDENTATION + "else {");
               out.println(TIDENTATION + " service = (" + iface.getName() + ")");
               out.println(FIDENTATION + DIDENTATION + "UamsSystem.getService(null, request.getServiceName());");
             out.println(TIDENTATION + "}");
           out.println(DIDENTATION + "}");
           // A failed lookup is returned as an error response instead of being thrown, which the
           // proxy's handleRequest turns into a COMMUNICATION_ERROR.
           out.println(DIDENTATION + "catch (Exception e) {");
             out.println(TIDENTATION + "if(UamsVersion.DEBUG_MODE)");
             out.println(FIDENTATION + "DebugLog.log(\"N/A\", this, \"handleRequest()\",");
             out.println(PIDENTATION + " \" UAMS FAILURE: service ID not found: \" + serviceIndex " 
                                                                            +"+\" \"+request.getServiceName());");
             out.println(TIDENTATION + "return new UamsErrorResponse(e.toString());");
           out.println(DIDENTATION + "}");
           out.println(DIDENTATION + "int methodId = request.getMethodId();");
           out.println(DIDENTATION + "Object[] params = request.getParams();");
           // The switch cases use the request class's method constants, so they match the ids the
           // proxy sets, provided both come from the same generation run.
           out.println(DIDENTATION + "switch (methodId){");
             for (int i = 0, N = protos.length; i < N; i++) {
                MethodPrototype curProt = protos[i];
                out.println(TIDENTATION + "case " + rqShortClass + "." + getMethodConstantID(curProt) + ": { ");          
                  out.println(FIDENTATION + "try{");
                     out.print(PIDENTATION);
                     // For non-void methods the result is stored in a local typed with the return
                     // class name; array types already carry their brackets, as in
                     // "java.lang.String[] retval".
                     if (curProt.retValue.isvoid == false) {
                        out.print(curProt.retValue.classname + " retval = ");
                     }
                     out.print("service." + curProt.methodname + "(");
                     int N2 = curProt.methodArgs == null ? 0 : curProt.methodArgs.length;
                     for (int j = 0; j < N2; j++) {
                        // Unpacks each argument from the Object array. A long at index 1 becomes
                        // "((Long)params[1]).longValue()", an Object passes as-is, and any other
                        // type is cast to its full name.
                        String valArg =
                           curProt.methodArgs[j].isprimitive ?
                              "((" + curProt.methodArgs[j].wrapperclass + ")"
                                    + "params[" + j + "])."
                                    + curProt.methodArgs[j].wrapperGetterMethod + "()"
                              : "java.lang.Object".equals(curProt.methodArgs[j].classname) ?
                                    "params[" + j + "]" :
                                    "(" + curProt.methodArgs[j].classname + ")" 
                                    + "params[" + j + "]";
                        out.print(valArg);
                        if (j < N2 - 1) {
                           out.print(",");
                        }
                     }
                     out.println(");");
                     out.print(PIDENTATION + respShortClass + " response = new " + respShortClass + "(");
                     // Void methods use the response's no-argument constructor; primitive results
                     // are boxed before being wrapped.
                     String primSupport = (curProt.retValue.isvoid == true ? "" :
                     (curProt.retValue.isprimitive == true ? 
                                                             "new " + curProt.retValue.wrapperclass + "(retval)"
                                                           : "retval"));
                     out.println(primSupport + ");");
                     out.println(PIDENTATION + "return response;");
                  out.println(FIDENTATION + "}");
                  // The generated catch takes every Throwable. A UamsException is kept, and
                  // anything else becomes an operation exception with the UNKNOWN_ERROR code; it
                  // is returned inside a response marked with setUamsFailure, which the proxy
                  // turns back into a throw.
                  out.println(FIDENTATION + "catch (Throwable tx ){");
                     out.println(PIDENTATION + "UamsException uex = ( tx instanceof UamsException ) ?");
                     out.println(PIDENTATION + PIDENTATION + "(UamsException)tx :");
                     out.println(PIDENTATION + PIDENTATION + "new UamsOperationException(");
                     out.println(PIDENTATION + PIDENTATION + PIDENTATION + "UamsOperationException.UNKNOWN_ERROR,");
                     out.println(PIDENTATION + PIDENTATION + PIDENTATION + "UamsException.getNestedMessage(tx));");
                     out.println(PIDENTATION + respShortClass + " failResp = "
                                                             + "new " + respShortClass + "(uex);");
                     out.println(PIDENTATION + "failResp.setUamsFailure();");
                     out.println(PIDENTATION + "return failResp;");
                  out.println(FIDENTATION + "}");
                out.println(TIDENTATION + "}");
            } // for
            
            // An id with no matching case is logged in debug mode and null is returned as the
            // response.
            out.println(TIDENTATION + "default:");
            out.println(FIDENTATION + "if(UamsVersion.DEBUG_MODE)");
            out.println(PIDENTATION + "DebugLog.log(\"N/A\", this, \"handleRequest()\",");
            out.println(PIDENTATION + TIDENTATION 
                            + "\"unknown method request: \" + methodId);");
            
            out.println(FIDENTATION+"return null;");
         out.println(DIDENTATION + "}");
      out.println(IDENTATION + "}");
      out.println("}");
      out.flush();
      out.close();
      return true;
   }
   
   /**
    * Written by createSourceWriter after the package line. Each generated file therefore carries
    * the generator's class name and the time the file itself was written.
    */
   protected void addSourceHeader(PrintWriter out) throws IOException
   {
 
       Calendar cal = Calendar.getInstance();
       int currYear = cal.get(Calendar.YEAR);
      out.println("/**");
      out.println("*");
      out.println("*");
      out.println("*");
      out.println("*  NOTE: this is a generated source, so it shoudn't");
      out.println("*        be edited manually without special reasons.");
      out.println("*  Source generator: " + this.getClass().getName());
      out.println("*  Generated at: " + new java.util.Date(System.currentTimeMillis()));
      out.println("*");
      out.println("**/");
      out.println("");
      out.println("");
      out.println("");
   }

   
   /**
    * Maps a primitive keyword to the simple name of its wrapper, for the boxing code written into
    * generated sources; void maps to "Void".
    */
   static Map primTOwrapper = new HashMap();
   static Map wrapperTOprim= null;
   /**
    * Maps a wrapper name to its unboxing method; "Void" has no entry, so a void DataEntry gets a
    * null getter.
    */
   static Map unwrapMethod = null;
   static
   {
      primTOwrapper.put("byte", "Byte");
      primTOwrapper.put("short", "Short");
      primTOwrapper.put("char", "Character");
      primTOwrapper.put("int", "Integer");
      primTOwrapper.put("long", "Long");
      primTOwrapper.put("float", "Float");
      primTOwrapper.put("double", "Double");
      primTOwrapper.put("boolean", "Boolean");
      primTOwrapper.put("void", "Void");
            
      wrapperTOprim = new HashMap();
      wrapperTOprim.put("Byte", "byte");
      wrapperTOprim.put("Short", "short");
      wrapperTOprim.put("Character", "char");
      wrapperTOprim.put("Integer", "int");
      wrapperTOprim.put("Long", "long");
      wrapperTOprim.put("Float", "float");
      wrapperTOprim.put("Double", "double");
      wrapperTOprim.put("Boolean", "boolean");
      wrapperTOprim.put("Void", "void");
      
      unwrapMethod = new HashMap();
      unwrapMethod.put("Byte", "byteValue");
      unwrapMethod.put("Short", "shortValue");
      unwrapMethod.put("Character", "charValue");
      unwrapMethod.put("Integer", "intValue");
      unwrapMethod.put("Long", "longValue");
      unwrapMethod.put("Float", "floatValue");
      unwrapMethod.put("Double", "doubleValue");
      unwrapMethod.put("Boolean", "booleanValue");
   }   
   /**
    * Cache for getJavacClass, filled at most once per class loader.
    */
   protected static Class javacClass=null;

   
   /**
    * Describes one return or parameter type. For arrays, classname is the element class name
    * followed by one "[]" per dimension, a form that can be pasted into source.
    */
   class DataEntry
   {
      boolean isprimitive = false;
      boolean isvoid = false;
      String classname = null;
      String wrapperclass = null;
      String wrapperGetterMethod = null;
   }//data entry
   
   /**
    * One interface method. isIdempotent is null when the source had no valid tag, and exceptions
    * is null when the method declares none.
    */
   class MethodPrototype
   {
      int modifiers= -1;
      Boolean isIdempotent= null;
      DataEntry retValue = null;
      String methodname = null;
      DataEntry[] methodArgs = null;
      String[] exceptions  = null;
      
   }//method proto
   
   /**
    *  Examines the interace source in order to grap the
    *  idempotence type indormation per interface method
    *  if present.
    *  @throws exception in case of any io or parsing actions
    *         failures.
    */
   protected void checkIdemp(Class iface, MethodPrototype[] prototypes)
                                                   throws Exception
   {
      // The two-argument getSourceFile returns null when the file is absent, and then every
      // prototype keeps its current tag value.
      File srcFile= getSourceFile(iface.getName(), path);
      if ( srcFile == null || srcFile.exists() == false)
         return;//no source - no idemp tags :)
      
      
      BufferedReader srcReader = new BufferedReader(new FileReader(srcFile) );
      StreamTokenizer tokenizer = 
                        new StreamTokenizer(srcReader);
      
      tokenizer.eolIsSignificant(false);
      tokenizer.slashSlashComments(true);
      tokenizer.wordChars('@','@');
      tokenizer.wordChars('*','*');
      tokenizer.wordChars('/','/');
      
      tokenizer.ordinaryChar('(');
      tokenizer.ordinaryChar(')');
      
      tokenizer.whitespaceChars(',', ',');
      
      // Keys use the same "name(ArgShort,...):RetShort" format that getMethodSignature produces
      // for prototypes.
      Map sigIdempMap = new HashMap(prototypes.length ); 
      try
      {
      
      while ( tokenizer.ttype != StreamTokenizer.TT_EOF )
      {
         tokenizer.slashStarComments(false);
         //searching for commment start tag
         while( ( tokenizer.nextToken() != StreamTokenizer.TT_EOF ) 
                  && ( tokenizer.sval == null || ! tokenizer.sval.startsWith("/**") ) );
         if( tokenizer.ttype==StreamTokenizer.TT_EOF )
            continue;
         //searching for IDEPM_TAG or comment end tag in order
         //to not exceed the current method comment end
         while ( tokenizer.nextToken() != StreamTokenizer.TT_EOF   
                     && ( tokenizer.sval == null 
                         || 
                         ! (tokenizer.sval.equals(IDEMP_TAG) ||
                            tokenizer.sval.endsWith("*/"))) );
         if (tokenizer.ttype == StreamTokenizer.TT_EOF
               || tokenizer.sval != null && tokenizer.sval.endsWith("*/") )
            continue;
         //IDEMP_TAG has been found so there must be a classification token
         tokenizer.nextToken();
         if ( tokenizer.ttype == StreamTokenizer.TT_EOF )
            continue;
         String classification= tokenizer.sval;
         Boolean isIdemp= null;
         if ( Boolean.TRUE.toString().equalsIgnoreCase(classification) )
            isIdemp=Boolean.TRUE;
         else if ( Boolean.FALSE.toString().equalsIgnoreCase(classification) )
            isIdemp=Boolean.FALSE;
         
         //comment must end before method sgnature end.
         while ( tokenizer.nextToken() != StreamTokenizer.TT_EOF   
                      && ( tokenizer.sval == null 
                         || ! tokenizer.sval.endsWith("*/")) 
                      && tokenizer.ttype != StreamTokenizer.TT_EOF);
         //now expecting the prototype
         tokenizer.slashStarComments(true);
         tokenizer.nextToken();
         if( tokenizer.ttype == StreamTokenizer.TT_EOF )
            break;
         
         if ( "public".equals(tokenizer.sval) )
         {
            tokenizer.nextToken();
            if( tokenizer.ttype == StreamTokenizer.TT_EOF )
               break;
         }
         String retType = tokenizer.sval;
         
         //hope nothing strange here as [] or another
         tokenizer.nextToken();
         if ( tokenizer.ttype == StreamTokenizer.TT_EOF )
            break;
         String methodName = tokenizer.sval;
         
         tokenizer.nextToken();
         if (tokenizer.ttype== StreamTokenizer.TT_EOF )
            break;
         List argList = new ArrayList();
         
         // Each pass reads a type word, then skips the parameter name, until ")" ends the list.
         while ( tokenizer.nextToken() != StreamTokenizer.TT_EOF 
                 && ')' != tokenizer.ttype )
         {
            String argType = tokenizer.sval;
            argList.add(getShortClassName(argType));
            
            //skip the argument name
            tokenizer.nextToken();
         }
         
         String methodSig = getMethodSignature(
                                methodName, 
                                retType, 
                                argList);
         // A tag with an unrecognized value is reported and not recorded, so that method falls
         // back to defaultIdemp.
         if (isIdemp == null )
         {
            System.out.println("Warning: unexpected Idemp value=" + classification 
                               + "  found for method " 
                               + methodSig + " The default value assigned.");
            continue;// use the default idemp
         }
         sigIdempMap.put(methodSig, isIdemp);
      }
      }
      finally
      {
         // The reader is closed even when tokenizing throws; getPrototypes catches that exception
         // and only warns.
         srcReader.close();
      }

      if (debug)
         System.out.println("debug: class " + getShortClassName(iface.getName()) + " source analyze ");
      // Every prototype is overwritten, so one whose signature was not found in this source gets
      // null even if it had a value before.
      for (int i = 0; i < prototypes.length; i++)
      {
         String sig = getMethodSignature(prototypes[i]);
         Boolean isIdemp = (Boolean)sigIdempMap.get(sig);
         prototypes[i].isIdempotent = isIdemp;
         if (debug)
            System.out.println("debug: Method "+ getShortClassName(iface.getName())+"."+sig+" found to be IDEMP type def: " + isIdemp);
      }
      
      if (debug)
         System.out.println("debug: source end reached : class " + getShortClassName(iface.getName()));
   }//checkIdemp()

   
   /**
    * Builds the key used both for idempotence lookup and for deduplication in getPrototypes.
    * put(java.lang.String, int) returning void gives "put(String,int):void", and
    * "java.lang.String[]" shortens to "String[]".
    */
   protected String getMethodSignature(MethodPrototype proto)
   {
      StringBuffer sb = new StringBuffer(proto.methodname);
      sb.append('(');
      for (int j = 0; j < proto.methodArgs.length; j++)
      {
         sb.append(getShortClassName(proto.methodArgs[j].classname));
         if (j < proto.methodArgs.length - 1)
            sb.append(',');
      }
      sb.append("):").append(getShortClassName(proto.retValue.classname));
      return sb.toString();
   }//getSignature()
   
   /**
    * Same format as the prototype version, built from reflection names shortened after the last
    * dot.
    */
   protected String getMethodSignature(Method m)
   {
      Class[] params= m.getParameterTypes();
      StringBuffer sb = new StringBuffer(m.getName());
      sb.append('(');
      int max = params == null ? 0: params.length;
      for (int j = 0; j < max; j++)
      {
         sb.append(getShortClassName(params[j].getName()));
         if (j < max- 1)
            sb.append(',');
      }
      sb.append("):").append(getShortClassName(m.getReturnType().getName()));
      return sb.toString();
   }//getSignature()
   
   /**
    * Generates uniquue method signature
    */
   protected String getMethodSignature(String name, String retType, List methodArgs )
   {
      String result = null;
      StringBuffer sb = new StringBuffer(name).append('(');
      for (int j = 0, N = methodArgs.size(); j < N; j++)
      {
         sb.append(methodArgs.get(j));
         if ( j != N-1)
            sb.append(',');
      }
      sb.append("):").append(getShortClassName(retType));
      return sb.toString();
   }//getSignature()
   
   /**
    * Collects every method of the interface and its super-interfaces into one prototype per
    * signature. Super-interfaces are processed first, recursively; a later prototype replaces an
    * earlier one only when it carries a tag, so a tag found in any declaring source survives the
    * merge.
    */
   protected MethodPrototype[] getPrototypes(Class iface)
   {
      // prototypes of the super interfaces first
      Map sigToProto = new HashMap();
      Class[] extendIfaces= iface.getInterfaces();
      
      for (int k = 0, N = extendIfaces == null ? 0 : extendIfaces.length; k < N;k++)
      {
         MethodPrototype[] protos = getPrototypes(extendIfaces[k]);
         for (int i = 0, L = protos == null? 0 : protos.length; i < L; i++)
         {
            String sig = getMethodSignature(protos[i]);
            if (sigToProto.containsKey(sig) == false 
                || protos[i].isIdempotent != null)
            {
               MethodPrototype prototype = protos[i];
               sigToProto.put(sig, prototype);
            }
         }
      }
      
      // getMethods also returns inherited methods. Their tags are not in this interface's source,
      // so checkIdemp gives them null, and the merge below then keeps the tagged prototype from
      // the super-interface.
      Method[] mt = iface.getMethods();
      MethodPrototype[] thisMethods = new MethodPrototype[
                                                 mt== null? 0 : mt.length];
      // Counts the public prototypes placed at the front of thisMethods; only that many entries
      // are merged below.
      int nonPublicMethods= 0;
      for (int j= 0, M = mt == null ? 0: mt.length; j < M; j++)
      {
         if (Modifier.isPublic(mt[j].getModifiers()) )
            thisMethods[nonPublicMethods++] = getPrototype(mt[j]);
      }
      
      // Tag reading is best effort: on any failure the tags stay null, and defaultIdemp applies
      // later.
      try
      {
         checkIdemp(iface, thisMethods);
      }
      catch(Exception e)
      {
         System.out.println("Warning: failed on idemp check for class " + iface.getName() + " : ");
         System.out.println(" " + e);
         e.printStackTrace();
      }

      for (int j= 0, M = nonPublicMethods; j < M; j++)
      {
         String sig = getMethodSignature(thisMethods[j]);
         if (sigToProto.containsKey(sig) == false
             || thisMethods[j].isIdempotent != null)
         {
            sigToProto.put(sig, thisMethods[j]);
         }
      }
      // The array order is the map's iteration order, not declaration order, and this order fixes
      // the *_METHOD constant values and isIdempotentMap positions for one generation run.
      MethodPrototype[] protos = new MethodPrototype[sigToProto.size()]; 
      sigToProto.values().toArray(protos);
      return protos;
   }

   protected MethodPrototype getPrototype(Method m)
   {
      MethodPrototype result = new MethodPrototype();
      result.methodname = m.getName();
      // ABSTRACT is cleared so that Modifier.toString in createProxy yields modifiers usable on a
      // concrete method.
      result.modifiers =  m.getModifiers() 
                         & ~Modifier.ABSTRACT;
      
      Class[] exceptions = m.getExceptionTypes();
      if ( exceptions != null && exceptions.length > 0)
      {
         String[] exstr = new String[exceptions.length];
         for (int l=0; l < exceptions.length; l++)
         {
            // Full binary names are kept, so the proxy's throws clause and instanceof tests use
            // fully qualified types.
            exstr[l] = exceptions[l].getName();
         }
         result.exceptions = exstr;
      }
      
      result.retValue = getDataEntry(m.getReturnType());
      
      //iterating over arguments
      Class[] args = m.getParameterTypes();
      ArrayList argList = new ArrayList();
      for (int j = 0, N = args == null ? 0 : args.length; j < N; j++)
      {
         DataEntry curArg = getDataEntry(args[j]); 
         argList.add(curArg);
      }
      // Copies the list into a typed array, so methodArgs is never null; a method without
      // parameters gets an empty array.
      Object[] oa = argList.toArray();
      DataEntry[] methArgs = new DataEntry[oa.length];
      System.arraycopy(oa, 0, methArgs, 0, oa.length);
      
      result.methodArgs = methArgs;
      return result;
   }//getPrototype()
   
   /**
    * Returns the text after the last dot, or the whole string when there is no dot; "a.b.C" gives
    * "C", and "int[]" stays "int[]".
    */
   protected String getShortClassName(String className)
   {
      int lastpos = className.lastIndexOf('.');
      return className.substring(lastpos + 1, className.length());
   }

   /**
    * Returns "" for a name with no dot, which createSourceWriter treats as "no package line".
    */
   protected String getPackageName(String className)
   {
      int lastpos = className.lastIndexOf('.');
      return lastpos == -1  ? "" : className.substring(0, lastpos);
   }

   
   
   /**
    * Turns a reflected type into a DataEntry. void is reported as both primitive and void, with
    * wrapper "Void" and a null getter.
    */
   protected DataEntry getDataEntry(Class retType)
   {
      DataEntry result = new DataEntry();
      //set class name: only two forms is processable
      // int[][]..;  and Object or primitive
      result.classname = retType.getName();
      
      if ( retType.isPrimitive() )
      {
         result.isprimitive = true;
         // An int gives wrapper "Integer" and getter "intValue", which the generators use to box
         // and unbox values carried as Objects.
         result.wrapperclass = (String)primTOwrapper.get(result.classname);
         result.isvoid =  result.classname.equals("void") ? true : false;
         result.wrapperGetterMethod = (String)unwrapMethod.get(result.wrapperclass);
      }
      else
      {
         result.isprimitive = false;
         //other cases found: 
         // 1. Object or other non-array class
         // 2. array: int[][], MyClass[][], MyClass[], Object[]...
         if ( retType.isArray() )
         {
            // Class.getName of an array is a JVM descriptor, so the name is rebuilt by unwrapping
            // component types. For int[][] the loop runs twice, ends at int and produces
            // "int[][]".
            int dims = 0;
            Class curClass = retType;
            do
            {
               curClass= curClass.getComponentType();
               dims++;
            }while (curClass.isArray() == true );
            
            result.classname = curClass.getName();//element class name
            for (int j = 0; j < dims; j++)
               result.classname += "[]";
         }
         else//Object or other non-array class
         {
            result.classname = retType.getName();
         }
      }           
      return result;
   }
   
   
   /**
    * Builds the constant name from the upper-cased method name and the short name of each
    * parameter type, with '[' and ']' replaced by 'a' and 'r' so the result is a valid identifier.
    * get(java.lang.String, int[]) gives "GET_STRING_INTar_METHOD"; overloads differing only in
    * return type get the same name.
    */
   protected String getMethodConstantID(MethodPrototype curProt)
   {
      StringBuffer buf = new StringBuffer(curProt.methodname.toUpperCase())
                            .append('_');
      for (int j = 0, N = curProt.methodArgs == null ? 0 : curProt.methodArgs.length; j < N; j++)
      {
         String clname = curProt.methodArgs[j].classname;
         clname = clname.substring(clname.lastIndexOf('.') + 1).toUpperCase();
         clname = clname.replace('[','a').replace(']','r');
         buf.append(clname);
         buf.append('_');
      }
      buf.append("METHOD");
      return buf.toString();
   }
   
   /**
    * Interface x.y.Foo gives "FooRequest", or "p.shared.comm.impl.FooRequest" with base package
    * "p"; the other three name methods follow the same pattern.
    */
   protected String getRequestClassName(Class iface) 
   {
      String name = iface.getName();
      name = name.substring(1 + name.lastIndexOf("."));
      String prefix = basepakage!= null ?
                      basepakage + '.' + SHARED_PACKAGE + '.' : "";
      return prefix + name + "Request";
   }

   protected String getResponseClassName(Class iface) 
   {
      String name = iface.getName();
      name = name.substring(1 + name.lastIndexOf("."));
      String prefix = basepakage != null ?
                      basepakage + '.' + SHARED_PACKAGE + '.' : "";
      return prefix + name + "Response";
   }

   protected String getProxyClassName(Class iface) 
   {
      String name = iface.getName();
      name = name.substring(1 + name.lastIndexOf("."));
      String prefix = basepakage != null ? 
                        basepakage + '.' + CLIENT_PACKAGE + '.' : "";
      return prefix + name + "ProxyModule";
   }

   protected String getHandlerClassName(Class iface) 
   {
      String name = iface.getName();
      name = name.substring(1 + name.lastIndexOf("."));
      String prefix = basepakage != null ?
                      basepakage + '.' + SERVER_PACKAGE + '.' : "";
      // The handler name wraps the interface name, as in "ServerFooHandler".
      return prefix + "Server" + name + "Handler";
   }

   protected PrintWriter createSourceWriter(String className) throws IOException
   {
      return createSourceWriter(className, (Writer)null);
   }

   /**
    * Opens the target source for the class, creating parent directories, and writes the package
    * line when the name has one, followed by the generated header. When cc is given, everything
    * from here on is copied into it as well. The caller must close the returned writer, since the
    * file output is buffered.
    */
   protected PrintWriter createSourceWriter(String className, Writer cc) throws IOException
   {
      File f = getSourceFile(className, path, false);
      // With -o an existing file is deleted first; FileWriter would otherwise truncate it.
      if ( overwrite == true && f.exists() == true )
      {
         f.delete();
      }
      File parentDir = f.getParentFile();
      if ( parentDir != null )
      {
         if ( parentDir.exists() == false )
         {
            parentDir.mkdirs();
         }
      }
      BufferedWriter fileOut = new BufferedWriter(new FileWriter(f));
      PrintWriter out = cc == null ? new PrintWriter(fileOut)
                       : new PrintWriter(new BCCedWriter(fileOut,cc));
      String packageName = getPackageName(className);
      if ( packageName != null && "".equals(packageName) == false)
      {
         out.println("package "+ packageName + ';');
         out.println("");
      }
      addSourceHeader(out);
      return out;
   }
   
   /**
    * Writer that copies everything written to the wrapped writer
    * into a second one as well.
    */
   class BCCedWriter extends FilterWriter
   {
      /**
       * Second destination; closing this writer also closes it.
       */
      Writer cc = null;
      BCCedWriter(Writer out, Writer cc) 
      {
         super(out);
         this.cc = cc;
      }
      /**
       * Overriding all three write methods and flush keeps the copy in step with the file,
       * whichever write path PrintWriter takes.
       */
      public void write(int param) throws IOException
      {
         super.write(param);
         cc.write(param);
      }
      public void write(char[] cbuf, int off, int len) throws IOException
      {
         super.write(cbuf, off, len);
         cc.write(cbuf, off, len);
      }
      public void write(String str, int off, int len) throws IOException
      {
         super.write(str, off, len);
         cc.write(str, off, len);
      }
      public void flush() throws IOException
      {
         super.flush();
         cc.flush();
      }
      
      public void close() throws IOException
      {
         super.close();
         cc.close();
      }
   }
   
   /**
    * Returns null when the file does not exist.
    */
   protected File getSourceFile(String className, String path)
   {
      return getSourceFile(className, path, true);
   }
      
   /**
    * Turns the class name into a relative source path under path. With path "out", "p.FooRequest"
    * gives "out/p/FooRequest.java"; with mustExist false the File is returned whether or not it
    * exists.
    */
   protected File getSourceFile(String className, String path, boolean mustExist)
   {
      String fileName = (className.replace('.','/')) + ".java";
      if (path != null) fileName = path + '/' + fileName;
      File f = new File(fileName);
      return ! mustExist ? f : f.exists() ? f : null;
   }
   
   /**
    *  Seeks the source of the request class in the given path
    *  compiles it and
    *  @returns compiled class if succeeded and null otherwise.
    */
   protected Class compileClass(String className, String path)
           throws Exception
   {
      File f = getSourceFile(className, path, false);
      if (f.exists() == false)
      {
         System.out
               .println("Failed: Neither interface class nor source were found: " + f);
         return null;
      }
      // The JDK's own compiler (sun.tools.javac of tools.jar is gone since JDK 9). Diagnostics
      // go to System.out.
      javax.tools.JavaCompiler javac = javax.tools.ToolProvider.getSystemJavaCompiler();
      // Each compilation uses its own output directory, named from the current time, under path or
      // the current directory; it is removed once loading is done.
      String destDirPath = "ucm_" + System.currentTimeMillis();
      if (path != null) 
         destDirPath = path + pathSeparator + destDirPath;
      File destDir = new File(destDirPath);
      destDir.mkdir();
      // The running JVM's class path is passed to javac, so the generated sources can resolve the
      // framework classes they import.
      String classPath = System.getProperty("java.class.path");
      // run returns 0 on success; any other value means the compilation failed, and the class
      // output is discarded.
      int ret = javac.run(null, System.out, System.out,
                                new String[]{"-d", destDirPath
                                            ,"-classpath", classPath 
                                            ,f.getAbsolutePath() 
                                            });
      if ( ret != 0 )
      {
         rm(destDir);
         return null;
      }
      // The fresh output directory comes first, followed by each class-path entry converted to a
      // URL.
      URL cp = new File(destDirPath).getCanonicalFile().toURL();
      StringTokenizer st = 
         new StringTokenizer(classPath, classPathSeparator);
      URL[] classPathURLS = new URL[1 + st.countTokens() ];
      classPathURLS[0] = cp;
      for (int i = 1; i < classPathURLS.length; i++)
      {
         classPathURLS[i] = new File(st.nextToken())
                                    .getCanonicalFile()
                                    .toURL();
      }
      
      // A null parent leaves only the bootstrap loader above these URLs, so the class just
      // compiled is loaded from the new directory rather than from a copy already on the
      // application class path.
      URLClassLoader ucl = new URLClassLoader(classPathURLS, null);
      Class result = null;
      try
      {
         result = ucl.loadClass(className);
      }
      catch (Exception e)
      {
         System.out.println("failed to load class " + className + " : " + e);
         e.printStackTrace();
         // The loader is closed here only on failure; on success it stays open for the returned
         // class, and addSerialVerID closes it.
         ucl.close();
      }
      // The output directory is removed once the class has been defined.
      rm(destDir);
      return result;
   }

   /**
    * Deletes depth first, because File.delete does not remove a directory that still has entries.
    */
   protected void rm(File f)
   {
      if (f.isFile())
      {
         f.delete();
         return;
      }
      else
      {
         File[] files = f.listFiles();
         for (int i = 0, N = files == null ? 0 : files.length; i < N; i++)
         {
            rm(files[i]);
         }
      }
      f.delete();
   }
   
   /**
    *  Updates created source with serialVersionUID preliminary
    *  compiling the code
    *  @param className the full name of the source to be modified
    *  @param fragm1 first part of generated source code
    *  @param fragm2 last part of generated source code
    *  @return true if successfull set of serialVersionID and false
    *          in opposite case.
    */
   protected boolean addSerialVerID(String className, char[] fragm1, char[] fragm2)
   {
      String decl = "static final long serialVersionUID = ";
      File f= null, fnew = null;
      try
      {
         Class cl = compileClass(className, path);
         if ( cl == null )
         {
            System.err.println("Warning: failed to compile class " + className);
            return false;
         }
         // lookup returns null for a class that is not Serializable; the resulting exception takes
         // the catch path and leaves the source without a UID.
         ObjectStreamClass osc= ObjectStreamClass.lookup(cl);
         long svUID = osc.getSerialVersionUID();
         ((URLClassLoader)cl.getClassLoader()).close();
         // The two-argument lookup yields null if the source vanished after compiling.
         f= getSourceFile(className, path);
         if ( f == null )
            return false;
         File origDir = f.getParentFile();
         String newfileName = f.getName() + "_bak";
         fnew = new File(origDir, newfileName);
         
         f.renameTo(fnew);
         // The one-argument writer writes the package line and header itself, which is why the
         // callers trimmed them from fragm1.
         PrintWriter out = createSourceWriter(className);
         out.write(fragm1);
         out.println("");
         // For example, "static final long serialVersionUID = 123L;" is placed right after the
         // class's opening brace.
         out.println(IDENTATION+ decl + svUID + "L;");
         out.println("");
         out.write(fragm2);
         out.flush();
         out.close();
         fnew.delete();
         return true;
      }
      catch (Exception e)
      {
         System.err.println("Warning: failed to compute SerialVerID for " + className );
         System.err.println("Failure description: " + e);
         e.printStackTrace();
         System.err.println("Continuing..");
         // The backup is moved back only when both names were set, that is, once the rename stage
         // was reached.
         if ( f!= null && fnew != null )
            fnew.renameTo(f);
         // anyway: that's only warn
         return false;
      }
   }
   
   /**
    * Loads the compiler class from tools.jar once and caches it in the static field; the second
    * null check inside the lock keeps concurrent callers on one instance from loading it twice.
    */
   protected Class getJavacClass() throws Exception
   {
      if ( javacClass != null )
         return javacClass;
         
      synchronized (this)
      {
         if ( javacClass != null )
            return javacClass;
         
         String jhome = System.getProperty("java.home");
         // A trailing separator and then a trailing "jre" are removed from java.home, so the jar
         // is looked for in the lib directory beside it.
         if ( jhome.endsWith(pathSeparator) )
            jhome = jhome.substring(0, jhome.length() - pathSeparator.length());
         if ( jhome.endsWith("jre") )
            jhome = jhome.substring(0, jhome.length() - "jre".length());
         String tools = jhome + pathSeparator +"lib" + pathSeparator + JAVAC_JAR;
         File toolsFile = new File(tools);
         URL jarURL = toolsFile.toURL();
         
         URLClassLoader ucl = new URLClassLoader(new URL[]{jarURL});
         // The "javac" system property, when set, overrides the class name to load.
         javacClass = ucl.loadClass(System.getProperty("javac", JAVAC_CLASS));
      }
      
      return javacClass;
   }
   
   /**
    * Replaces every literal occurrence of marker, scanning left to right; inserted text is not
    * scanned again. replace("a{x}b{x}", "{x}", "{0}") returns "a{0}b{0}".
    */
   protected static String replace(String sourceStr, String marker, String newValue)
   {
      int lastIndex = 0;
      int nextIndex = 0;
      StringBuffer sb = new StringBuffer();
      while ( (nextIndex = sourceStr.indexOf(marker, lastIndex)) > -1 )
      {
         sb.append(sourceStr.substring(lastIndex, nextIndex));
         sb.append(newValue);
         lastIndex = nextIndex + marker.length();
      }
      sb.append(sourceStr.substring(lastIndex));
      return sb.toString();
   }
   
   
   /**
    * Turns typed escape pairs into real characters. Because backslash-n is replaced before double
    * backslashes, the help example ",\\\n" (a comma, three backslashes and n) becomes a comma, a
    * backslash and a line separator.
    */
   protected static String replaceEscapes(String str)
   {
      String result = str;
      result = replace(result, "\\n",System.getProperty("line.separator"));
      result = replace(result, "\\t","\t");
      result = replace(result, "\\\\","\\");
      
      return result;
   }
}
