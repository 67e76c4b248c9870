/*
 * Tree of named configuration nodes, each with string attributes and named integer ranges.
 * Attribute lookups fall back up the parent chain, so a child inherits any attribute it does not
 * set itself. Children are kept in a HashMap keyed by name. Because of that, the find methods
 * return the first match in an unspecified order when more than one child qualifies.
 */
package com.tortenor.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigNode {

    private ConfigNode parent;
    private String name;
    private Map<String, String> attributes;
    private Map<String, IntRange[]> ranges;
    private Map<String, ConfigNode> children;

    public ConfigNode(String nodeName) {
        this(nodeName, null, null);
    }

    /**
     * The given maps are copied shallowly, so the IntRange arrays themselves are shared with the
     * caller.
     */
    public ConfigNode(String nodeName, Map<String, String> attributes, Map<String, IntRange[]> ranges) {
        this.name = nodeName;
        this.attributes = new HashMap<>();
        if(attributes != null) {
            this.attributes.putAll(attributes);
        }
        this.ranges = new HashMap<>();
        if(ranges != null) {
            this.ranges.putAll(ranges);
        }
        children = new HashMap<>();
    }

    /**
     * Uses the inherited lookup, so a child without its own attribute matches when this node or an
     * ancestor holds the value. value must be non-null because equals is called on it.
     */
    public ConfigNode findChildByAttribute(String attributeName, String value) {
        for(ConfigNode child: children.values()) {
            if(value.equals(child.getAttribute(attributeName))) {
                return child;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String attributeName) {
        String value =attributes.get(attributeName);
        if(value == null && parent != null) {
            return parent.getAttribute(attributeName);
        } else {
            return value;
        }
    }

    void addChild(ConfigNode childNode) {
        String nodeName = childNode.getName();
        // A second child with an existing name is ignored, keeping the first one, and its parent
        // is left unset.
        if(children.containsKey(nodeName)) {
            return;
        }
        childNode.parent = this;
        children.put(nodeName, childNode);
    }

    void addChildren(List<ConfigNode> children) {
        for (ConfigNode node : children) {
            addChild(node);
        }
    }

    /**
     * True when any range listed under rangeName contains the value; an unknown name gives false.
     */
    boolean matchesRange(String rangeName, int value) {
        IntRange[] range = ranges.get(rangeName);
        if(range != null) {
            for(IntRange r : range) {
                if(r.contains(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ConfigNode findChildByName(String elementName) {
        for(ConfigNode child: children.values()) {
            if(child.getName().equals(elementName)) {
                return child;
            }
        }
        return null;
    }

    public ConfigNode findChildMatchingRange(String rangeName, int rangeValue) {
        for (ConfigNode child : children.values()) {
            if (child.matchesRange(rangeName, rangeValue)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Detached children keep their parent reference, so their attribute lookups still fall back to
     * this node.
     */
    void clear() {
        children.clear();
    }

    public List<ConfigNode> getChildren() {
        return new ArrayList<>(children.values());
    }
}
