/*
 * Shows printer status in two views: connect and print callbacks write a status text into
 * mShowData, connecting also shows mShowStatue, and each disconnect outcome hides it.
 */
package com.brabevia.kmlib.kmwifi.handler;

import android.view.View;
import android.widget.TextView;

public class MyUIHandler extends UIHandler
{
    public View mShowStatue;
    public TextView mShowData;

    public MyUIHandler()
    {
        // With a null callback the inherited handleMessage returns at once, so the views change
        // only through direct on* calls, and both view fields must be set before the first one.
        super(null);
    }

    public void onConnecting()
    {
        mShowStatue.setVisibility(View.VISIBLE);
        mShowData.setText("连接中");
    }

    public void onConnectError()
    {
        mShowData.setText("连接失败");
    }

    public void onConnectSuccess()
    {
        mShowData.setText("连接成功");
    }

    public void onPrinting()
    {
        mShowData.setText("打印中");
    }

    public void onPrintSuccess()
    {
        mShowData.setText("打印成功");
    }

    public void onPrintError()
    {
        mShowData.setText("打印失败");
    }

    public void onDisconnecting()
    {
        mShowStatue.setVisibility(View.GONE);
    }

    public void onDisconnectSuccess()
    {
        mShowStatue.setVisibility(View.GONE);
    }

    public void onDisconnectError()
    {
        mShowStatue.setVisibility(View.GONE);
    }
}
