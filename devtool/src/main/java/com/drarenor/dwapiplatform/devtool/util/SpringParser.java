/*
 * Merges Spring XML bean definitions from a folder into an existing module file. springFlow clears
 * the shared static listNodeList and calls readAllXMLFile, which parses each non-directory entry
 * whose path contains ".xml" and stores the child list of each root element. It then deep-copies
 * every child that isSkipNode does not reject under a new beans root and hands that root to
 * outputNew, which appends the copies into destinationFile through XMLUtils. listNodeList is reset
 * only in springFlow, so calling readAllXMLFile directly also merges lists kept from earlier runs.
 * output is a separate path that writes a single node to springParser\spring-module.xml under a
 * given folder.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SpringParser {
	
	static List<NodeList> listNodeList;
	
	public static void springFlow(String sourceFolder,String appId, String moduleName, String destinationFile) throws Exception{
		try {
			// Without this reset, nodes gathered by a previous call would be merged into the file
			// a second time.
			listNodeList = new ArrayList<>();
			readAllXMLFile(sourceFolder,appId,moduleName,destinationFile);
		}catch(ParserConfigurationException | SAXException | IOException e) {
			// The checked exceptions are rethrown unchanged, and any other Exception propagates
			// through the throws clause anyway.
			throw e;
		}
	}
	private static void getNode(Document doc,String sourceFolder)throws Exception{
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		// Stores the root's child list, including whitespace and comment nodes; sourceFolder is not
		// used.
		listNodeList.add(nodeList);
	}
	public static void output(Node node,String xmlFilePath,String destinationFolder) throws Exception{
		TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = transFactory.newTransformer();
            // The file gets only the node's markup, with no XML declaration and no added
            // indentation.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");

            DOMSource source = new DOMSource();
            source.setNode(node);
            File confFolder = new File(destinationFolder+"\\springParser\\");
            if(!confFolder.exists()) {
            	confFolder.mkdirs();
            	try {
            		confFolder.createNewFile();
            	}catch(IOException e ) {
            		e.printStackTrace();
            	}
            }
            // The target file is overwritten on every call.
            File file = new File(destinationFolder+"\\springParser\\spring-module.xml");
            StreamResult result = new StreamResult(file);
            transformer.transform(source, result);
           
        } catch (TransformerConfigurationException e) { 
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
	}
	/**
	 * sourceFolder must be an existing directory: listFiles returns null otherwise and the loop
	 * then throws. Always returns null; the result is written through outputNew.
	 */
	public static NodeList readAllXMLFile(String sourceFolder,String appId,String moduleName,String destinationFile) throws Exception{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// 不解析外部實體
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		List<String> xmlFileList = new ArrayList<String>();
		File file = new File(sourceFolder);
		File tempList[] = file.listFiles();
		for (int i = 0; i < tempList.length; i++) {
			// The ".xml" test matches anywhere in the path, so a name like "a.xml.bak" also
			// qualifies, while spring-module.xml is excluded only by its exact name.
			if (!tempList[i].isDirectory() && tempList[i].toString().contains(".xml")&& !tempList[i].getName().equals("spring-module.xml")) {
				xmlFileList.add(sourceFolder+"\\"+tempList[i].toString());
				DocumentBuilder builder = factory.newDocumentBuilder();
	            doc = builder.parse(tempList[i].toString());
				getNode(doc,sourceFolder);
			}
		}
		// A second factory with default settings is used only to create the empty output document.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document outputDoc = docBuilder.newDocument();
        Element rootElement = outputDoc.createElement("beans");
        outputDoc.appendChild(rootElement);
        Node nNode  = null;
        for(NodeList nodeList:listNodeList) {
            // Whitespace text and comment nodes pass isSkipNode, because it matches element names
            // only, so they are copied into the output as well.
            for(int i =0;i<nodeList.getLength();i++) {
            	nNode  = nodeList.item(i);  
            	if(!isSkipNode(nNode)) {
            		// The deep copy is adopted into outputDoc before appending, because a node
            		// owned by another document cannot be appended there; the parsed source
            		// documents stay unchanged.
            		Node newNode = nNode.cloneNode(true);
            		outputDoc.adoptNode(newNode);
            		outputDoc.getDocumentElement().appendChild(newNode);
            	}
            }
        }
       outputNew(rootElement,sourceFolder,appId,moduleName,destinationFile);
       return null;
	}
	/**
	 * Rejects context:annotation-config, context:component-scan, context:property-placeholder, a
	 * bean whose id is serviceInputOutputInterceptor, and an aop:config whose first element child
	 * has the id logInputOutPointCut; every other node is kept. Matching uses the qualified name,
	 * so the same elements under a different prefix are kept.
	 */
	public static boolean isSkipNode(Node node) {
		boolean result =false;
		if("context:annotation-config".equals(node.getNodeName()))
			return true;
		if("context:component-scan".equals(node.getNodeName()))
			return true;
		if("bean".equals(node.getNodeName())){
			// The attribute map of a bean element is never null, so this loop needs no null check,
			// unlike the aop:config branch below.
			NamedNodeMap map = node.getAttributes();
			for(int x=0;x<map.getLength();x++) {
				Node attributeNode = map.item(x);
				if("id".equals(attributeNode.getNodeName())&& "serviceInputOutputInterceptor".equals(attributeNode.getNodeValue())) {
					return true;
				}
			}
		}
		if("context:property-placeholder".equals(node.getNodeName()))
			return true;
		if("context:annotation-config".equals(node.getNodeName()))
			return true;
		if("aop:config".equals(node.getNodeName())) {
			// Only the first element child is checked, on the assumption that it is the pointcut
			// element; text and comment nodes before it are passed over.
			Node aopPointcutNode = node.getFirstChild();
			while(aopPointcutNode != null && aopPointcutNode.getNodeType() != Node.ELEMENT_NODE) {
				aopPointcutNode = aopPointcutNode.getNextSibling();
			}
			NamedNodeMap map = aopPointcutNode == null ? null : aopPointcutNode.getAttributes();
			for(int x=0;map != null && x<map.getLength();x++) {
				Node attributeNode = map.item(x);
				if("id".equals(attributeNode.getNodeName())&& "logInputOutPointCut".equals(attributeNode.getNodeValue())) {
					return true;
				}
			}
			
		}
		return result;
	}
	
	/**
	 * Appends the merged children to the document XMLUtils reads from destinationFile, then
	 * writes it back there. importNode makes copies, so newNodeList does not change while it is
	 * being iterated.
	 */
	public static void outputNew(Node newRootNode,String sourceFolder,String appId,String moduleName,String destinationFile) throws Exception{
		// Nothing is de-duplicated: running twice with the same sources appends the same nodes to
		// the file twice.
		Document interfaceSpringModuleDoc = XMLUtils.read(destinationFile);
		Element interfaceSpringModuleRootElement = interfaceSpringModuleDoc.getDocumentElement();
		NodeList newNodeList = newRootNode.getChildNodes();
		for (int i = 0; i < newNodeList.getLength(); i++) {
			Node newNode = newNodeList.item(i);
			Node afterImportNode = interfaceSpringModuleDoc.importNode(newNode, true);
			interfaceSpringModuleRootElement.appendChild(afterImportNode);
		}
		XMLUtils.write(interfaceSpringModuleDoc, destinationFile);
	}
	
}
