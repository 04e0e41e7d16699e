/*
 * Builds an environments document by copying a template environment once for each environment in
 * an input document and filling each copy from the input. generate creates the new DOM and its
 * root, copies the input's overrides and newObjects sections into it, then calls parseInput. For
 * each input environment, parseInput reads envId, calls createOneEnvNode to import and prefix a
 * template copy, fills matching types through createEnvironmentItemNodes and imports the input's
 * users. The helpers share fields: m_generatedEnvDoc creates text nodes, m_currentEnvNode is the
 * copy being filled and m_envId is the prefix. So generate must run first, and createOneEnvNode
 * must run before the per-type and user steps.
 */
package mellano.uamsx.acm.tools.envgenerator;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  EnvsXmlGenerator {
	
	/**
	 * Only the first environment element of this template is used, and it is copied once per input
	 * environment.
	 */
	Document m_envTemplate = null;
	Document m_generatedEnvDoc = null;
	/**
	 * The environment copy being filled; createOneEnvNode sets it and later steps for the same
	 * input environment read it.
	 */
	Node m_currentEnvNode = null;
	Node m_currentInputEnvNode = null;
	Node m_generatedEnvsRoot = null;
	
	/**
	 * Prefix placed in front of template names and descriptions; envId E1 turns a template name
	 * Env into E1Env.
	 */
	String m_envId;
	
	
	
	public Document generate(Document input, Document template) throws UamsException{
		m_envTemplate = template;
		m_generatedEnvDoc =  XmlToDomParser.buildDom();
		m_generatedEnvsRoot = m_generatedEnvDoc.createElement(AcmXmlTagNames.tagENVIRONMENTS);
		m_generatedEnvDoc.appendChild(m_generatedEnvsRoot);
		// Only the first overrides element under the input root is copied. importNode makes a deep
		// copy owned by the new document, which is required before the node can be appended there.
		Node overrides = input.getDocumentElement().getElementsByTagName(AcmXmlTagNames.tagOVERRIDES).item(0);
		if(overrides!= null){
			Node importedOverrides = m_generatedEnvDoc.importNode(overrides, true);
			if(importedOverrides!= null) m_generatedEnvDoc.getDocumentElement().appendChild(importedOverrides);
		}
		
		Node newObjects = input.getDocumentElement().getElementsByTagName(AcmXmlTagNames.tagNEWOBJECTS).item(0);
		Node importedNewObjects = null;
		if(newObjects!= null){
			importedNewObjects = m_generatedEnvDoc.importNode(newObjects, true);
			m_generatedEnvDoc.getDocumentElement().appendChild(importedNewObjects);
		}
		
		ACMConfigEnvStartupModule.writeLogMessage(m_generatedEnvDoc.getDocumentElement().toString());
		parseInput(input);
		return(m_generatedEnvDoc);
	}
	
	void parseInput(Document inputDoc) throws UamsException{
		// getElementsByTagName searches all descendants, so environments are processed in document
		// order wherever they are nested.
		NodeList inputEnvs = inputDoc.getDocumentElement().getElementsByTagName(AcmXmlTagNames.tagENVIRONMENT);
		ACMConfigEnvStartupModule.writeLogMessage("Input envs:"+inputEnvs.getLength());
		for (int i=0; i < inputEnvs.getLength();i++){
			m_currentInputEnvNode = inputEnvs.item(i);
			if(m_currentInputEnvNode.getNodeName().equals("#text")) continue;
			try{
			 m_envId = getlocalNodeValue(m_currentInputEnvNode, AcmXmlTagNames.tagENVID);
			
			}catch (java.lang.NullPointerException e){
				 m_envId="";
			}
			createOneEnvNode();
			Node types = ((Element) m_currentInputEnvNode).getElementsByTagName(AcmXmlTagNames.tagTYPES).item(0);
			NodeList typeNodes = ((Element) m_currentInputEnvNode).getElementsByTagName(AcmXmlTagNames.tagTYPE);
			for(int j=0; j< typeNodes.getLength(); j++){
				Node currentTypeNode = typeNodes.item(j);
				// The type name is the value of the first attribute in the type element's
				// attribute map, so type elements are expected to carry one attribute.
				String typeName = currentTypeNode.getAttributes().item(0).getNodeValue();
				NodeList itemNodes = currentTypeNode.getChildNodes();
				// Maps each child element's tag name to the text of its first child; a repeated
				// tag overwrites the earlier value.
				Hashtable singleEnvItemValues = new Hashtable();
				for(int k=0; k< itemNodes.getLength(); k++){
					Node itemNode = itemNodes.item(k);
					if(itemNode.getNodeName().equals("#text")) continue;
					try{
						String value=null;
						String valueString = null;
						String keyString = itemNode.getNodeName();
						// If the first child is an element rather than text, its value is null.
						// Hashtable.put then throws NullPointerException, and the catch below logs
						// it and skips that item.
						Node valueNode = itemNode.getChildNodes().item(0);
							if (valueNode != null)
								valueString = valueNode.getNodeValue();
							else{
								// An item with no children still gets an entry holding this
								// message, so the matching template field receives the message
								// text.
								valueString="ERROR: Missing value in input.xml"; 
								DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_TOOLS, "Missing parameters for environment type "+ typeName);
							}

							singleEnvItemValues.put(keyString, valueString);
					}catch(Throwable x){
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ALL, x);	
					}
				}
				createEnvironmentItemNodes(typeName, singleEnvItemValues);
			}
			
			Node inputUsers = ((Element) m_currentInputEnvNode).getElementsByTagName(AcmXmlTagNames.tagUSERS).item(0);
			if(inputUsers!= null){
				NodeList inputUserElements =  ((Element) inputUsers).getElementsByTagName(AcmXmlTagNames.tagUSER);
				// Input users are deep-copied into the first users element of the template copy,
				// which must exist whenever the input has users.
				Node templateUsers = ((Element) m_currentEnvNode).getElementsByTagName(AcmXmlTagNames.tagUSERS).item(0);
				for(int userIdx = 0; userIdx < inputUserElements.getLength(); userIdx++){
					Node currentInputUser = inputUserElements.item(userIdx);
					Node generatedUser = m_generatedEnvDoc.importNode(currentInputUser, true) ;
					templateUsers.appendChild(generatedUser);
				}
			}
			}
	}
	
	void createOneEnvNode()throws UamsException{
		 // Each call imports a fresh deep copy and appends it to the root, so generated
		 // environments follow the input order.
		 Node newEnv = m_envTemplate.getElementsByTagName(AcmXmlTagNames.tagENVIRONMENT).item(0);
		 m_currentEnvNode = m_generatedEnvDoc.importNode(newEnv, true);
		 m_generatedEnvsRoot.appendChild(m_currentEnvNode);
		 Node acmPart =  ((Element)m_currentEnvNode).getElementsByTagName(AcmXmlTagNames.tagACMPENV).item(0);
		 // With envId E1 and template names Env and LE_, the acmEnv name becomes E1Env, the acmLE
		 // name becomes LE_E1Env and the physicalEnv text becomes E1Env.
		 String peName = concatChildNodeValue(acmPart,  AcmXmlTagNames.tagNAME, m_envId);
		 concatChildNodeValue(acmPart,  AcmXmlTagNames.tagDESCRIPTION, m_envId);

		 // These values come from the input environment and are put in front of any template text;
		 // a missing input tag raises UamsException.
		 setTemplateNodeValue(m_currentInputEnvNode, AcmXmlTagNames.tagMULTISESSION, acmPart, AcmXmlTagNames.tagMULTISESSION);
		 setTemplateNodeValue(m_currentInputEnvNode, AcmXmlTagNames.tagTIMERESTRICTION, acmPart, AcmXmlTagNames.tagTIMERESTRICTION);
		 acmPart =  ((Element)m_currentEnvNode).getElementsByTagName(AcmXmlTagNames.tagACMLENV ).item(0);
		 concatToChildNodeValue(acmPart,  AcmXmlTagNames.tagNAME, peName);
		 acmPart = ((Element)acmPart).getElementsByTagName(AcmXmlTagNames.tagPHYSICALENV ).item(0);
		 setLocalNodeValue(acmPart, peName);
	}
	
	void createEnvironmentItemNodes(String typeName, Hashtable valuesHashtable)  throws UamsException{
		// Every type element in the copy whose first attribute equals typeName is filled, so
		// duplicate template types all receive the same values.
		NodeList candidateNodes = ((Element) m_currentEnvNode).getElementsByTagName(AcmXmlTagNames.tagTYPE);
		for(int i = 0; i<candidateNodes.getLength();i++){ 
			
			Node idx = candidateNodes.item(i);
			if(idx==null) continue;
			if(isTypeNodeOfType(idx, typeName)){
				// Prefix types are renamed after matching, so PB_SC2 becomes PB_SC and later
				// lookups by the full name no longer find it.
				if (typeName.startsWith(AcmXmlTagNames.tagSPECIALTYPE1))
					renameType(idx,AcmXmlTagNames.tagSPECIALTYPE1);
				else
					if (typeName.startsWith(AcmXmlTagNames.tagSPECIALTYPE2))
						renameType(idx,AcmXmlTagNames.tagSPECIALTYPE2);
				// The type's parent gets the envId prefix on its name and description. valueSet is
				// set to Yes, which requires that element to already hold text in the template.
				concatChildNodeValue(idx.getParentNode(),  AcmXmlTagNames.tagNAME, m_envId);
				concatChildNodeValue(idx.getParentNode(),  AcmXmlTagNames.tagDESCRIPTION, m_envId);
				setLocalNodeValue(((Element)idx.getParentNode()).getElementsByTagName(AcmXmlTagNames.tagVALUESET).item(0), "Yes");
				Iterator keys = valuesHashtable.keySet().iterator();
				Iterator values =  valuesHashtable.values().iterator();
				// Each value is appended as a new text node to the first descendant with the key's
				// tag; a key with no such element raises NullPointerException.
				while((keys.hasNext()) && (values.hasNext())){
					String keyString =(String) keys.next();		
					String valueString = (String) values.next();
					setChildNodeValue(idx, keyString, valueString);
				}
			}
			
		}
	}
		
	void renameType(Node idx, String name){
		idx.getAttributes().item(0).setNodeValue(name);
	}
	
	boolean isTypeNodeOfType(Node typeNode, String type){
		
		return(typeNode.getAttributes().item(0).getNodeValue().equals(type));
	}
	
	/**
	 * Puts the input value under inputTag in front of the template element's text, or adds it as
	 * the only text when the element is empty. Returns the combined text, or null in the empty
	 * case.
	 */
	String setTemplateNodeValue(Node input, String inputTag, Node template, String templateTag)
	throws UamsException{
		 String peName = "";
		if (input != null)
		 peName = getlocalNodeValue(input, inputTag);
		 Node newNode = ((Element)template).getElementsByTagName(templateTag).item(0);
		 String nodeValue = null;
		 Node existingnode = newNode.getFirstChild();
		 if (existingnode==null){
			 newNode.appendChild(m_generatedEnvDoc.createTextNode(peName));
		 }else{
			 nodeValue =  peName+  existingnode.getNodeValue();
			 setLocalNodeValue(newNode, nodeValue);
			 
		 }
		 return(nodeValue);
	}
	
	
	/**
	 * Returns the text of the first descendant named nodeName. A missing element, or one without
	 * children, turns the NullPointerException into a UamsException that names the tag.
	 */
	String getlocalNodeValue(Node node, String nodeName)throws UamsException{
		try{
		return(((Element) node).getElementsByTagName(nodeName).item(0).getFirstChild().getNodeValue());
		}catch (NullPointerException e){
			throw new UamsException("Mandatiory parameter "+ nodeName +" is missing");
		}
	}
	
	/**
	 * Replaces the first child's value, so the node must already have a child.
	 */
	void setLocalNodeValue(Node node, String value){
		node.getFirstChild().setNodeValue(value);
	}
	
	void setChildNodeValue(Node node, String childName, String value){
		((Element)node).getElementsByTagName(childName).item(0).appendChild(m_generatedEnvDoc.createTextNode(value));
	}
	
	/**
	 * Puts value in front of the child's current text: value E1 and text Env give E1Env, which is
	 * stored and returned.
	 */
	String concatChildNodeValue(Node node, String childName, String value)throws UamsException{
		String newVal = value + getlocalNodeValue(node, childName);
		((Element) node).getElementsByTagName(childName).item(0).getFirstChild().setNodeValue(newVal);
		return(newVal);
	}
	
	/**
	 * Adds value after the current text instead: text LE_ and value E1Env give LE_E1Env.
	 */
	String concatToChildNodeValue(Node node, String childName, String value)throws UamsException{
		String newVal = getlocalNodeValue(node, childName)+value;
		((Element) node).getElementsByTagName(childName).item(0).getFirstChild().setNodeValue(newVal);
		return(newVal);
	}
	
}
