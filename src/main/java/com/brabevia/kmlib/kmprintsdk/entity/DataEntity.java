/*
 * Keeps an ordered list of named string values that can be read by position or by name. addCell
 * never checks for an existing name, so duplicates can exist, and every name lookup stops at the
 * first match.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import java.util.ArrayList;
import java.util.List;

public class DataEntity {
    private final List<DataCell> list;
    /**
     * Exact, case-sensitive search that returns the first matching index, or -1 when none matches.
     */
    private int idxOfKey(String key){
        for (int i=0;i<list.size();i++){
            if(key.equals(list.get(i).getName()))return i;
        }
        return -1;
    }
    public DataEntity(){
        list=new ArrayList<>();
    }
    public void addCell(String key, String value){
        DataCell c=new DataCell(key,value);
        list.add(c);
    }
    /**
     * The renamed cell is removed and appended at the end, so every later cell's index shifts down
     * by one.
     */
    public void changekey(String old,String newkey){
        int idx=idxOfKey(old);
        if(idx>=0){
            String v=list.get(idx).getValue();
            list.remove(idx);
            list.add(new DataCell(newkey,v));
        }
    }
    public void clear(){
        list.clear();
    }
    public void delCell(String key){
        int  idx=idxOfKey(key);
        if(idx>=0){
            list.remove(idx);
        }
    }
    public String getAttrsValueByIdx(int idx){
        String v=null;
        // An index past the end gives null, but a negative index is not checked and throws.
        if(idx<list.size()) v=list.get(idx).getValue();
        return v;
    }
    public String getAttrsValueByKey(String key){
        String v=null;
        // Unlike changekey and delCell, this lookup ignores case: key "id" finds a cell named
        // "ID".
        key=key.toUpperCase();
        for (DataCell k:list){
            if(key.equals(k.getName().toUpperCase())){
                v=k.getValue();
                break;
            }
        }
        return v;
    }
    public DataCell getCell(int idx){
        return list.get(idx);
    }
    public int getSize(){
        return list.size();
    }
}
