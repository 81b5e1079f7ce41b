/*
 * Creates a data model implementation chosen by configuration. The kmconfig.ini asset maps a
 * class's simple name to a fully qualified class name, which is then loaded and built with its
 * no-argument constructor.
 */
package com.brabevia.kmlib.kmprintsdk.factory;

import app.imaging.Logger;

import com.brabevia.kmlib.kmprintsdk.model.dataModel.BaseDataModel;

import app.imaging.KMApplication;

import java.io.InputStream;
import java.util.Properties;

public class ModelFactory {

    public static BaseDataModel getModel(Class<? extends BaseDataModel> cls)
    {
        BaseDataModel dataModel = null;
        InputStream inputStream = null;
        try{
            inputStream = KMApplication.getContext().getAssets().open("kmconfig.ini");
            Properties pro = new Properties();
            pro.load(inputStream);
            // A missing key, an unknown class or a failed construction is logged and null is
            // returned, so callers must handle null.
            dataModel = (BaseDataModel) Class.forName(pro.getProperty(cls.getSimpleName())).newInstance();
        } catch (Exception e) {
            Logger.logErrorDefault(e.getMessage());
        }finally {
            try {
                if(inputStream!=null){
                    inputStream.close();
                }
            }catch (Exception e){
                // ignore close failure
            }
        }
        return dataModel;
    }
}
