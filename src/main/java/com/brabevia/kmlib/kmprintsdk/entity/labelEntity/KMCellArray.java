/*
 * Keeps a grid of KMCell objects whose row and column counts are cached in nrow and ncol, and
 * every method that adds or removes a row or column updates them. A merged range is a header cell
 * holding a KMCellBody whose rowSpan and colSpan cover the range; the other cells point to the
 * header through headCol and headRow. Join and Split rewrite these links and return the element
 * tied to the resulting top-left body, taken from or added to the owner's ElementsB. decCol,
 * decRow and incCol refuse to cut through a range, while incRow stretches it instead.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.text.TextUtils;

import app.imaging.Logger;
import app.imaging.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

//存储KMCellBody,负责维护(插入/删除/拆分/组合 一行/一列）
public class KMCellArray {
    /**
     * The outer list holds rows and each inner list holds columns, so access is always
     * arr.get(row).get(col).
     */
    private final List<List<KMCell>> arr;
    private int nrow;// cached total row size
    private int ncol;// cached total col size

    public KMCellArray() {
        nrow = 0;
        ncol = 0;
        arr = new ArrayList<>();
    }

    /**
     * Builds a col-by-row grid of unmerged cells, each its own header with a 1x1 body. The
     * parameters are in column-then-row order.
     */
    public KMCellArray(int col, int row) {
        nrow = row;
        ncol = col;
        arr = new ArrayList<>();
        for (int Nrow = 0; Nrow < nrow; Nrow++) {
            List<KMCell> list = new ArrayList<>();
            arr.add(list);
            for (int Ncol = 0; Ncol < col; Ncol++) {
                list.add(new KMCell(Ncol, Nrow));
            }
        }
    }

    /**
     * Merges the inclusive rectangle from (fC,fR) to (tC,tR) and returns its element, or null when
     * an existing range crosses the border. On the first row no cell may belong to a header above
     * it, and on the last row no range may extend below. On every row the left cell must not
     * belong to a header further left, and the range at the right edge must not pass tC. Bounds
     * are not checked, so indices outside the grid throw.
     */
    public ElementBase Join(ElementTable tbl, int fC, int fR, int tC, int tR) {
        // segment checking
        for (int r = fR; r <= tR; r++) {
            List<KMCell> crr = arr.get(r);
            if (r == fR) {
                for (int c = fC; c <= tC; c++) {
                    KMCell one = crr.get(c);
                    if (one.headRow < r) {
                        return null;
                    }
                }
            }
            if (r == tR) {
                for (int c = fC; c <= tC; c++) {
                    KMCell one = crr.get(c);
                    if (!one.isHeader()) {
                        one = arr.get(one.headRow).get(one.headCol);
                    }
                    // For example, a header at row 2 with rowSpan 3 covers rows 2 to 4, so with tR
                    // at 3 the range sticks out and the join is refused.
                    if (one.headRow + one.body.rowSpan - 1 > r) {
                        Logger.logPlain("下跨行：" + (one.headRow + one.body.rowSpan - 1) + "," + r);
                        return null;
                    }
                }
            }

            KMCell one = crr.get(fC);
            if (one.headCol < fC)
                return null;
            one = crr.get(tC);
            if (!one.isHeader()) {
                one = arr.get(one.headRow).get(one.headCol);
            }
            if (one.headCol + one.body.colSpan - 1 > tC) {
                Logger.logPlain("右跨列：" + (one.headCol + one.body.colSpan - 1) + "," + tC);
                return null;
            }
        }
        //首个元素作为新元素的源，
        // 合并所有的Body为children,
        // 生成新的Element
        KMCellBody body = new KMCellBody(fC, fR);
        // The spans cover the whole rectangle; each old header body is stored in children so Split
        // can restore it.
        body.colSpan = tC - fC + 1;
        body.rowSpan = tR - fR + 1;
        body.children = new ArrayList<>();
        ElementBase eb = null;
        for (int r = fR; r <= tR; r++) {
            List<KMCell> crr = arr.get(r);
            for (int c = fC; c <= tC; c++) {
                KMCell one = crr.get(c);
                // Only headers carry a body. The first header with an element id supplies the
                // element to copy, and each header body becomes a child of the new body.
                if (one.isHeader()) {// header is included
                    if (null == eb && !TextUtils.isEmpty(one.getCellBody().elementId))
                        eb = tbl.m_owner.findBElement(one.getCellBody().elementId);
                    body.children.add(one.body);
                    one.body = body;// set the header to be the Joined Cell
                }
                // at last! do not forget to set the hint to new header
                one.headCol = fC;
                one.headRow = fR;
                if (!one.isHeader()) {
                    one.body = null;// release!
                }
            }
        }
        // When a merged body had an element, its clone is given the table as parent and registered
        // through replaceElementsB under the new body's id. Otherwise getorBuildElement finds or
        // creates a text element for the new body.
        ElementBase retEB = null;
        if (null != eb) {
            retEB = eb.clone();
            retEB.parentID = tbl.Id;
            body.elementId = retEB.Id;
            tbl.m_owner.replaceElementsB(body.elementId, retEB);
        } else {
            retEB = body.getorBuildElement(tbl.m_owner.ElementsB, tbl);
        }
        // The merged cell starts out selected.
        body.selected = true;
        return retEB;
    }

    /**
     * Appends src's rows to arr one cell at a time, cloning each cell and its body with be as the
     * owning element, so the target array should start empty.
     */
    public void Nclone(ElementBase be, KMCellArray src) throws CloneNotSupportedException {
        // 逐次复制: 仅对Body部分有影响
        nrow = src.nrow;
        ncol = src.ncol;
        for (int r = 0; r < nrow; r++) {
            List<KMCell> crr = new ArrayList<>();
            arr.add(crr);
            List<KMCell> srr = src.getRow(r);
            for (int c = 0; c < ncol; c++) {
                KMCell one = srr.get(c);
                crr.add(one.Nclone(be));
            }
        }
    }

    // Split one cell to 1x1
    public ElementBase Split(ElementTable tbl, int c, int r) {
        ElementBase newbody = null;
        KMCell cell = arr.get(r).get(c);
        int h_col = cell.headCol;
        int h_row = cell.headRow;
        KMCell headcell = arr.get(h_row).get(h_col);
        if (headcell.body.rowSpan == 1 && headcell.body.colSpan == 1) {
            return null;
        }
        // 必须备份到局部变量，否则当主子为同一变量时，引用children会为null指针
        List<KMCellBody> tmpchildren = headcell.body.children;
        int N = tmpchildren.size();
        for (int i = 0; i < N; i++) {
            KMCellBody sub = tmpchildren.get(i);// 子单元格
            int sub_h_col = sub.x;
            int sub_h_row = sub.y;
            // 默认选中第一个子单元格
            sub.selected = i == 0;
            KMCell top_one = arr.get(sub_h_row).get(sub_h_col);
            top_one.body = sub;
            // set to it's own
            top_one.headCol = sub_h_col;
            top_one.headRow = sub_h_row;
            // Sub0 should be supported for return
            if (0 == i) {
                newbody = sub.getorBuildElement(tbl.m_owner.ElementsB, tbl);
            }
        }
        return newbody;
    }

    /**
     * Deletes column c only when no merged range touches it. For example, a header at column 1
     * with colSpan 2 gives 1+2-1 = 2 > 1, so deleting column 1 shows a toast asking the user to
     * split first and returns false. On success, the cells to the right shift left together with
     * their bodies.
     */
    public boolean decCol(int c) {
        // first to check if all cell is 1x1
        if (c < 0 || c >= ncol) {
            return false;
        }

        for (int r = 0; r < nrow; r++) {
            KMCell cell = arr.get(r).get(c);
            KMCell mH = arr.get(cell.headRow).get(cell.headCol);
            if ((mH.x < c) || (mH.body != null && (mH.x + mH.body.colSpan - 1) > c)) {
                ToastUtil.show("该列有多列单元格，请先拆分");
                return false;
            }
        }

        for (int rr = 0; rr < nrow; rr++) {
            List<KMCell> col = arr.get(rr);
            col.remove(c);
            for (int cc = c; cc < ncol - 1; cc++) {
                KMCell cell = col.get(cc);
                cell.incColNo(-1);
            }
        }
        ncol--;
        return true;
    }

    // to delete is for Dec Row/Col
    public boolean decRow(int r) {
        // first to check if all cell is 1x1
        if (r < 0 || r >= nrow)
            return false;

        List<KMCell> row = arr.get(r);
        // check if row contains Multi cell
        for (int c = 0; c < ncol; c++) {
            KMCell cell = row.get(c);
            KMCell mH = arr.get(cell.headRow).get(cell.headCol);
            if ((mH.y < r) || (mH.body != null && (mH.y + mH.body.rowSpan - 1) > r)) {
                ToastUtil.show("该行有多行单元格，请先拆分");
                return false;
            }
        }
        // nrow is decremented before the shift loop so that rr covers only the rows that moved up.
        arr.remove(r);
        nrow--;
        for (int rr = r; rr < nrow; rr++) {
            List<KMCell> trr = arr.get(rr);
            for (int cc = 0; cc < ncol; cc++) {
                trr.get(cc).incRowNo(-1);
            }
        }
        return true;
    }

    public void fromXml(Node nodeCell) {

    }

    /**
     * Returns a body only at a header position; cells covered by a merge and positions outside the
     * grid give null.
     */
    public KMCellBody getCellAt(int _x, int _y) {
        //当用户拖动Element时，判断ParentID,找寻对应的KMCellBody
        if (_y < 0 || _y >= nrow || _x < 0 || _x >= ncol)
            return null;
        KMCell one = arr.get(_y).get(_x);
        return one.isHeader() ? one.body : null;
    }

    /**
     * Unlike getCellAt, a covered position resolves to its header's body, so every cell in a range
     * returns the same body.
     */
    public KMCellBody getCellOn(int _x, int _y) {
        if (_y < 0 || _y >= nrow || _x < 0 || _x >= ncol)
            return null;
        KMCell one = arr.get(_y).get(_x);
        if (!one.isHeader())
            one = arr.get(one.headRow).get(one.headCol);
        return one.body;
    }

    /**
     * Returns the live row list without copying it, so changes made by the caller alter the grid.
     */
    public List<KMCell> getRow(int row) {
        return arr.get(row);
    }

    // to insert is for header inc Row/Col
    public boolean incCol(int c) {
        if (c < 0 || c > ncol)
            return false;

        if (c < ncol) {
            // scan the column and verify all the cell is Header
            for (int r = 0; r < nrow; r++) {
                KMCell cell = arr.get(r).get(c);
                if (cell.headCol < cell.x)
                    // !! no position for new col!
                    return false;
            }
        }

        // inc Col and Insert fake Cells
        for (int r = 0; r < nrow; r++) {
            List<KMCell> col = arr.get(r);
            // New cells are 1x1 headers. The bound ncol + 1 reaches the last shifted cell because
            // ncol is incremented only after the loop.
            col.add(c, new KMCell(c, r));
            for (int cc = c + 1; cc < ncol + 1; cc++) {
                KMCell one = col.get(cc);
                one.incColNo(1);
            }
        }

        ncol++;
        return true;
    }

    // to insert is for Inc Row
    public boolean incRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex > nrow)
            return false;

        // inc Row and Insert fake cells
        List<KMCell> row = new ArrayList<>();// row model
        for (int c = 0; c < ncol; c++) {
            KMCell cell = new KMCell(c, rowIndex);
            if (rowIndex < nrow) {
                // check if row can insert
                KMCell one = arr.get(rowIndex).get(c);
                if (one.headRow < one.y) {
                    // this cell is not header ,that means it's also N x 1+ cell
                    // build the fake cell indicate Baby of the Header
                    cell.headCol = one.headCol;
                    cell.headRow = one.headRow;
                    cell.body = null;// make fake
                    // The covered cell moves down without changing its header link. rowSpan grows
                    // only in the header's own column, so once per range: for a header at (1,1)
                    // with colSpan 2 and rowSpan 2, inserting at row 2 raises rowSpan to 3 just
                    // once.
                    one.y++;
                    if (one.headCol == c)
                        arr.get(one.headRow).get(one.headCol).body.rowSpan++;
                } else {// i am the header ,so it's OK to shift other header
                    one.incRowNo(1);
                }
            }
            // finally, insert one in row
            row.add(cell);
        }
        arr.add(rowIndex, row);
        nrow++;
        // the shift the row info
        for (int r = rowIndex + 2; r < nrow; r++) {
            List<KMCell> crr = arr.get(r);
            for (int c = 0; c < ncol; c++) {
                KMCell one = crr.get(c);
                if (one.headRow < rowIndex)
                    one.y++;
                else
                    one.incRowNo(1);
            }
        }
        return true;
    }

    /**
     * Clears the selection on every header body. A header with a null body first gets a fresh 1x1
     * body at its position, so afterwards every header has a body.
     */
    public void unSelecedAll() {
        Logger.logPlain("取消所有单元格的选择");
        for (int r = 0; r < nrow; r++) {
            List<KMCell> crr = arr.get(r);
            for (int c = 0; c < ncol; c++) {
                KMCell one = crr.get(c);
                if (one.isHeader()) {
                    if (one.body == null) {
                        one.body = new KMCellBody(c, r);
                    }
                    one.body.selected = false;
                }
            }
        }
    }

}
