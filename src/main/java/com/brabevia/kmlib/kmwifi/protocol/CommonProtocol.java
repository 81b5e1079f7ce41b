/*
 * Prints by converting the whole bitmap with CommonProtocolUtils and writing the bytes in one
 * call; replies decode as GBK text.
 */
package com.brabevia.kmlib.kmwifi.protocol;

import android.content.Context;
import android.graphics.Bitmap;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmwifi.utils.CommonProtocolUtils;

import java.io.UnsupportedEncodingException;

public class CommonProtocol extends BaseProtocol
{
    public CommonProtocol(Context context, ConnectType type, PrinterDevice address)
    {
        super(context, type, address);
    }

    @Override
    public void print(Bitmap bitmap)
    {
        byte[] b = CommonProtocolUtils.bitmapParseByteArray(bitmap);
        mBaseCommunication.write(b);
    }

    @Override
    public String byteToString(byte[] data, int size)
    {
        try
        {
            return new String(data, 0, size, "gbk");
        } catch (UnsupportedEncodingException e)
        {
        }
        // Reached only when GBK is not supported; the caller then gets null.
        return null;
    }

    @Override
    public boolean checkPrinterState()
    {
        // No status query here, so printBitmap checks only the connection state.
        return true;
    }
}
