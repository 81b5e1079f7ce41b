/*
 * Leaf of the import tree. It is an immutable record of a file's display name, path and
 * last-modified text, which NodeTreeAdapter's file rows show.
 */
package com.android.labelprintsdk.mode;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * One spreadsheet file of the import sheet.
 */
public class SecondNode extends BaseNode {
    private final String name;
    private final String path;
    private final String lastModified;

    public SecondNode(String name, String path, String lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Already text; it is shown as given, with no date formatting here.
     */
    public String getLastModified() {
        return lastModified;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Null marks the node as a leaf with no children to expand.
        return null;
    }
}
