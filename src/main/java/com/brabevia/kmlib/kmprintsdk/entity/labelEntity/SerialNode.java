/*
 * Keeps an incrementing serial value whose position persists in KMini storage under a key that
 * starts with "SERIAL.". The constructor builds the key and loads the saved position, falling back
 * to the initial value. getValue formats the current position. The commit methods move the
 * position forward by the step (or by zero) and save it.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.text.TextUtils;

import app.imaging.Logger;
import app.imaging.ByteFormatter;
import com.brabevia.kmlib.kmcommon.common.KMini;

public class SerialNode {
    private static final String PS_PREFIX = "SERIAL.";
    private static final String PS_FORMART = "############";
    public String uuid;
    public long createtime;
    //记录属于什么标签的编号
    public String m_name;
    //当前值递增规格
    public String m_format;
    //当前值
    public String m_pos;
    //初始值
    public String m_posinit;
    //增量
    public int m_step = 0;
    public SerialNode(){

    }
    /**
     * An empty name with an element becomes modelId.elementId, and a name without a dot gets the
     * model id prefixed. "GOBAL" is used when no model id is available. For example, name "cnt"
     * under model "M1" gives the key "SERIAL.M1.cnt".
     */
    public SerialNode(ElementBase e, String name, String format, String posinit, int increase){
        String modelID = "GOBAL";
        if(e!=null && e.m_owner!=null && !TextUtils.isEmpty(e.m_owner.ModelId)){
            modelID = e.m_owner.ModelId;
        }
        this.m_name = name;
        if(e!=null && TextUtils.isEmpty(this.m_name)){
            this.m_name = modelID+"."+e.Id;
        }else if(!this.m_name.contains(".")){
            this.m_name = modelID+"."+m_name;
        }
        this.m_name = PS_PREFIX + this.m_name;
        this.m_format = format;
        this.m_posinit = posinit;
        this.m_step = increase;
        m_pos = KMini.getInstance().getString(this.m_name,m_posinit);
        Logger.logPlain("获取增量值："+m_name+","+m_pos+","+m_step+","+this.m_format);
    }
    //保存下一次指针
    public void commitSerialNext(){
        m_pos = ByteFormatter.nextValue(this.m_format, m_pos, this.m_step);
        KMini.getInstance().putStr(m_name,m_pos).commit();
    }
    public void commitSerialNow(){
        m_pos = ByteFormatter.nextValue(this.m_format, m_pos, 0);
        KMini.getInstance().putStr(m_name,m_pos).commit();
    }
    //获取名称
    public String getName(){
        return m_name;
    }
    //获取增量值
    public String getValue(){
        return ByteFormatter.formatValue(this.m_format,m_pos,0);
    }
    public void saveSerial() {
        //保存当前位置
        KMini.getInstance().putStr(m_name, m_pos).commit();
    }
}
