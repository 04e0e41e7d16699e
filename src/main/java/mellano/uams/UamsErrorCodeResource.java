package mellano.uams;

import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *  This class receives a error code as a parameter,
 *  and returns the description string of this error code.
 *  The messages are stored inside an xml file which is read on first use if not initialized explicitly.
 */
public class UamsErrorCodeResource {


    /** The default resource of error descriptions. Used if no other was loaded before the first lookup. */
    public static final String DEFAULT_ERR_XML_PATH = "resource/mellano/uams/ErrorCodeResource.xml";

    private static final String tagERROR = "error";

    public static FileInputStream m_errCodStream = null;
    /**
     * Null until init completes, either explicitly or through the first getMsg or getDescription call.
     */
    public static volatile HashMap m_errCodesHM = null;

    private static final int initSize = 100;
    private static final double initLoad = 0.75;


    //
    // This class is used to store a ERROR node from the XML in a unique instance of its own.
    //
    public static class ErrorProps {

        public int code = 0;
        public String msg = "";
        public String desc = "";
    }


    /**
     *  Receives an initFile of error descriptions, prepares a collection of all the
     *  ErrorProps objects. This collection can then be used to search/retrieve errors.
     */
    public static void init(File errCodesXML) throws UamsOperationException {


        FileInputStream inStream = null;

        try {

            inStream = new FileInputStream(errCodesXML);

        } catch (FileNotFoundException e) {

            throw new UamsOperationException("<<UAMS: error code xml was not found.>>\n", e);
        }

        // The stream opened here is handed to the stream overload for parsing.
        init((InputStream) inStream);

    }


    /**
     *  Receives a buffered input stream of error descriptions, prepares a collection of all the
     *  ErrorProps objects. This collection can then be used to search/retrieve errors.
     */
    public static void init(InputStream errCodesXML) throws UamsOperationException {


        // The map is built locally and replaces the shared one only after a successful parse, so
        // a re-init drops all earlier entries and a failed parse leaves the previous map in place.
        HashMap errCodesHM = new HashMap(initSize, (float) initLoad);


        //
        // Create the document by parsing the xml input.
        //
        Document doc = null;

        try {

            doc = XmlToDomParser.parse(errCodesXML, true);

        } catch (SAXException e) {

            throw new UamsOperationException("<<UAMS: Parse failed.>>\n", e);
        }

        if (doc == null) {

            throw new UamsOperationException("<<UAMS: Error codes XML is invalid and cannot be parsed correctly>>");
        }


        Node node = null;
        NodeList nodeChildrenList = null;
        ErrorProps errProps = null;
        Integer errCode = null;

        Element root = doc.getDocumentElement();

        NodeList nnmLst = root.getElementsByTagName(tagERROR);


        for (int i = 0; i < nnmLst.getLength(); i++) {

            // Children are read by position: item 0 holds the code, item 1 the message and item 2
            // the description, so the XML must keep that order.
            nodeChildrenList = nnmLst.item(i).getChildNodes();

            try {

                node = nodeChildrenList.item(0).getFirstChild(); // Must be a number. Number is used as a key in the hashmap.
                // An error element with an empty code is skipped entirely.
                if (node == null)
                    continue; // If null, go to next node.
                // A non-numeric code throws NumberFormatException, which the DOMException handler
                // below does not catch.
                errCode = Integer.valueOf(node.getNodeValue());
                errProps = new ErrorProps();
                errProps.code = errCode.intValue();

            } catch (DOMException e) {

                throw new UamsOperationException("<<UAMS: Failed to get an error code.>>\n", e);
            }


            try {

                node = nodeChildrenList.item(1).getFirstChild();
                if (node != null) {

                    errProps.msg = new String(node.getNodeValue());
                } else {

                    // A missing message or description is stored as an empty string, and the
                    // lookups treat that like an unknown code.
                    errProps.msg = new String("");
                }

                node = nodeChildrenList.item(2).getFirstChild();
                if (node != null) {

                    errProps.desc = new String(node.getNodeValue());
                } else {

                    errProps.desc = new String("");
                }

            } catch (DOMException e) {

                throw new UamsOperationException("<<UAMS: Failed to get an error property.>>\n", e);
            }

            // A repeated code overwrites the earlier entry, so the last one in the file wins.
            errCodesHM.put(errCode, errProps);
        }
        m_errCodesHM = errCodesHM;
    }


    /**
     *  Retrieve the message of the error code.
     *  @param errInt The code of the specified error.
     */
    public static String getMsg(int errInt) {

        Integer errCode = new Integer(errInt);
        String errMsg = new String("");

        // If init was never called, the first lookup loads the default resource from the class
        // path.
        if (m_errCodesHM == null) {

            ClassLoader loader = UamsErrorCodeResource.class.getClassLoader();
            InputStream is = loader.getResourceAsStream(DEFAULT_ERR_XML_PATH);

            try {

                init(is);

            } catch (UamsOperationException e) {

                // On load failure the code is prepended with no separator. For example, 100001
                // gives "100001Error codes HashMap was not initialized properly...".
                errMsg = errMsg.concat(errCode.toString()).concat("Error codes HashMap was not initialized properly.\nPlease verify that errCode.xml exists and valid.");
                return errMsg;
            }
        }

        ErrorProps errProps = null;

        errProps = (ErrorProps) m_errCodesHM.get(errCode);

        // Unknown codes and codes with an empty message fall back to entry 1. For code 999 the
        // result is "1: ", then the generic message, then " 999".
        if (errProps == null || errProps.msg.equals("")) {

            Integer genericErrCode = new Integer(1);
            ErrorProps genericErrP = null;

            genericErrP = (ErrorProps) m_errCodesHM.get(genericErrCode);
            errMsg = errMsg.concat(genericErrCode.toString()).concat(": ").concat(genericErrP.msg).concat(" ").concat(errCode.toString());
        } else {

            // Known codes give "code: message", for example "100001: " followed by that entry's
            // message text.
            errMsg = errMsg.concat(errCode.toString()).concat(": ").concat(errProps.msg);
        }


        return errMsg;
    }


    /**
     *  Retrieve the description of the error code.
     *  @param errInt The code of the specified error.
     */
    public static String getDescription(int errInt) {

        Integer errCode = new Integer(errInt);
        String errMsg = new String("");

        if (m_errCodesHM == null) {

            ClassLoader loader = UamsErrorCodeResource.class.getClassLoader();
            InputStream is = loader.getResourceAsStream(DEFAULT_ERR_XML_PATH);

            try {

                init(is);

            } catch (UamsOperationException e) {

                errMsg = errMsg.concat(errCode.toString()).concat("Error codes HashMap was not initialized properly.\nPlease verify that errCode.xml exists and valid.");
                return errMsg;
            }
        }

        ErrorProps errProps = null;

        errProps = (ErrorProps) m_errCodesHM.get(errCode);

        // The fallback uses the generic entry's message, not its description.
        if (errProps == null || errProps.desc.equals("")) {

            Integer genericErrCode = new Integer(1);
            ErrorProps genericErrP = null;

            genericErrP = (ErrorProps) m_errCodesHM.get(genericErrCode);
            errMsg = errMsg.concat(genericErrCode.toString()).concat(": ").concat(genericErrP.msg).concat(" ").concat(errCode.toString());
        } else {

            errMsg = errMsg.concat(errCode.toString()).concat(": ").concat(errProps.desc);
        }


        return errMsg;
    }


    /**
     *  Retrieve the iterator of error codes.
     *  @return Iterator
     */
    public static Iterator getErrors() {

        // Unlike the lookups, this does not load the default resource, so m_errCodesHM must
        // already be set. Values come in HashMap order, which is undefined.
        return m_errCodesHM.values().iterator();
    }
}
