/*
 * One table record with two separate stores: a positional list of strings, filled from a cursor
 * row or by index, and named values held in a DataEntity. Each row also carries a generated uuid
 * and an integer selection state that clear resets to zero. mkString flattens both stores into one
 * string.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.imaging.ByteFormatter;

import java.util.ArrayList;
import java.util.List;

public class DataRow implements Parcelable {
    /**
     * Each new row gets a fresh uuid from ByteFormatter; the constructor taking a uuid replaces
     * it.
     */
    public String uuid= ByteFormatter.generateUuid();
    public List<String> data=new ArrayList<String>();
    private int nselect;
    public DataEntity dentry=new DataEntity();
    public DataRow(){
        nselect=0;
    }
    public DataRow(String _uuid){
        uuid=_uuid;
        nselect=0;
    }
    /**
     * Copies every column of the cursor's current row as text, so the caller must position the
     * cursor first; a null cursor leaves the row empty.
     */
    public DataRow(Cursor _r){
        nselect=0;
        if(_r==null)return;
        int cols=_r.getColumnCount();
        for(int i=0;i<cols;i++){
            data.add(_r.getString(i));
        }
    }
    public DataRow(DataEntity _e){
        nselect=0;
        // The entity is kept by reference, so later puts and renames through this row also change
        // the caller's DataEntity.
        dentry=_e;
    }
    public void changekey(String old,String newkey){
        if(dentry!=null)dentry.changekey(old,newkey);
    }
    public void clear(){
        nselect=0;
    }
    public String get(int i){
        // An index at or past the end yields "" rather than throwing.
        if(data.size()>i)return data.get(i);
        return "";
    }
    public String get(String key){
        // Returns "" when there is no entity, but null when the entity has no cell with this name.
        if(dentry==null)return "";
        return dentry.getAttrsValueByKey(key);
    }
    public int getSelect() {
        return nselect;
    }
    /**
     * Each positional value is followed by a comma and named cells are appended as name=value with
     * no separator between them; data [a,b] with cell X=1 gives "a,b,X=1".
     */
    public String mkString(){
        StringBuilder s=new StringBuilder();
        if(data.size()>0){
            for(String t:data){
                s.append(t).append(",");
            }
        }
        int cellCount=dentry.getSize();
        if(cellCount>0){
            for (int i=0;i<cellCount;i++){
                DataCell c=dentry.getCell(i);
                s.append(c.getName()).append("=").append(c.getValue());
            }
        }

        return s.toString();
    }
    public void put(int i, String text)
    {
        // Pads with empty strings until index i exists; put(3,"x") on an empty row gives
        // ["","","","x"].
        while (data.size()<=i){
            data.add("");
        }
        data.set(i,text);
    }
    public void put(String key, String text){
        // Appends even when the key already exists, so get(key) keeps returning the first value
        // stored under it.
        if(dentry!=null)dentry.addCell(key,text);
    }
    public void setSelect(int nselect) {
        this.nselect = nselect;
    }

    /**
     * A row passed between screens keeps its uuid, positional values and selection; the named
     * values are not carried.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeStringList(data);
        dest.writeInt(nselect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataRow> CREATOR = new Creator<DataRow>() {
        @Override
        public DataRow createFromParcel(Parcel in) {
            DataRow row = new DataRow(in.readString());
            // Fills the list created by the field initializer, in the same order writeToParcel
            // used: uuid, list, selection.
            in.readStringList(row.data);
            row.nselect = in.readInt();
            return row;
        }

        @Override
        public DataRow[] newArray(int size) {
            return new DataRow[size];
        }
    };
}
