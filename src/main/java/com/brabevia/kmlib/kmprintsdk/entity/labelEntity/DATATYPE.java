/*
 * Maps kinds of data source to fixed integer codes. int2DataType scans the constants and returns
 * null for any code with no match, such as 7.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

public enum DATATYPE {
        CONSTANT(0),SERIAL(1),DATASOURCE(2),DATETIME(3),USERINFO(4),DEVICEINFO(5),CLOUD(6), PROMPT(98),;
    private final int mtype;
    DATATYPE(int type){
        mtype = type;
    }
    public static DATATYPE int2DataType(int type) {
        DATATYPE[] vs = DATATYPE.values();
        for (int i=0;i<vs.length;i++) {
            if(type==vs[i].getValue()) return vs[i];
        }
        return null;
    }

    public int getValue() {
        return  mtype;
    }

}
