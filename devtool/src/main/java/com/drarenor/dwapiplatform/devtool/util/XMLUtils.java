/*
 * Reads an XML file into a DOM and writes a DOM back to a file as UTF-8, so callers can edit files
 * such as pom.xml in between.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML 檔案讀寫的工具
 */
public class XMLUtils {

    /**
     * 讀取 XML 檔案, 保留縮排的空白文字節點
     */
    public static Document read(String path) throws Exception {
        // The default factory keeps whitespace text nodes, so existing indentation survives a
        // rewrite.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        // Marking the document standalone keeps the writer from adding standalone="no" to the
        // declaration.
        document.setXmlStandalone(true);
        return document;
    }

    /**
     * 將 XML 文件寫入檔案(UTF-8)
     */
    public static void write(Document document, String path) throws Exception {
        // No indent is set, so nodes added by callers get no line breaks of their own.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(new File(path)));
    }
}
