/*
 * Holds one slot of a table grid: its own position x,y, the position of the header cell that owns
 * it after a merge, and a body that a header keeps. isHeader compares the two positions, and the
 * inc methods shift position, header link and body together.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Point;

public class KMCell implements Cloneable {
    public int x, y;
    public int headCol, headRow;

    public KMCellBody body;
    public int lockState;

    public KMCell(int _x, int _y) {
        x = _x;
        y = _y;
        headCol = _x;// 初始值
        headRow = _y;// 初始值
        lockState = 0;
        body = new KMCellBody(_x, _y);
    }

    /**
     * clone() copies fields shallowly, so the body is replaced with its own Nclone and the copy
     * shares no body with this cell.
     */
    public KMCell Nclone(ElementBase be) throws CloneNotSupportedException {
        KMCell target = (KMCell) this.clone();
        if (body != null) {
            target.body = body.Nclone(be);
        }
        return target;
    }

    public KMCellBody getCellBody() {
        return body;
    }

    public Point getPos() {
        return new Point(headCol, headRow);
    }

    public void incColNo(int delta) {
        x += delta;
        headCol += delta;
        if (body != null)
            body.incColNo(delta);
    }

    public void incRowNo(int delta) {
        y += delta;
        headRow += delta;
        if (body != null)
            body.incRowNo(delta);
    }

    public boolean isHeader() {
        return (headCol == x) && (headRow == y);
    }

    public boolean isLocked() {
        return lockState != 0;
    }

}
