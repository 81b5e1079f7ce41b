/*
 * Immutable key and value pair that LabelTypeEntity uses for each condition.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

public class PropCell {
    private final String Key;
    private final String Value;
    public PropCell(String name,String value){
        Key=name;
        Value=value;
    }
    public String getName() {
        return Key;
    }
    public String getValue() {
        return Value;
    }
    /**
     * Returns the value only for an exact, case-sensitive key match, otherwise null.
     */
    public String getValue(String _index) {
        if(_index.equals(Key))return Value;
        return null;
    }
}
