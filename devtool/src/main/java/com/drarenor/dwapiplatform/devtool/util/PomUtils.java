/*
 * Merges Maven dependencies from one pom.xml into another using DOM. getDependenciesNode finds the
 * dependencies element among the direct children of the document's first node.
 * mergeDependenciesNode copies every child of the source's element into the target's, creating the
 * target element if it is absent. It then saves the target through XMLUtils.
 */
package com.drarenor.dwapiplatform.devtool.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PomUtils {

    /**
     * 取得dependencies節點
     *
     * @param doc
     * @return
     * @throws Exception
     */
    public static Node getDependenciesNode(Document doc) throws Exception {
        // Only direct children are searched, so a dependencies element nested in
        // dependencyManagement or in a profile is not found. null is returned when nothing
        // matches.
        NodeList pomProjectNodeList = doc.getFirstChild().getChildNodes();
        Node node = null;
        Node result = null;
        for (int i = 0; i < pomProjectNodeList.getLength(); i++) {
            node = pomProjectNodeList.item(i);
            String nodeName = node.getNodeName();
            if ("dependencies".equals(nodeName)) {
                result = node;
                break;
            }
        }
        return result;
    }

    /**
     * 把來源的pom的dependencies節點底下所有子節點複製到目的pom的dependencies節點下面
     *
     * @param sourcePomPath
     * @param targetPomPath
     * @throws Exception
     */
    public static void mergeDependenciesNode(String sourcePomPath, String targetPomPath) throws Exception {
        Document sourceDoc = XMLUtils.read(sourcePomPath);
        Document targetDoc = XMLUtils.read(targetPomPath);
        Node sourceDependenciesNode = getDependenciesNode(sourceDoc);
        Node targetDependenciesNode = getDependenciesNode(targetDoc);
        //來源沒有dependencies節點就沒有要合併的依賴
        if (sourceDependenciesNode == null) {
            return;
        }
        //目的沒有dependencies節點時在project下建立一個
        if (targetDependenciesNode == null) {
            // The new element is appended as the last child of the document's first node.
            targetDependenciesNode = targetDoc.getFirstChild().appendChild(targetDoc.createElement("dependencies"));
        }
        NodeList sourceDependencyNodes = sourceDependenciesNode.getChildNodes();
        Node sourceDependencyNode = null;

        // All child nodes are copied, including whitespace text and comments. A dependency already
        // present in both poms appears twice in the result.
        for (int i = 0; i < sourceDependencyNodes.getLength(); i++) {
            sourceDependencyNode = sourceDependencyNodes.item(i);
            // cloneNode(true) copies the whole subtree. adoptNode moves the copy into targetDoc so
            // that appendChild accepts it, because a DOM node cannot be inserted into a different
            // document.
            Node newNode = sourceDependencyNode.cloneNode(true);
            targetDoc.adoptNode(newNode);
            targetDependenciesNode.appendChild(newNode);
        }

        //最後把targetPom寫回去
        XMLUtils.write(targetDoc, targetPomPath);
    }
}
