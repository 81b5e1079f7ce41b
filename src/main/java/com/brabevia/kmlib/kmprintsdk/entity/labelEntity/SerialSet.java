/*
 * Keyed collection of SerialNode objects. commitSerialNext advances and saves every node in
 * HashMap order, and putting an existing key replaces the earlier node.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import java.util.HashMap;
import java.util.Map;

public class SerialSet {
    private final Map<String, SerialNode> mapset = new HashMap<>();
    public SerialSet(){

    }
    public SerialNode get(String key){
        return mapset.get(key);
    }
    public void put(String key,SerialNode value){
        mapset.put(key,value);
    }
    public void commitSerialNext(){
        for(SerialNode s:mapset.values()){
            s.commitSerialNext();
        }
    }
    @Override
    public String toString(){
        return mapset.toString();
    }
}
