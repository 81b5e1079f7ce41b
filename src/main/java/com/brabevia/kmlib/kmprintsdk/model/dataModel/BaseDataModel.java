/*
 * Declares the contract for data models: a type name, plus two ways to produce lists of DataEntity
 * records, from text or from an Activity.
 */
package com.brabevia.kmlib.kmprintsdk.model.dataModel;

import android.app.Activity;

import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;

import java.util.List;

public abstract class BaseDataModel {
    public abstract String getTypeName();
    public abstract List<DataEntity> getData(String text);
    public abstract List<DataEntity> getData(Activity activity);
}
