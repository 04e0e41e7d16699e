package mellano.uamsimpl.shared.utils.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*************************************************************************
 *  Reads in XML documents and builds DOM trees, optionally inserting
 *  DTD content for validation, and writes DOM trees to files.
 *************************************************************************/
public class XmlToDomParser
{
    
//=============================================================
//  Document Parsing
//=============================================================

    /**
     * Reads in an XML document from a file and returns the DOM node.
     * When validating, the given DTD content is inserted after the first line.
     *
     * @param aFile  File containing the XML
     * @param dtdFname  The DTD content to insert
     * @param doValidate  Boolean switch to turn on/off validation
     * @return  A DOM node representing the document.  
     */
    public static Document parse (File aFile, String dtdFname,
                           boolean doValidate)
        throws SAXException 
    {

        // Verify the argument
        if (aFile == null || !aFile.exists()) {
            return null;
        }

        // Create the parse file
        File parseFile = null;
        if (doValidate)
        {
            parseFile = createParseFile(aFile, dtdFname);
        }
        else
        {
            parseFile = aFile;
        }

        if (parseFile == null)
        {
            return null;
        }

        // Now read the file
        FileInputStream fileIn = null;
        try
        {
            fileIn = new FileInputStream(parseFile);
        }
        catch (FileNotFoundException fnfe)
        {
            return null;
        }

        // Now do the work
        Document doc = null;
        try
        {
            doc = parse (fileIn, doValidate);
        }
        finally
        {
            if (doValidate)
            {
                // Delete the parse file
                parseFile.delete();
            }
        }

        // All done
        return doc;
    }


    /**
     * Reads in an XML document from a stream and returns the DOM node.
     *
     * @param inStream  Inputstream containing the XML
     * @param doValidate  Boolean switch to turn on/off validation
     * @return  A DOM node representing the document.  
     */
    public static Document parse (InputStream inStream, boolean doValidate)
        throws SAXException 
    {
        ClassLoader saveClassloader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(XmlToDomParser.class.getClassLoader());
            // Create a parser factory, validating as requested
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(doValidate);
            factory.setIgnoringElementContentWhitespace(true);
            // Keep external entities and external DTDs out of the document
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ex) {
                // Feature not supported by this parser
            }
    
            Document doc = null;
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver(new MyEntityResolver());
                builder.setErrorHandler(new ReportErrorHandler(System.out));
                doc = builder.parse(inStream);
            } catch (ParserConfigurationException ex) {
                doc = null;
            } catch (IOException ex) {
                doc = null;
            }            
            return doc;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveClassloader);
        }
    }
    
    private static File createParseFile(File aFile, String aDtdContent)
    {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        OutputStreamWriter osw = null;
        BufferedWriter writer = null;
        File parseFile = null;
        try
        {
            try
            {
                // Create the parse file
                StringBuilder sb = new StringBuilder();
                sb.append(aFile.getPath());
                sb.append(System.nanoTime());
                sb.append(Thread.currentThread().getId());
                parseFile = new File (sb.toString());

                fis = new FileInputStream(aFile);
                isr = new InputStreamReader(fis, "utf-8");
                reader = new BufferedReader(isr);

                fos = new FileOutputStream(parseFile);
                osw = new OutputStreamWriter(fos, "utf-8");
                writer = new BufferedWriter(osw);

                // Get the first line (always "<?xml version=1.0"... ?>")
                String firstLine = reader.readLine();

                // Write the first line
                writer.write(firstLine + "\n");
                // Add the DTD
                writer.write(aDtdContent + "\n");

                // Now do the rest of the file
                String aLine = reader.readLine();
                while (aLine != null)
                {
                    writer.write(aLine + "\n");
                    aLine = reader.readLine();
                }
            }
            finally
            {
                if (reader != null)
                    reader.close();
                if (writer != null)
                    writer.close();
            }

            // All done
            return parseFile;
        }
        catch (IOException ioe)
        {
            return null;
        }
    }


    /**
     * Creates an empty DOM tree and returns the root node.
     *
     * @return  An empty DOM tree
     * 
     *
     */
    public static Document buildDom ()
    {
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(XmlToDomParser.class.getClassLoader());
            Document doc;
            // Create a new parser factory and get a document builder
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.newDocument();
            } catch (ParserConfigurationException ex) {
                doc = null;
            }
            // Return the new document
            return doc;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }
    }


    /**
     * Writes the DOM tree to a file.
     *
     * @param aDoc  The document to write
     * @param aFile The file to create
     * @throws IllegalArgumentException if the document or the file is null
     * 
     *
     */
    public static void writeDom (Document aDoc, File aFile)
        throws IllegalArgumentException, TransformerException, IOException 
    {

        // Verify arguments
        if (aDoc == null || aFile == null)
        {
            throw new IllegalArgumentException();
        }
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(XmlToDomParser.class.getClassLoader());
            // Use the factory to create a transformer
            Transformer trans;
            trans = TransformerFactory.newInstance().newTransformer();
            
            // Associate the DOM tree with a Source
            DOMSource ds = new DOMSource(aDoc);
            
            // Write out the tree to the file
            FileOutputStream fos = new FileOutputStream(aFile);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
            try
            {
                trans.transform(ds, new StreamResult(osw));
            }
            finally
            {
                osw.close();
            }
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }
        
        // All done
        return;
    }



    /**
     * Returns the DTD contents as a string.
     * 
     * @param aFname
     *            The name of the file to read.
     * @return A string representing DTD.
     * 
     * 
     */
    public static String getDtd(String aFname)
    {

        String dtd = "";

        // Get the DTD
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(aFname);
        }
        catch (FileNotFoundException fnfe)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        int intValue = -1;
        try
        {
            InputStreamReader isr = new InputStreamReader(fis, "utf-8");
            intValue = isr.read();
            while (intValue != -1)
            {
                char charValue = (char) intValue;
                sb.append(charValue);
                intValue = isr.read();
            }
            dtd = new String(sb);
        }
        catch (IOException ioe)
        {
            return "";
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException ioe)
            {
            }
        }

        // All done
        return dtd;

    }

    private static class ReportErrorHandler implements ErrorHandler
    {
        private PrintStream out;

        ReportErrorHandler(PrintStream out)
        {
            this.out = out;
        }

        private String getParseExceptionInfo(SAXParseException spe)
        {
            String systemId = spe.getSystemId();
            if (systemId == null)
            {
                systemId = "null";
            }
            StringBuffer sb = new StringBuffer();
            sb.append("URI=").append(systemId).append(" Line=").append(
                    spe.getLineNumber()).append(" : ").append(spe.getMessage());
            return new String(sb);
        }

        public void warning(SAXParseException spe) throws SAXException
        {
            if (out != null)
            {
                out.println("Warning: " + getParseExceptionInfo(spe));
            }
        }

        public void error(SAXParseException spe) throws SAXException
        {
            String message = "Error: " + getParseExceptionInfo(spe);
            if (out != null)
            {
                out.print(message);
                out.flush();
            }
            throw new SAXException(message);
        }

        public void fatalError(SAXParseException spe) throws SAXException
        {
            String message = "Fatal Error: " + getParseExceptionInfo(spe);
            if (out != null)
            {
                out.print(message);
                out.flush();
            }
            throw new SAXException(message);
        }
    }

    // The main, for testing purposes
    public static void main(String argv[]) throws Exception
    {
        // Holds the resulting DOM
        Document doc = null;

        // Verify arguments
        if (argv.length < 1)
        {
            System.err.println("Usage: filename [dtd_file]");
            System.exit(1);
        }

        // At least one argument, assume it is the filename
        File aFile = new File(argv[0]);

        // Check if there is a DTD
        String dtd = "";
        if (argv.length > 1)
        {
            // Generate a File object for the DTD
            File dtdFile = new File(argv[1]);
            if (dtdFile.exists())
            {
                // Now read the file
                FileInputStream fis = new FileInputStream(dtdFile);

                InputStreamReader isr = new InputStreamReader(fis, "utf-8");
                StringBuffer sb = new StringBuffer();
                int intValue = isr.read();
                while (intValue != -1)
                {
                    char charValue = (char) intValue;
                    sb.append(charValue);
                    intValue = isr.read();
                }
                // Set the dtd
                dtd = new String(sb);
            }
        }

        try
        {
            doc = parse(aFile, dtd, true);
            System.out.println("Document parsed.");
        }
        catch (org.xml.sax.SAXException sax)
        {
            System.out.println(sax.getMessage());
        }

        if (doc != null)
        {
            ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
            try
            {
                Thread.currentThread().setContextClassLoader(XmlToDomParser.class.getClassLoader());

                DOMSource source = new DOMSource(doc);
                StreamResult result = new StreamResult(System.out);
                try 
                {
                    // Use a Transformer for output
                    TransformerFactory tFactory = TransformerFactory.newInstance();
                    Transformer transformer = tFactory.newTransformer();

                    transformer.transform(source, result);
                } catch (TransformerConfigurationException tce) 
                {
                    // Error generated by the parser
                    System.out.println ("\n** Transformer Factory error");
                    System.out.println("   " + tce.getMessage() );

                    // Use the contained exception, if any
                    Throwable x = tce;
                    if (tce.getException() != null) 
                    {
                        x = tce.getException();
                    }

                    x.printStackTrace();

                }
                catch (TransformerException te) 
                {
                    // Error generated by the parser
                    System.out.println ("\n** Transformation error" );
                    System.out.println("   " + te.getMessage() );

                    // Use the contained exception, if any
                    Throwable x = te;
                    if (te.getException() != null) 
                    {
                        x = te.getException();
                    }
                    x.printStackTrace();
                }
            }
            finally
            {
                Thread.currentThread().setContextClassLoader(currentLoader);
            }
        }
        else
        {
            System.out.println("++++Parse failed");
            System.exit(0);
        }

        System.out.println("\nOK");
    }

    public static class MyEntityResolver implements EntityResolver 
    {
        @Override
        public InputSource resolveEntity(String aPublicId, String aSystemId) throws SAXException, IOException 
        {
            try
            {
                URI uri = new URI(aSystemId);
                String scheme = uri.getScheme();
                if("http".equals(scheme)) return 
                        new InputSource(new ByteArrayInputStream(new byte[0]));
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
                throw new SAXException(e);
            }
            return null;
        }
    }
}
