/*
 * Represents a label parameter element: a PARAMETER-typed ElementBase that holds a name and an
 * integer type. Both fields carry a LabelAnnotation, and paramname is tagged "paramvalue".
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import app.imaging.DeviceInfo;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

public class ElementParam extends ElementBase {

    //参数变量---begin---
    @LabelAnnotation(name = "paramvalue")
    public String paramname;
    @LabelAnnotation(name = "paramtype", type = "Integer", def = "0")
    public int paramtype = 0;
    //参数变量--- end ---

    public ElementParam(LabelModel _owner) {
        super(_owner, ELEMENTTYPE.PARAMETER, "", 0, 0, 1, 1, 1);
        paramtype = 0;
        paramname = "";
    }

    public ElementParam(LabelModel _owner, int aparamtype, String aparamname) {
        // Unlike the no-argument constructor, this one passes a width and height of 0 to
        // ElementBase.
        super(_owner, ELEMENTTYPE.PARAMETER, "", 0, 0, 0, 0, 1);
        paramtype = aparamtype;
        paramname = aparamname;
        // A null name falls back to DeviceInfo.getString("V"), while an empty string is kept as
        // given.
        if (aparamname == null) {
            paramname = DeviceInfo.getString("V");
        }
    }

    public static ElementBase newElementParam(
            LabelModel _owner, int paramtype, String paramname) {
        return new ElementParam(_owner, paramtype, paramname);
    }
}
