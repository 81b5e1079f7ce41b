/*
 * Stores the merge data for a table slot: its position, its spans, the id of the element shown in
 * it, its selection state, and the bodies absorbed by a join, which form a tree that Split
 * unpacks. The geometry methods turn column and row indices into offsets and sizes by adding the
 * given column widths and row heights plus the gap between cells. getorBuildElement ties a body to
 * an element in a list, creating a blank text element with a generated id when none matches.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.PointF;
import android.text.TextUtils;

import app.imaging.ByteFormatter;

import java.util.ArrayList;
import java.util.List;

public class KMCellBody implements Cloneable {
    public int rowSpan;// 行数
    public int colSpan;// 列数
    public int x;// 占一个格子的左边列号
    public int y;// 占一个格子的顶部行号
    public String elementId;// 元素快照关联的ID（如果有）
    public boolean selected;// 选中状态
    public List<KMCellBody> children;// 作为递归的子节点 标识子节点也是复合的

    public KMCellBody(int _x, int _y) {
        x = _x;
        y = _y;
        rowSpan = 1;
        colSpan = 1;
        children = null;// 原子节点
    }

    /**
     * Adds the width of each column to the left plus one gap per column. For example, x of 2 with
     * widths 10 and 15, a gap of 1 and a start of 0 gives 27.
     */
    public float CellPosX(List<Float> colWidth, List<Float> rowHeight, float startX, float Space) {
        float pos_x = startX;
        for (int i = 0; i < x; i++) {
            pos_x += colWidth.get(i) + Space;
        }
        return pos_x;
    }

    public float CellPosY(List<Float> colWidth, List<Float> rowHeight, float startY, float Space) {
        float pos_y = startY;
        for (int i = 0; i < y; i++) {
            pos_y += rowHeight.get(i) + Space;
        }
        return pos_y;
    }

    /**
     * clone() is shallow, so a linked element is cloned as well: the clone is given eb as parent,
     * added to the owner's ElementsB, and its id is stored in the copy. Children are cloned
     * recursively, so the copy shares no bodies with this one.
     */
    public KMCellBody Nclone(ElementBase eb) throws CloneNotSupportedException {
        KMCellBody KB = (KMCellBody) this.clone();
        // clone element if valid
        if (!TextUtils.isEmpty(KB.elementId)) {
            String id = KB.elementId;
            ElementBase one = eb.m_owner.findBElement(id);
            ElementBase newone = one.clone();
            newone.parentID = eb.Id;
            KB.elementId = newone.Id;
            eb.m_owner.ElementsB.add(newone);
        }
        if (children != null) {
            KB.children = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                KMCellBody body = children.get(i).Nclone(eb);
                KB.children.add(body);
            }
        }
        return KB;
    }

    public PointF calcCellPos(List<Float> colWidths, List<Float> rowHeights, float startX, float Space) {
        float x_start = startX;
        float y_start = startX;

        for (int col = 0; col < x; col++) {
            x_start = x_start + colWidths.get(col) + Space;
        }

        for (int row = 0; row < y; row++) {
            y_start = y_start + rowHeights.get(row) + Space;
        }

        return new PointF(x_start, y_start);
    }

    /**
     * Starts from the head cell and, for each extra spanned column, adds a gap plus the next
     * width, skipping columns beyond the list. For example, colSpan 2 at column 0 with widths 10
     * and 15 and a gap of 1 gives 26; rows are handled the same way.
     */
    public PointF calcCellSize(int headCol, int headRow, List<Float> colWidths, List<Float> rowHeights, float space_mm) {
        // 左上角为核心，计算到右下角
        float ESize_x = colWidths.get(headCol);
        for (int i = 1; i < colSpan; i++) {
            if (headCol + i < colWidths.size()) {
                ESize_x += space_mm;
                ESize_x += colWidths.get(headCol + i);
            }
        }

        float ESize_y = rowHeights.get(headRow);
        for (int i = 1; i < rowSpan; i++) {
            if (headRow + i < rowHeights.size()) {
                ESize_y += space_mm;
                ESize_y += rowHeights.get(headRow + i);
            }
        }
        return new PointF(ESize_x, ESize_y);
    }

    /**
     * Looks up elementId in ebs first and refreshes the parent column and row of any match.
     * Otherwise it creates a new ElementText with fixed size and chkAdjust on, parents it to be,
     * adds it to ebs and stores its generated id here, so the next call finds it.
     */
    public ElementBase getorBuildElement(List<ElementBase> ebs, ElementBase be) {
        // 不要跟真实元素打交道，只能用快照
        ElementBase find = null;
        if (!TextUtils.isEmpty(elementId)) {
            for (ElementBase one : ebs) {
                if (one.Id.equals(elementId)) {
                    // find by id
                    find = one;
                    break;
                }
            }
            if (find != null) {
                find.parentCol = x;
                find.parentRow = y;
                return find;
            }
        }
        // not found to create new one
        ElementText created = new ElementText(be.m_owner, "", 0, 0, 1, 1, 0, 0, 1);
        String id = ByteFormatter.generateId();
        created.Id = id;
        created.parentID = be.Id;
        created.parentCol = x;
        created.parentRow = y;
        created.autoWidth = false;
        created.autoHeight = false;
        created.chkAdjust = true;
        created.m_owner = be.m_owner;
        elementId = id;// push the id to self
        ebs.add(created);
        return created;
    }

    /**
     * Shifts the children before this body, so a merged body and everything it absorbed move
     * together.
     */
    public void incColNo(int delta) {
        if (children != null) {
            for (KMCellBody one : children)
                one.incColNo(delta);
        }
        x += delta;
    }

    public void incRowNo(int delta) {
        if (children != null) {
            for (KMCellBody one : children)
                one.incRowNo(delta);
        }
        y += delta;
    }

    /**
     * True for a body that has not absorbed others through a join.
     */
    public boolean isAtom() {
        return children == null;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + selected;
    }
}
