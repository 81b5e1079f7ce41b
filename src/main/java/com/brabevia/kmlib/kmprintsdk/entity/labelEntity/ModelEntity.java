/*
 * Holds a print entity's id, name and label template paths; each LabelModelPath maps printer keys
 * to template paths, and the first path ever added becomes the fallback.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//打印实体
public class ModelEntity  {
    public String EntityID;
    public String EntityName;
    public ArrayList<LabelModelPath> LabelPathArr;
    public boolean relyOnPrinter;

    public static class LabelModelPath implements Serializable {
        public Map<String,String> labelpath = new HashMap<>();
        public String defpath;
        public int printtimes=0;
        public LabelModelPath(int printtimes){
            this.printtimes = printtimes;
        }
        public void Add(String printer,String path){
            if(defpath==null){
                defpath = path;
            }
            labelpath.put(printer,path);
        }
        /**
         * Returns the path of the first key found as a substring of cmd, and HashMap order decides
         * which wins when several keys match; a null or empty cmd, or no match, yields defpath.
         */
        public String get(String cmd){
            if(!TextUtils.isEmpty(cmd)){
                for (String s:labelpath.keySet()){
                    if(cmd.contains(s)){
                        return labelpath.get(s);
                    }
                }
            }
            return defpath;
        }
    }
}
