/*
 * Tracks the device position in static fields shared across the process, fed by Android's
 * LocationManager. init obtains the manager, creates one listener and seeds the fields from the
 * last known fix. startMonitor then registers that listener with the network and GPS providers,
 * and stopMonitor or stop unregisters it. The getters return whatever was stored last, zeros
 * before any fix, while the remaining helpers format coordinate strings, parse them back and
 * measure great-circle distance.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

import java.text.DecimalFormat;

import app.imaging.Logger;

public class Clocation {
    static final String Tag="loc";

    static private LocationManager m_locmng;
    static private double m_latitude;
    static private double m_longitude;
    static private double m_altitude;
    static private double m_speed;
    static private String m_gps_time="";
    static private LocationListener m_locListener;

    static public void initAndStart(Context cx){
        init(cx);
        startMonitor();
    }

    static public void stop(){
        if(m_locmng!=null) {
            if(m_locListener!=null) {
                m_locmng.removeUpdates(m_locListener);
                // Clearing the listener means a later startMonitor does nothing unless init runs
                // again; stopMonitor keeps the listener instead.
                m_locListener =null;
            }
        }
    }

    static public void init(Context cx) {
        // With a null context or no location service, the listener is never created, so a later
        // startMonitor returns without registering anything.
        if (cx == null) return;
        m_locmng = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE);

        if (null == m_locmng) {
            KMToast.show ("系统无定位服务" );
            return;
        }

        m_locListener=new LocationListener() {
            // Provider的状态
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // laststatus is a single field shared by both providers, so a status is logged
                // only when it differs from the last one seen from either provider.
                if(status==laststatus)return;
                laststatus=status;
                String statusText = "";
                switch (status) {
                    // GPS状态为可见时
                    case LocationProvider.AVAILABLE:
                        statusText = "可见";
                        break;
                    // GPS状态为服务区外时
                    case LocationProvider.OUT_OF_SERVICE:
                        statusText = "不在服务区";
                        break;
                    // GPS状态为暂停服务时
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        statusText = "暂停服务";
                        break;
                }
                Logger.logVerbose(Tag,provider+statusText);
            }

            @Override
            public void onProviderEnabled(String provider) {//"gps" "network" 启动
                Logger.logVerbose(Tag,provider+"已启动");
            }

            @Override
            public void onProviderDisabled(String provider) {// gps关闭
                Logger.logVerbose(Tag,provider+"定位未打开");
            }

            @Override
            public void onLocationChanged(Location location) {// 位置变化
                // Only listener updates set m_gps_time; getCurrLocation leaves it unchanged.
                if (location != null){
                    m_latitude = location.getLatitude(); // 纬度
                    m_longitude = location.getLongitude(); // 经度
                    m_altitude = location.getAltitude(); // 海拔
                    m_speed = location.getSpeed();
                    m_gps_time = KMTime.getShownTime(location.getTime());

                    String msg=KMString.formatDouble2(m_longitude)+":"+KMString.formatDouble2(m_latitude)+":"+KMString.formatDouble2(m_altitude)+":"+m_speed+":"+m_gps_time;
                    Logger.logVerbose(Tag,msg);

                }
            }
        };
        getCurrLocation();
    }

    static public void startMonitor(){
        if(m_locmng==null || m_locListener==null)return;
        // 注册定位监听
        try {
            // Both providers use a 60000 ms minimum interval and a 200 m minimum distance. A
            // missing location permission raises SecurityException, which is caught below and
            // shown as a long toast.
            m_locmng.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    60000, 200, m_locListener);
            m_locmng.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    60000, 200, m_locListener);
        } catch (SecurityException e) {
            String msg="GPS 无法启动"+e.getMessage();
            Logger.logVerbose(Tag,msg);
            KMToast.show (msg,Toast.LENGTH_LONG );
        }
    }
    static public void stopMonitor(){
        if(m_locmng!=null && m_locListener!=null)m_locmng.removeUpdates(m_locListener);

    }
    /**
     * Needs init to have set m_locmng first. GPS is queried only when that provider is enabled,
     * and the network provider's fix is used when GPS gives none. If neither provider has a fix,
     * the stored values stay as they were.
     */
    static public void getCurrLocation(){
        Location location =null;
        try {
            if(m_locmng.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = m_locmng
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if(location==null) {
                location = m_locmng
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }catch (SecurityException e){
            Logger.logPlain(e.getMessage());
        }
        if(location!=null){
            m_latitude = location.getLatitude(); // 纬度
            m_longitude = location.getLongitude(); // 经度
            m_altitude = location.getAltitude(); // 海拔
            m_speed = location.getSpeed();
        }
    }

    static private int laststatus;


    static public double getLatitude() {
        return m_latitude;
    }



    static public double getlongitude() {
        return m_longitude;
    }
    static public double getaltitude() {
        return m_altitude;
    }
    static public double getspeed() {
        return m_speed;
    }
    static public String getxyz(){
        // The pattern gives exactly four decimals and no forced leading zero, so 116.4 becomes
        // 116.4000 and 0.5 becomes .5000. The parts are joined with underscores in longitude,
        // latitude, altitude order.
        DecimalFormat df = new DecimalFormat("####.0000");
        return df.format(m_longitude)+"_"+df.format(m_latitude)+"_"+df.format(m_altitude);
    }

    static public String getlongxyz(){
        // Uses plain double-to-string output at full precision, in the same underscore order.
        return m_longitude+"_"+m_latitude+"_"+m_altitude;
    }

    static public String getxyz(double x,double y,double z){
        DecimalFormat df = new DecimalFormat("####.0000");
        return df.format(x)+"_"+df.format(y)+"_"+df.format(z);
    }

    static public double  getX(String xyz){
        // Accepts either underscores or commas as separators, so 116.4_39.9_50 and 116.4,39.9 both
        // give 116.4. An unparsable part yields 0.
        String[] xyzs = xyz.split(xyz.contains("_")?"_":",");
        double x=0;
        try{
            x =Double.parseDouble(xyzs[0]);
        }catch (Exception e){x=0;}
        return x;
    }
    static public double  getY(String xyz){
        // Splits the same way as getX. A string with fewer than two parts makes the index fail,
        // and the catch turns that into 0.
        String[] xyzs = xyz.split(xyz.contains("_")?"_":",");
        double y=0;
        try{
            y =Double.parseDouble(xyzs[1]);
        }catch (Exception e){y=0;}
        return y;
    }

    /**
     * 获取两点间的距离 单位  米
     */
    public static double getDistance(Location curLoc, Location preLoc) {
        // The Location arguments are unpacked longitude first, matching the parameter order of the
        // overload below.
        return getDistance(curLoc.getLongitude(), curLoc.getLatitude(), preLoc.getLongitude(), preLoc.getLatitude());
    }


    /**
     * 获取两点间的距离 单位  米
     */
    public static double getDistance(double curLong, double curLat, double preLong, double preLat) {
        // Uses the spherical law of cosines on an Earth of radius 6371 km. Degrees become radians,
        // the central angle is acos of the cosine formula, and that angle times 6371000 gives
        // metres. For example, (0,0) to (0,1) gives an angle of pi/180, about 111195 m.
        double x1 = curLat * (Math.PI / 180.0D);
        double x2 = preLat * (Math.PI / 180.0D);
        double a = curLong * (Math.PI / 180.0D);
        double b = preLong * (Math.PI / 180.0D);
        double cosAngle = Math.sin(x1) * Math.sin(x2) + Math.cos(x1) * Math.cos(x2) * Math.cos(a - b);
        // 浮点误差可能使值略超出[-1,1]
        return Math.acos(Math.min(1.0, Math.max(-1.0, cosAngle))) * 6371.0 * 1000.0;
    }


}
