/*
 * Loads label type definitions from kmlabeltype.json inside a model asset folder, and matches them
 * against property values. In each JSON object, every key other than default_Key becomes a
 * condition pair. The array under default_Key holds the labels, and each one becomes a ModelEntity
 * with one LabelModelPath per content entry. Callers then pick a type with checkCondition, which
 * needs an exact name and value, or with isSameAs, which matches the name ignoring case.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import android.content.Context;
import android.text.TextUtils;

import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ModelEntity;
import com.brabevia.kmlib.kmprintsdk.utils.AssetsReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelTypeEntity    {
    /**
     * JSON key whose value is the label array; it is the only key not treated as a condition.
     */
    private static final String default_Key ="fa2105bc-073b-4545-b436-d3d578a2e73f";
    public ArrayList<ModelEntity> models;
    public List<PropCell> condition;
    public String name;
    /**
     * Both name and value comparisons are case-sensitive, and condition must already be set, as
     * getPropListEntityForReader does.
     */
    public Boolean checkCondition(String name2,String value2){
        for (PropCell j:condition){
            if(j.getName().equals(name2)&&j.getValue().equals(value2)){
                return true;
            }
        }
        return false;
    }

    public static List<LabelTypeEntity> getPropListEntityForReader(Context context, String modelPath) throws JSONException {
        List<LabelTypeEntity> propertyList = new ArrayList<>();
        String content= AssetsReader.getTextFromFile(context,modelPath+"/kmlabeltype.json","UTF-8","");
        // The file must hold a top-level JSON array; malformed text reaches the caller as
        // JSONException.
        JSONArray grandList=new JSONArray(content);
        for(int i=0;i<grandList.length();i++)
        {
            LabelTypeEntity propertyEntity = new LabelTypeEntity();
            propertyEntity.name = "";
            propertyEntity.condition =new ArrayList<>();
            propertyEntity.models =new ArrayList<>();
            JSONObject o=(JSONObject)grandList.get(i);
            Iterator<String> iterator=o.keys();
            String key;
            while (iterator.hasNext()){
                key=iterator.next();
                // ModelId, matched in any case, is kept as a condition and also names the type;
                // without it the name stays "".
                if(!key.equals(default_Key)){
                    propertyEntity.condition.add(new PropCell(key,o.getString(key)));
                    if (key.equalsIgnoreCase("ModelId"))  propertyEntity.name  =o.getString(key);
                }
            }
            // If the label key is absent, get throws JSONException; if it holds something other
            // than an array, the cast fails.
            JSONArray labelArray = (JSONArray) o.get(default_Key);
            for(int j =0;j<labelArray.length();j++)
            {
                JSONObject labelJson=(JSONObject) labelArray.get(j);
                ModelEntity labelEntity = new ModelEntity();
                // LabelID and LabelName take priority, and EntityID and EntityName are used when
                // those are missing or empty; optString gives "" when both are absent.
                labelEntity.EntityID  =labelJson.optString("LabelID");
                if (TextUtils.isEmpty(labelEntity.EntityID))  labelEntity.EntityID  =labelJson.optString("EntityID");
                labelEntity.EntityName=labelJson.optString("LabelName");
                if (TextUtils.isEmpty(labelEntity.EntityName))  labelEntity.EntityName  =labelJson.optString("EntityName");
                labelEntity.LabelPathArr=new ArrayList<>();
                // LabelContent is preferred over EntityContent; with neither, the model keeps an
                // empty path list.
                JSONArray labelPathList=labelJson.optJSONArray("LabelContent");
                if(labelPathList==null)   labelPathList=labelJson.optJSONArray("EntityContent");
                if (labelPathList!=null)
                    for(int p=0;p<labelPathList.length();p++){
                        String str=labelPathList.getString(p);
                        // An entry whose text contains a brace is read as an object; a plain
                        // string becomes a single-print path under "Any".
                        if (str.contains("{")){
                            JSONObject pathJson = labelPathList.getJSONObject(p);
                            int printTimes=1;
                            // Print count defaults to 1 when printtimes is absent.
                            if(pathJson.has("printtimes")) printTimes=pathJson.getInt("printtimes");
                            ModelEntity.LabelModelPath entry= new ModelEntity.LabelModelPath(printTimes);
                            // A printer array stores one path per printer type and marks the model
                            // as printer-dependent; otherwise the single path is stored under
                            // "Any".
                            if(pathJson.has("printer")){
                                labelEntity.relyOnPrinter=true;
                                JSONArray printerArray = (JSONArray) pathJson.get("printer");
                                for(int pr=0;pr<printerArray.length();pr++)
                                {
                                    JSONObject printerJson= printerArray.getJSONObject(pr);
                                    entry.Add(printerJson.getString("type"),printerJson.getString("path"));
                                }
                            } else{
                                entry.Add("Any",pathJson.getString("path"));
                            }
                            labelEntity.LabelPathArr.add(entry);
                        }else{
                            ModelEntity.LabelModelPath entry= new ModelEntity.LabelModelPath(1);
                            entry.Add("Any",str);
                            labelEntity.LabelPathArr.add(entry);
                        }
                    }
                propertyEntity.models.add(labelEntity);
            }
            propertyList.add(propertyEntity);
        }
        return propertyList;
    }

    /**
     * Takes the first condition whose name equals the entry key ignoring case, then compares
     * values exactly; entry (modelid, A1) matches condition ModelId=A1. A missing condition counts
     * as null, so an entry with a null value matches a type that lacks that key.
     */
    public boolean isSameAs(Map.Entry<String,String> entry) {
        String key=entry.getKey();
        String value=entry.getValue();
        String value2=null;
        for(int i=0;i<condition.size();i++){
            String name=condition.get(i).getName();
            if(name.equalsIgnoreCase(key)){
                value2=condition.get(i).getValue();
                break;
            }
        }
        if(value==null&&value2==null)return true;
        if(value!=null&&value.equals(value2))return true;
        return false;
    }
}
