/*
 * Parses a JSON array of flat objects into DataEntity records, one per object, with each field
 * becoming a named cell. The Activity overload and getTypeName both return null.
 */
package com.brabevia.kmlib.kmprintsdk.model.dataModel;

import android.app.Activity;
import android.util.JsonReader;

import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

class JsonDataModel extends BaseDataModel {

    @Override
    public List<DataEntity> getData(Activity activity) {
        return null;
    }

    /**
     * Returns null rather than a partial list when the text is not an array of objects whose
     * values read as strings, because reader errors land in the catch.
     */
    @Override
    public List<DataEntity> getData(String text) {
        List<DataEntity> dataEntities = new ArrayList<>();
        JsonReader reader = new JsonReader(new StringReader(text));

        try {
            String fieldName;
            String fieldValue;
            int textNum;
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                DataEntity dataEntity = new DataEntity();
                // Numbering restarts for each object, so its "text" keys become numbered in order
                // while keeping their own case; e.g. {"text":"a","TEXT":"b"} gives cells text1 and
                // TEXT2.
                textNum = 1;
                while (reader.hasNext()) {
                   fieldName = reader.nextName();
                   fieldValue = reader.nextString();
                   if (fieldName.equalsIgnoreCase("text")) {
                       fieldName = fieldName +  textNum++;
                   }

                   dataEntity.addCell(fieldName, fieldValue);
                }

                reader.endObject();
                dataEntities.add(dataEntity);
            }
            reader.endArray();


        } catch (IOException | IllegalStateException e) {
            return null;
        }

        return dataEntities;
    }

    @Override
    public String getTypeName() {
        return null;
    }
}
