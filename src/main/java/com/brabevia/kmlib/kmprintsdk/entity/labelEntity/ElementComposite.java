/*
 * Groups several label elements into one composite that is drawn, scaled and moved as a unit.
 * intoElement records a member's id, makes its position relative to the composite and moves it
 * from the owner's Elements list to ElementsB. outElement reverses this, mapping the position back
 * through the composite's quarter-turn rotation. buildBitmap, changeScale and
 * recalcPositionAndSize look members up by id with m_owner.findBElement and skip any id that
 * resolves to null.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.imaging.Logger;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

// 组合对象，将多个对象组合成一个对象
public class ElementComposite extends ElementBase {
    /**
     * Serialized under the key collectIds; list order is drawing order, so later members are
     * painted over earlier ones.
     */
    @LabelAnnotation(name = "collectIds", type = "ListString")
    public List<String> members = new ArrayList<String>();// 包含的元素id列表

    public ElementComposite(LabelModel owner) {
        super(owner, ELEMENTTYPE.COMPOSITE, "", 0.0f, 0.0f, 15.0f, 9.0f, 1.0f);
    }

    @Override
    public void buildBitmap() {
        // super.buildBitmap runs first, so the normalBmp and rotatedBmp assigned below are the
        // ones kept.
        super.buildBitmap();
        float w = ElementWidth;
        float h = ElementHeight;
        normalBmp = Bitmap.createBitmap(UnitConvert.mm2PrintPX(w), UnitConvert.mm2PrintPX(h), Bitmap.Config.ARGB_4444);

        Canvas myCanvas = new Canvas(normalBmp);
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.RED);

        for (String memberId : members) {
            ElementBase member = m_owner.findBElement(memberId);
            if (member == null)
                continue;
            // Each member is rebuilt before it is drawn. Its rotatedBmp is placed at its stored
            // left/top, which intoElement made relative to the composite, so the composite's own
            // page position plays no part here.
            member.buildBitmap();
            float x = member.ElementLeft;
            float y = member.ElementTop;

            int xx = UnitConvert.mm2PrintPX(x);
            int yy = UnitConvert.mm2PrintPX(y);

            myCanvas.drawBitmap(member.rotatedBmp, xx, yy, null);
        }
        // The composite's own quarter turns are applied to the canvas to give the displayed bitmap.
        int turns = normalizeRotation(Rotation);
        if (turns != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(turns * 90);
            rotatedBmp = Bitmap.createBitmap(normalBmp, 0, 0, normalBmp.getWidth(), normalBmp.getHeight(), matrix, true);
        } else {
            rotatedBmp = normalBmp;
        }
    }

    @Override
    public void changeScale(float newScale) {
        for (String memberId : members) {
            ElementBase member = m_owner.findBElement(memberId);
            if (member == null)
                continue;
            member.changeScale(newScale);
        }
        super.changeScale(newScale);
    }

    public void updateSelected() {
    }

    // 向组合中加入对象
    public void intoElement(ElementBase m) {
        // Subtracting the composite's left/top turns the member's page position into an offset
        // inside the composite. For example, a member at (25, 12) in a composite at (20, 10) is
        // stored as (5, 2).
        members.add(m.Id);
        m.ElementLeft -= ElementLeft;
        m.ElementTop -= ElementTop;
        // The member leaves Elements for ElementsB, and outElement moves it back, so the two calls
        // must stay paired.
        m_owner.Elements.remove(m);
        Logger.logPlain("EEEEE="+m_owner.Elements.size());
        m_owner.ElementsB.add(m);
    }

    // 从组合中移除对象
    public void outElement(ElementBase m) {
        // 进入时位置保存为相对位置，拖入组合时为m.ElementLeft -= ElementLeft;
        members.remove(m.Id); // 加入集合时是相对位置
        float x, y;
        // The stored offset is in the composite's unrotated frame, so it is turned with the
        // composite before it is added. For one turn, a composite at left 10, top 20, height 8 and
        // a member at offset (2, 1) with height 3 give left 10 + 8 - (1 + 3) = 14 and top 20 + 2 =
        // 22.
        switch (normalizeRotation(Rotation)) {
        case 0:
            m.ElementLeft += ElementLeft;
            m.ElementTop += ElementTop;
            break;
        case 1:
            x = ElementLeft + ElementHeight - (m.ElementTop + m.ElementHeight);
            y = ElementTop + m.ElementLeft;
            m.ElementTop = y;
            m.ElementLeft = x;
            break;
        case 2:
            x = ElementLeft + ElementWidth - (m.ElementLeft + m.ElementWidth);
            y = ElementTop + ElementHeight - (m.ElementTop + m.ElementHeight);
            m.ElementLeft = x;
            m.ElementTop = y;
            break;
        case 3:
            x = ElementLeft + m.ElementTop;
            y = ElementTop + ElementWidth - (m.ElementLeft + m.ElementWidth);
            m.ElementLeft = x;
            m.ElementTop = y;
            break;
        }
        // The released member keeps the composite's turn: its own quarter turns plus the
        // composite's, wrapped again by normalizeRotation.
        m.Rotation = normalizeRotation(normalizeRotation(m.Rotation) + normalizeRotation(Rotation));

        m_owner.ElementsB.remove(m);
        m_owner.Elements.add(m);
    }

    // 重新计算组合对象位置和大小
    public void recalcPositionAndSize() {
        float minLeft = 32767;
        float minTop = 32767;
        float maxRight = -32767;
        float maxBottom = -32767;
        for (String memberId : members) {
            ElementBase m = m_owner.findBElement(memberId);
            if (m == null)
                continue;
            if (minLeft > m.RectLeft()) {
                minLeft = m.RectLeft();
            }
            if (minTop > m.RectTop()) {
                minTop = m.RectTop();
            }
            if (maxRight < m.RectRight()) {
                maxRight = m.RectRight();
            }
            if (maxBottom < m.RectBottom()) {
                maxBottom = m.RectBottom();
            }
        }
        // Each member moves by the top-left corner of the members' bounds and the composite moves
        // by the same amount the other way, so page positions are unchanged. For example, member
        // bounds from 30 to 100 give a width of 70 and shift the composite right by ViewPx2MM(30).
        if (minLeft != 0 || minTop != 0) {
            for (String memberId : members) {
                ElementBase m = m_owner.findBElement(memberId);
                if (m == null)
                    continue;
                m.ElementLeft -= ViewPx2MM(minLeft);
                m.ElementTop -= ViewPx2MM(minTop);
            }
        }

        setRWidth(maxRight - minLeft);
        setRHeight(maxBottom - minTop);
        ElementLeft += ViewPx2MM(minLeft);
        ElementTop += ViewPx2MM(minTop);
    }
}
