/*
 * Keeps client token credentials in an XML store file, with one ctc element per owner DN under a
 * uams_credentials root, and finds, reads, adds, replaces and removes them. getCtcFile picks the
 * store file. containsCTC, deleteCTC and writeCTC load it through parseCTCFile, which creates a
 * root-only file when none exists. Each finds the first ctc whose trimmed owner text equals the
 * DN, and the two that change the DOM hand it to writeDom, which rewrites the whole file. readCTC
 * only reads and needs the file to exist already. Both parse calls pass CTC_DTD, and the written
 * file carries no DOCTYPE of its own.
 */
package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CTCFileHelper
{
	public static final String DEFAULT_CTC_FILE_NAME = "uams_ctc.xml";
	public static final String CTC_OWNER = "owner";
	public static final String CTC_CREATION_DATE = "creationDate";
	public static final String CTC_EXPIRATION_DATE = "expirationDate";
	public static final String CTC_EFFECTIVE_DATE = "effectiveDate";
	public static final String CTC_CRYPTO_RESOURCE = "cryptoResource";
	public static final String CTC_SIGNATURE = "signature";
	/**
	 * Internal DTD passed to the parser on each read. It fixes the child order owner,
	 * creationDate, effectiveDate, expirationDate, cryptoResource, signature, which the owner
	 * lookups rely on when they take a ctc's first child as its owner.
	 */
	public static final String CTC_DTD = "<!DOCTYPE uams_credentials[\n" +
										   "     <!ELEMENT uams_credentials (ctc*)>\n" +
										   "     <!ELEMENT ctc (" +
													   CTC_OWNER + "," +
													   CTC_CREATION_DATE +  "," +
													   CTC_EFFECTIVE_DATE + "," +
													   CTC_EXPIRATION_DATE + "," +
													   CTC_CRYPTO_RESOURCE + "," +
													   CTC_SIGNATURE + ")>\n" +
										   "     <!ELEMENT " + CTC_OWNER + " (#PCDATA)>\n" +
										   "     <!ELEMENT " + CTC_CREATION_DATE + " (#PCDATA)>\n" +
										   "     <!ELEMENT " + CTC_EFFECTIVE_DATE + " (#PCDATA)>\n" +
										   "     <!ELEMENT " + CTC_EXPIRATION_DATE + " (#PCDATA)>\n" +
										   "     <!ELEMENT " + CTC_CRYPTO_RESOURCE + " (#PCDATA)>\n" +
										   "     <!ELEMENT " + CTC_SIGNATURE + " (#PCDATA)>\n" + 
										   "]>";
										   
	/**
	 * Resolves the store file. A blank dir falls back to the store paths: without useGlobal or a
	 * globalPath it uses localPath/uams_ctc.xml. Otherwise it takes the global file if it exists,
	 * then the local one if it exists, and else the global path again, so a new store is created
	 * there. A non-blank dir is used as a directory when it is one, or else as the file path
	 * itself.
	 */
	public static File getCtcFile(String dir, String localPath, String globalPath, boolean useGlobal) 
																										throws UamsOperationException
	{
		File ctcFile = null;
		
		if(dir == null || dir.trim().length() == 0)
		{
			File local = new File(localPath);
			if (!useGlobal || globalPath == null)
				ctcFile = new File(local, DEFAULT_CTC_FILE_NAME);
			// useGlobal == true
			else
			{
				
				// first look for global file in global CTC path
				File global = new File(globalPath);
				ctcFile = new File(global, DEFAULT_CTC_FILE_NAME);
				if(!ctcFile.exists())
				{
					// if not found there, try local CTC store path
					ctcFile = new File(local, DEFAULT_CTC_FILE_NAME);
					if(!ctcFile.exists())
						// if not there, still try by default name - in global 
						// CTC store path
						ctcFile = new File(global, DEFAULT_CTC_FILE_NAME);
				}
			}
		}
		else
		{
			File file = new File(dir);
			if (file.exists() && file.isDirectory())
			{
				ctcFile = new File(dir, DEFAULT_CTC_FILE_NAME);
			}
			else
			{
				// A dir that is not an existing directory is taken as the file path, so its parent
				// must already be a directory. A bare name with no parent, or a parent with an
				// empty name such as a filesystem root, skips the check. For example,
				// /opt/store/my.xml is accepted when /opt/store exists, while /missing/my.xml
				// throws 100022.
				File wantedParrent = file.getParentFile(); 
				if (wantedParrent != null && wantedParrent.getName().length() != 0 && (!wantedParrent.exists() || !wantedParrent.isDirectory()))
				{
					UamsOperationException ex = new UamsOperationException(
								100022, new String[]{wantedParrent.getAbsolutePath()});
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, ex);
					throw ex;
				}
				else
				{
					ctcFile = new File(dir);
				}
			}
		}
		return ctcFile;
	}

	/**
	 * True when the store has a ctc whose trimmed owner text equals dn. The dn itself is not
	 * trimmed, so a dn with spaces around it never matches. Because it goes through parseCTCFile,
	 * even this check creates the file when it is missing and needs a writable directory.
	 */
	public static boolean containsCTC(String dn, File fileName)
										throws UamsOperationException, UamsSecurityException
	{
		Node ctcNode = null;
		Document doc = parseCTCFile(fileName);
		NodeList ctcs =  doc.getElementsByTagName("ctc");
		for (int i = 0; i < ctcs.getLength(); i++)
		{
			Node curel = ctcs.item(i);
			// The owner is read as the first child's text child, which holds for the element order
			// the DTD sets.
			Node ownerNode =curel.getFirstChild();
			Node ownerTextNode = ownerNode.getFirstChild();
			String owner = ownerTextNode.getNodeValue();
			if(owner.trim().equals(dn))
			{
				ctcNode = curel;
				break;
			}
		}
		return ctcNode != null;
	}
	/**
	 * Removes the first ctc owned by dn, if any, and rewrites the file; the file is rewritten even
	 * when nothing matched.
	 */
	public static void deleteCTC(String dn, File fileName)
		   						throws UamsOperationException, UamsSecurityException
	{
		Node ctcNode = null;
		Document doc = parseCTCFile(fileName);
		NodeList ctcs =  doc.getElementsByTagName("ctc");
		for (int i = 0; i < ctcs.getLength(); i++)
		{
			Node curel = ctcs.item(i);
			Node ownerNode =curel.getFirstChild();
			Node ownerTextNode = ownerNode.getFirstChild();
			String owner = ownerTextNode.getNodeValue();
			if(owner.trim().equals(dn))
			{
				ctcNode = curel;
				break;
			}
		}
		if (ctcNode != null)
		{
			// The document's last child is the uams_credentials root element, which comes after
			// any DOCTYPE node and is the parent of every ctc.
			Node parent = doc.getLastChild();
			parent.removeChild(ctcNode);
		}
		writeDom(doc, fileName);
        
	}


	/**
	 * Replaces or adds the entry. The first ctc matching dn is removed and a fresh one is appended
	 * at the end of the root, so a rewritten entry moves to the end. The match uses dn, but the
	 * new entry's owner text comes from ctc.getDN(). Children are created in the DTD's order
	 * because later lookups take the first child as the owner.
	 */
	public static void writeCTC(String dn, ClientTokenCredential ctc, File ctcFile)
		throws UamsOperationException, UamsSecurityException
	{
		Node ctcNode = null;
		Document doc = parseCTCFile(ctcFile);
		NodeList ctcs =  doc.getElementsByTagName("ctc");
		for (int i = 0; i < ctcs.getLength(); i++)
		{
			Node curel = ctcs.item(i);
			Node ownerNode =curel.getFirstChild();
			Node ownerTextNode = ownerNode.getFirstChild();
			String owner = ownerTextNode.getNodeValue();
			if(owner.trim().equals(dn))
			{
				ctcNode = curel;
				break;
			}
		}
		if (ctcNode != null)
		{
			doc.getLastChild().removeChild(ctcNode);
		} 
		ctcNode = doc.createElement("ctc");
		doc.getLastChild().appendChild(ctcNode);

		Node child = doc.createElement(CTC_OWNER);
		child.appendChild(doc.createTextNode(ctc.getDN()));
		ctcNode.appendChild(child);

		child = doc.createElement(CTC_CREATION_DATE);
		child.appendChild(doc.createTextNode(Long.toString(ctc.getCreationDate())));
		ctcNode.appendChild(child);

		child = doc.createElement(CTC_EFFECTIVE_DATE);
		child.appendChild(doc.createTextNode(Long.toString(ctc.getEffectiveDate())));
		ctcNode.appendChild(child);

		child = doc.createElement(CTC_EXPIRATION_DATE);
		child.appendChild(doc.createTextNode(Long.toString(ctc.getExpiration())));
		ctcNode.appendChild(child);

		child = doc.createElement(CTC_CRYPTO_RESOURCE);
		child.appendChild(doc.createTextNode(ctc.getCryptoResourceName()));
		ctcNode.appendChild(child);

		child = doc.createElement(CTC_SIGNATURE);
		child.appendChild(doc.createTextNode(ctc.getSignatureString()));
		ctcNode.appendChild(child);
		
		writeDom(doc, ctcFile);
	}

	/**
	 * Rewrites the whole file from the DOM. FileWriter with append false truncates the file first,
	 * then the XML declaration, the root and each ctc are written, with every node converted back
	 * through getCTCfromNode. Any exception, including one from getCTCfromNode, becomes
	 * UamsOperationException 100025 with the cause attached; by then the file may already be
	 * truncated or partly written.
	 */
	private static void writeDom(Document doc, File ctcFile)
		throws UamsOperationException 
	{
		// The XML file is assembled by hand from the ctc elements of doc,
		// so that the tabs around the labels and the global structure
		// of the CTC store come out as wanted
		BufferedWriter ctcWriter = null;
		try 
		{
			ctcWriter = new BufferedWriter(new FileWriter(ctcFile,false));
        	ctcWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			ctcWriter.newLine();
        	ctcWriter.write("<uams_credentials>");
			ctcWriter.newLine();
			NodeList ctcs =  doc.getElementsByTagName("ctc");
			for (int i = 0; i < ctcs.getLength(); i++)
			{
				Node curel = ctcs.item(i);
				ctcWriter.write("\t<ctc>");
				ctcWriter.newLine();
				ClientTokenCredential ctc = getCTCfromNode(curel);
				ctcWriter.write("\t\t<owner>");
				// Only the owner text goes through escapeXml; the dates are digits, and the crypto
				// resource name and signature are written as they are.
				ctcWriter.write(escapeXml(ctc.getDN()));
				ctcWriter.write("</owner>");
				ctcWriter.newLine();
				ctcWriter.write("\t\t<creationDate>");
				ctcWriter.write(Long.toString(ctc.getCreationDate()));
				ctcWriter.write("</creationDate>");
				ctcWriter.newLine();
				ctcWriter.write("\t\t<effectiveDate>");
				ctcWriter.write(Long.toString(ctc.getEffectiveDate()));
				ctcWriter.write("</effectiveDate>");
				ctcWriter.newLine();
				ctcWriter.write("\t\t<expirationDate>");
				ctcWriter.write(Long.toString(ctc.getExpiration()));
				ctcWriter.write("</expirationDate>");
				ctcWriter.newLine();
				ctcWriter.write("\t\t<cryptoResource>");
				ctcWriter.write(ctc.getCryptoResourceName());
				ctcWriter.write("</cryptoResource>");
				ctcWriter.newLine();
				ctcWriter.write("\t\t<signature>");
				ctcWriter.write(ctc.getSignatureString());
				ctcWriter.write("</signature>");
				ctcWriter.newLine();
				ctcWriter.write("\t</ctc>");
				ctcWriter.newLine();
            	ctcWriter.flush();
			}
			ctcWriter.write("</uams_credentials>");
			ctcWriter.flush();
			// The close in finally covers the exception paths and has no effect after this one,
			// because closing a closed writer does nothing.
			ctcWriter.close();
		}	
		catch (Exception ex)
		{
			UamsOperationException e = new UamsOperationException(
				100025,new String[]{ctcFile.getAbsolutePath()}, ex);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
			throw e;
		}
		finally
		{
			if (ctcWriter != null)
			{
				try
				{
					ctcWriter.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}

	/**
	 * Escapes &, < and > for element text, so a<b&c becomes a&lt;b&amp;c. Quotes are left as they
	 * are, which element content allows, and null is returned unchanged.
	 */
	private static String escapeXml(String text)
	{
		if (text == null)
			return text;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '&')
				buf.append("&amp;");
			else if (c == '<')
				buf.append("&lt;");
			else if (c == '>')
				buf.append("&gt;");
			else
				buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Builds an empty document with only the uams_credentials root. The context class loader is
	 * swapped to this class's loader while DocumentBuilderFactory looks up its implementation, and
	 * it is restored in finally even when configuration fails.
	 */
	private static Document createNewCtcDom() throws UamsOperationException
	{	
		Document ctcDom = null;
		final ClassLoader origLoader = Thread.currentThread().
														getContextClassLoader();
		Thread.currentThread().setContextClassLoader(CTCFileHelper.class.
																getClassLoader());
        try
        {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder parser = factory.newDocumentBuilder();
        	ctcDom = parser.newDocument();
			Node root = ctcDom.createElement("uams_credentials");
        	ctcDom.appendChild(root);
        }
        catch (ParserConfigurationException ex)
        {
			UamsOperationException e = new UamsOperationException(100024, ex);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
			throw e;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(origLoader);
        }
		return ctcDom;
	}

	/**
	 * Looks up dn without creating anything. The file must exist, be a plain file and be readable,
	 * or 100019 or the security error 100020 is thrown. A parse failure becomes 100021 without the
	 * SAX cause. Returns null when no ctc's trimmed owner equals dn.
	 */
	public static ClientTokenCredential readCTC(String dn, File ctcFile)
		throws UamsOperationException, UamsSecurityException
	{
		ClientTokenCredential ctc = null;
		if (ctcFile.exists() && !ctcFile.isDirectory())
		{
			if(ctcFile.canRead())
			{
					Document doc = null;
					try
					{
						doc = XmlToDomParser.parse(ctcFile, CTC_DTD, true);
					}
					catch (SAXException ex)
					{
						UamsOperationException e = new UamsOperationException(100021,
									new String[]{ctcFile.getAbsolutePath()});
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
						throw e;
					}
				NodeList ctcs =  doc.getElementsByTagName("ctc");
				for (int i = 0; i < ctcs.getLength(); i++)
				{
				Node curel = ctcs.item(i);
				Node grand = curel.getFirstChild();
				Node grandgrand = grand.getFirstChild();
					String owner = grandgrand.getNodeValue();
					if(owner.trim().equals(dn))
					{
						ctc = getCTCfromNode(curel);
						break;
					}
				}
			}
			else
			{
					UamsSecurityException e = new UamsSecurityException(100020,
									new String[]{ctcFile.getAbsolutePath()});
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
						throw e;
			}
		}
		else
		{
			UamsOperationException e = new UamsOperationException(100019, 
									new String[]{ctcFile.getAbsolutePath()});
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
			throw e;
		}
		return ctc;
	}
	/**
	 * Parses the CTC file and returns its document; a new document is
	 * created if the file doesn't exist yet
	 * @exception mellano.uams.UamsOperationException if parsing fails or if the directory
	 *							  doesn't exist
	 * @exception mellano.uams.UamsSecurityException if the directory can't be
	 * written to
	 */
	private static Document parseCTCFile(File ctcFile) throws UamsOperationException, UamsSecurityException
	{
		// The absolute form is taken so that a bare file name still has a parent, the working
		// directory, rather than null.
		File ctcDir = ctcFile.getAbsoluteFile().getParentFile();
		if (ctcDir.exists() && ctcDir.isDirectory())
		{
		    // Write access to the directory is required even for callers that only read, because a
		    // missing file is created here.
		    if(ctcDir.canWrite())
		    {
			    Document doc = null;
			    if (!ctcFile.exists())
				{
					try
					{
				    	ctcFile.createNewFile();
					}
					catch (IOException ex)
					{
						UamsOperationException e = new UamsOperationException(100023,
									new String[]{ctcFile.getAbsolutePath()}, ex);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
						throw e;
					}
					// A new file gets a root-only DOM written to it, and that in-memory document
					// is returned without parsing the file back.
					doc = createNewCtcDom();
					writeDom(doc, ctcFile);
			    }
				if(doc == null)
				{
					try
					{
						doc = XmlToDomParser.parse(ctcFile, CTC_DTD, true);
					}
					catch (SAXException ex)
					{
							UamsOperationException e = new UamsOperationException(100021,
										new String[]{ctcFile.getAbsolutePath()});
							DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
							throw e;
					}
				}
	    		return doc;
		    }
		    else
		    {
				UamsSecurityException e = new UamsSecurityException(100020, 
										new String[]{ctcDir.getAbsolutePath()});
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
				throw e;
		    }
		}
		else
		{
			UamsOperationException e = new UamsOperationException(100022, 
										new String[]{ctcFile.getAbsolutePath()});
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
			throw e;
		}
	}

	/**
	 * Rebuilds a credential from a ctc element by tag name, so child order does not matter and
	 * whitespace text nodes match no tag. A missing child leaves 0 or null. A date element whose
	 * text is not a number, such as 12x, raises 1700003 with the tag and text. The constructor
	 * takes expiration before effectiveDate, unlike the element order.
	 */
	private static ClientTokenCredential getCTCfromNode(Node ctcEl)
		throws UamsOperationException
	{
		NodeList childList = ctcEl.getChildNodes();
		long expiration = 0;
		long effectiveDate = 0;
		long creationDate = 0;
		String owner = null;
		String encCryptoResName = null;
		String encSignature = null;

		for (int curChild = 0; curChild < childList.getLength(); curChild++)
		{
			Node child = childList.item(curChild);
			String tag = child.getNodeName();
			String data = null;
			// An empty element has no text child, which leaves data null; Long.parseLong(null)
			// throws NumberFormatException, so an empty date reaches the catch below.
			if(child.getFirstChild() != null)
				data = child.getFirstChild().getNodeValue();
			if (tag.equals(CTC_OWNER))
				owner = data;
			if (tag.equals(CTC_CREATION_DATE))
			{
				try
				{
                    creationDate = Long.parseLong(data);
				}
				catch (NumberFormatException ex)
				{
					UamsOperationException e = new UamsOperationException(1700003,
									new String[]{tag, data});
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
					throw e;
				}

			}
			if (tag.equals(CTC_EFFECTIVE_DATE))
			{
				try
                {
                    effectiveDate = Long.parseLong(data);
                }
				catch (NumberFormatException ex)
				{
					UamsOperationException e = new UamsOperationException(1700003,
									new String[]{tag, data});
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
					throw e;
				}

			}
			if (tag.equals(CTC_EXPIRATION_DATE))
			{
				try
				{
                    expiration = Long.parseLong(data);
				}
				catch (NumberFormatException ex)
				{
					UamsOperationException e = new UamsOperationException(1700003,
									new String[]{tag, data});
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
					throw e;
				}

            }
			if (tag.equals(CTC_CRYPTO_RESOURCE))
				encCryptoResName = data;
			if (tag.equals(CTC_SIGNATURE))
				encSignature = data;

		}

		return new ClientTokenCredential(owner, creationDate, expiration,
			effectiveDate, encCryptoResName, encSignature);
	}
}
