/*
 * Immutable name and value pair that DataEntity stores in order.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

public class DataCell {
    private final String name;
    private final String value;
    public DataCell(String name,String value){
        this.name=name;
        this.value=value;
    }
    public String getName() {
        return name;
    }
    public String getValue() {
        return value;
    }
    /**
     * Returns the value only when the given name matches exactly, case-sensitive; otherwise null,
     * and a null argument throws.
     */
    public String getValue(String _index) {
        if(_index.equals(name))return value;
        return null;
    }
}
