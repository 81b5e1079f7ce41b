package com.android.labelprintsdk.mode;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A folder group of the import sheet (app files or phone storage), holding its spreadsheets.
 */
public class FirstNode extends BaseExpandNode {
    private final List<BaseNode> childNode;
    private final String title;

    public FirstNode(List<BaseNode> childNode, String title) {
        this.childNode = childNode;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The library reads this list to expand the group. The list is kept as passed, so later
     * changes to it show in the tree.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
