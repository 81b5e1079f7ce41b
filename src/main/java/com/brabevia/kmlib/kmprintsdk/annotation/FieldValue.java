/*
 * Writes an object's public fields tagged with LabelAnnotation as XML child elements, and reads
 * single elements back into those fields. saveFields turns each non-null tagged value into text
 * according to the annotation's type tag. It then appends an element named by name(), skipping
 * values equal to def(). setValue takes one element name and its text, finds the first tagged
 * field whose name() or name2() matches ignoring case, and parses the text back by the same type
 * tag. Both switches share the tag vocabulary, so a tag added on one side needs a matching case on
 * the other to round-trip.
 */
package com.brabevia.kmlib.kmprintsdk.annotation;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.imaging.BitmapUtils;
import app.imaging.DeviceInfo;
import app.imaging.Logger;

import com.google.gson.reflect.TypeToken;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.DATATYPE;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.KMCellArray;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.google.gson.Gson;

public class FieldValue {

    // 获取field指定 List的函数代码
    private static <T> List<T> objToList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        // Only an actual ArrayList is converted; any other List or value gives null. Each element
        // goes through clazz.cast, so a wrong element type throws ClassCastException, which
        // saveFields catches and prints.
        if (obj instanceof ArrayList<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clazz.cast(o));
            }
            return result;
        }
        return null;
    }

    //保存对象
    public static void saveFields(Document doc, Node parentNode, Object obj) {
        // getFields returns public fields only, inherited ones included, so tagged private or
        // protected fields are never saved.
        Field[] fields = obj.getClass().getFields();
        for (Field field : fields) {
            LabelAnnotation myAnnotation = field.getAnnotation(LabelAnnotation.class);
            if (myAnnotation != null) {
                final String name = myAnnotation.name();
                final String type = myAnnotation.type();
                final String def = myAnnotation.def();
                try {
                    Object value = field.get(obj);
                    // A null value writes no element at all, the same outcome as a value equal to
                    // def.
                    if (value != null) {
                        String saveVal = "";
                        switch (type) {
                            case "String":
                                saveVal = value.toString();
                                break;
                            case "UTF8String":
                                saveVal = DeviceInfo.encode(value.toString(), StandardCharsets.UTF_8);
                                break;
                            case "IMAGE":
                                saveVal = BitmapUtils.toBase64((Bitmap) value, false);
                                break;
                            case "Integer":
                                // Integer, Float and Boolean reread the field through the
                                // primitive getter, so the field has to be a primitive of a
                                // convertible type; otherwise the getter throws and the field is
                                // skipped.
                                saveVal = String.valueOf(field.getInt(obj));
                                break;
                            case "Float":
                                saveVal = String.valueOf(field.getFloat(obj));
                                break;
                            case "Boolean":
                                saveVal = String.valueOf(field.getBoolean(obj));
                                break;
                            case "ListFloat":
                                saveVal = DeviceInfo.floatListToString(FieldValue.objToList(value, Float.class));
                                break;
                            case "ListInt":
                                saveVal = DeviceInfo.intListToString(FieldValue.objToList(value, Integer.class));
                                break;
                            case "ListString":
                                saveVal = DeviceInfo.stringListToString(FieldValue.objToList(value, String.class));
                                break;
                            case "KMCellArray":
								Gson gson = new Gson();
                                saveVal = gson.toJson(value);
                                break;
                            case "DataType":
                                // Stores the enum's numeric value; setValue turns it back with
                                // DATATYPE.int2DataType.
                                saveVal = String.valueOf(((DATATYPE)value).getValue());
                                break;
                            default:
                                // Unknown type tags write nothing and move on to the next field.
                                continue;
                        }
                        // Since def defaults to the empty string, an empty String value is never
                        // written either; with def "0", an Integer field holding 0 also produces
                        // no element.
                        if (!saveVal.equals(def)) {    //如果设置有def默认值，则如果数据相等不保存到配置文件中
                            Node node = doc.createElement(name);
							node.setTextContent(saveVal);
							parentNode.appendChild(node);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one field only drops that field; the loop carries on with the
                    // rest.
                    e.printStackTrace();
                }
            }
        }   //end of for
    }

    /**
     * 给对象赋予相同Name名称的属性
     *
     * @param fval
     * @param name
     * @param val
     */
    public static void setValue(Object fval, String name, String val) {
        Field[] fields = fval.getClass().getFields();
        // index is reused: first it records how the name matched (-1 on name(), 1 on name2(), 0
        // for none), then it holds the code for the type tag.
        int index = 0;
        for (Field field : fields) {
            LabelAnnotation myAnnotation = field.getAnnotation(LabelAnnotation.class);
            if (myAnnotation != null) {
                final String name0 = myAnnotation.name();
                final String name2 = myAnnotation.name2();
                // name() is checked before name2(), and name2() only counts when it is non-empty,
                // so its empty default never matches.
                if (name0.equalsIgnoreCase(name)) {
                    index = -1;
                } else if (!TextUtils.isEmpty(name2) && name2.equalsIgnoreCase(name)) {
                    index = 1;
                } else {
                    index = 0;
                }
                if (index != 0) {
                    try {
                        final String type = myAnnotation.type();
                        switch (type) {
                            case "String":
                                index = 0;
                                break;

                            case "UTF8String":
                                index = 1;
                                break;

                            case "IMAGE":
                                index = 2;
                                break;

                            case "Float":
                                index = 3;
                                break;

                            case "Integer":
                                index = 4;
                                break;

                            case "DataType":
                                index = 5;
                                break;

                            case "Boolean":
                                index = 6;
                                break;

                            case "ListInt":
                                index = 7;
                                break;

                            case "ListFloat":
                                index = 8;
                                break;

                            case "ListString":
                                index = 9;
                                break;

                            case "KMCellArray":
                                index = 10;
                                break;

                            // An unknown tag maps to -1, which the second switch ignores, leaving
                            // the field unchanged.
                            default:
								index = -1;
                                break;
                        }
                        switch (index) {
                            case 0:
                                field.set(fval, val);
                                break;

                            case 1:
                                field.set(fval, DeviceInfo.decode(val, "UTF-8"));
                                break;

                            case 2:
                                // Empty text clears the image to null rather than decoding it.
                                if (TextUtils.isEmpty(val)) {
                                    field.set(fval, null);
                                } else {
                                    field.set(fval, BitmapUtils.decodeBase64(val));
                                }
                                break;

                            case 3:
                                // Parse errors such as NumberFormatException, and field.set
                                // rejecting a value of the wrong type, are caught below and logged
                                // with the annotation name; the field keeps its old value.
                                field.set(fval, Float.parseFloat(val));
                                break;

                            case 4:
                                field.set(fval, Integer.parseInt(val));
                                break;

                            case 6:
                                field.set(fval, Boolean.parseBoolean(val));
                                break;

                            case 7:
                                field.set(fval, DeviceInfo.stringToIntList(val));
                                break;

                            case 8:
                                field.set(fval, DeviceInfo.stringToFloatList(val));
                                break;

                            case 9:
                                field.set(fval, DeviceInfo.stringToStringList(val));
                                break;
                            case 10:
								Gson gson = new Gson();
								// The TypeToken tells Gson to build a KMCellArray from the JSON
								// that saveFields wrote with toJson.
								field.set(fval, gson.fromJson(val, new TypeToken<KMCellArray>() {}.getType()));
                                break;
                            case 5:
                                // Reverses saveFields' getValue: the text is parsed as an int and
                                // mapped through DATATYPE.int2DataType.
                                field.set(fval, DATATYPE.int2DataType(Integer.parseInt(val)));
                                break;

                            default:

                                break;
                        }
                    } catch (Exception e) {
                        Logger.logPlain("错误：SETFIELDVALUE:" + name0 + "->" + e.getMessage());
                    }
                    // Stops at the first matching field even when setting it failed, so a later
                    // field with the same name is never reached.
                    break;
                }
            }
        }
    }
}
