/*
 * Describes one table column (field name, header title, field type and cell width) and lets it
 * travel inside an Android Parcel by writing and reading the four fields in a fixed order.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DataColumn implements Parcelable
{
    public String fldname; //字段名称
    public String title;   //标头
    public String fldtype; //字段类型
    public int width;    //单元格宽度
    /**
     * A new column shows its field name as the header, with type "S" and width 140 until the
     * caller changes them.
     */
    public DataColumn(String _fldname){
        fldname=_fldname;
        title=_fldname;
        fldtype="S";
        width=140;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fldname);
        dest.writeString(title);
        dest.writeString(fldtype);
        dest.writeInt(width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataColumn> CREATOR = new Creator<DataColumn>() {
        @Override
        public DataColumn createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel wrote them: the first string goes through
            // the constructor as the field name, then title, type and width overwrite the
            // defaults.
            DataColumn column = new DataColumn(in.readString());
            column.title = in.readString();
            column.fldtype = in.readString();
            column.width = in.readInt();
            return column;
        }

        @Override
        public DataColumn[] newArray(int size) {
            return new DataColumn[size];
        }
    };
}
