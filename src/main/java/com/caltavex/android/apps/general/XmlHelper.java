package com.caltavex.android.apps.general;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class XmlHelper {

    /**
     * Element children of parent along a '|'-separated path of names, resolved level by level:
     * "grid|cells|cell" gives every cell of every cells element of every grid element.
     */
    public static List<Node> getSubNodes(String path, Node parent) {
        List<Node> nodes = new ArrayList<Node>();
        nodes.add(parent);
        for (String name : path.split("\\|")) {
            List<Node> next = new ArrayList<Node>();
            for (Node node : nodes) {
                NodeList children = node.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
                        next.add(child);
                }
            }
            nodes = next;
        }
        return nodes;
    }
}
