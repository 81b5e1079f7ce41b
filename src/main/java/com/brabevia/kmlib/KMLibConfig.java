package com.brabevia.kmlib;

import android.text.TextUtils;

import app.imaging.KMApplication;

/**
 * Shared keys, message codes and request codes, plus helpers that build per-user paths under the
 * application home directory.
 */
public class KMLibConfig {
    public final static String KEEPCONNECTION = "KEEPCONNECTION";                                            //keep connection
    public final static String PRINTER_CHKSTATUS = "PRINTER_CHKSTATUS";                                      //printer status check
    public final static String PRINTER_CHKBATTERY = "PRINTER_CHKBATTERY";                                    //printer battery check
    public final static String SAVEPRINTHIS = "SAVEPRINTHIS";                                                //save print history
    /**
     * The stored key string is spelled differently from the constant name, and saved settings are
     * looked up by the string, so changing it loses existing values.
     */
    public final static String LOCAL_LANGUAGE = "LOCAL_LOANGUAGE";                                           //current language

    /**
     * These element keys begin with an underscore, which suggests they are suffixes joined to some
     * other key.
     */
    public final static String ELEMENTTEXT_WIDTH = "_ET_WIDTH";                                              //element parm width
    public final static String ELEMENTTEXT_HEIGHT = "_ET_HEIGHT";                                            //element parm height
    public final static String ELEMENT_FONTSIZE = "_E_SIZE";                                                 //element parm font size
    public final static String ELEMENT_FONTNAME = "_E_FONT";                                                 //element parm font name
    public final static String ELEMENT_USEDOTFONT = "_E_DOT";                                               //element against dot font

    /**
     * Default label size used when no size is given; the units are whatever the label editor uses.
     */
    public static final float DEFAULT_LABEL_WIDTH = 80f;
    public static final float DEFAULT_LABEL_HEIGHT = 50f;

    /**
     * Global mutable switches read across the library; they are not final, so any caller can
     * change them at runtime.
     */
    public static boolean bUseT20Serial = true;
    public static boolean bCopyWithIncreaseSerial = true;

    /*Handler中使用的常数定义*/
    public static final int MSG_REFRESH = 0;                                                                 //refresh
    public static final int MSG_REFRESHCOMPLETE = 1;                                                         //refresh complete

    /*page viewer page comstant flags*/
    public static final int VV_LOADBKGIMG = 88;                                                              //load bkg image

    /**
     * The VV_ codes are not unique across groups: VV_MANAGETOOLS and EDITVIEW_DBLCLICK are both
     * 2001, so a handler that switches on both groups cannot tell them apart.
     */
    public static final int VV_LABELPROPERTY = 1999;                                                          //open label property page
    public static final int VV_ELEMENTATTR = 2000;                                                           //open element property page
    public static final int VV_MANAGETOOLS = 2001;                                                           //manage tools page

    public static final int VV_OPENADAPTER = 201;                                                            //open adapter page
    public static final int VV_SELECTPRINTER = 202;                                                          //open select printer
    /**
     * VV_PERMISSIONSTORAGE (4001) and VV_PERMISSIONREQUEST0 (4000) carry the same comment but are
     * different codes, so match on the exact constant a request was sent with.
     */
    public static final int VV_PERMISSIONSTORAGE = 4001;                                                     //request storage permission
    public static final int VV_PERMISSIONREQUEST0 = 4000;                                                    //request storage permission
    public static final int VV_PERMISSIONREQUEST2 = 4002;                                                    //request camera permission
    public static final int VV_PERMISSIONREQUEST3 = 4003;                                                    //reserved permission request
    public static final int VV_PERMISSIONREQUEST4 = 4004;                                                    //reserved permission request
    public static final int VV_PERMISSIONREQUEST5 = 4005;                                                    //reserved permission request

    public static final int VV_SELECTFONT = 95;                                                              //select label font (bold, thin, underline , etc.)
    public static final int VV_SAVEANDEXIT = 97;                                                             //save and exit
    public static final int VV_SAVEANOTHER = 98;                                                             //save as label
    public static final int VV_SAVESUCCESS = 99;                                                             //save success
    public static final int VV_LOADSUCCESS = 191;                                                             //laodx success
    public static final int VV_FONTSIZE = 53;                                                                //set font size
    public static final int VV_HORZALIGN = 54;                                                               //set horiz align
    public static final int VV_VERTALIGN = 55;                                                               //set vert align
    public static final int VV_TEXTMODE = 51;                                                                //select label text mode
    public static final int VV_TEXTLINESPACE = 52;                                                                                         /*line space*/
    public static final int VV_PAPERTYPE = 60;                                                               //select label pape type
    public static final int VV_PRINTDIRECT = 61;                                                             //direct print
    public static final int VV_PRINTPREVIEW = 62;                                                            //print preview

    public static final int VV_IMPORTIMG = 101;                                                              //import image
    public static final int VV_REPLACEIMG = 102;                                                             //replace image of selected area
    public static final int VV_EDITIMG = 103;                                                                //edit image, add box for selected pic
    public static final int VV_SCANCODE = 104;                                                               //import 2D - code
    public static final int VV_IMPORTEXCEL = 105;                                                             //import excel data
    public static final int VV_RECOGNISE = 106;                                                             //import image character recognize
    public static final int VV_IMPORTFILE_SCANCODE = 107;                                                    //generate 2D - code file add instance
    public static final int VV_SCANCODE_CONTENT = 108;                                                        //scancode result content

    /*label ui message*/

    public final static int VV_DATASOURCESEL = 4;                                                            //select data source menu
    public final static int VV_DATADEFINE = 5;                                                               //define data source menu
    public final static int VV_DATASOURCE = 77;                                                              //select data source

    public final static int VV_CAMERA = 703;                                                                  //import image action
    public final static int VV_PHOTOZOOM = 705;                                                                //zoom image action browser

    /**
     * MSG_ codes travel in Message.what; their values must stay distinct from any other code the
     * same Handler receives.
     */
    public final static int MSG_BANNER_NEEDUPDATE = 2011;                                                    //need refresh banner
    public final static int MSG_BANNER_READY = 2012;                                                         //banner ready

    public final static int MSG_LABELS_NEEDUPDATE = 2021;                                                    //need refresh labels
    public final static int MSG_LABELS_READY = 2022;                                                         //labels ready

    public final static int EDITVIEW_DBLCLICK = 2001;                                                        //editview element double click id
    public final static int EDITVIEW_CLICK = 2002;                                                           //editview element click id
    public final static int EDITVIEW_CLICKNULL = 2003;                                                           //editview element click id
    public final static int EDITVIEW_MOVEORSIZE = 2004;                                                      //editview element move or size
    public final static int EDITVIEW_UPDATE = 2005;                                                           //just update

    /**
     * VV_MYLABELFILE and MSG_SELECTCHANGE share 3001, which is only unambiguous if they never
     * reach the same handler.
     */
    public final static int VV_MYLABELFILE = 3001;
    public final static int MSG_SELECTCHANGE = 3001;

    public final static int IMPORTTEXTASTABLE= 5001;
    public final static int IMPORTTEXTASELEMENTS= 5002;
    public final static int VV_EDITREEDRAW = 112;                                                            //edit free draw
    public final static int VV_NEWFREEDRAW = 111;

    /**
     * An empty or null user, or "common", maps to the home directory itself; any other user gets a
     * subfolder, e.g. home + "bob/". The home value must end with a separator for this to form a
     * valid path.
     */
    public static String getUserDir(String user) {
        // Unlike getFontPath, this does not check for a missing application instance before
        // calling it.
        String home = KMApplication.getInstance().getHome();
        if (TextUtils.isEmpty(user) || "common".equals(user))
            return home;
        else
            return home + user + "/";
    }

    //get label path
    public static String getLabelPath(String user) {
        // Each returned folder ends in "/", so callers can append a file name directly.
        return getUserDir(user) + "labels/";
    }

    /**
     *获取存放label示例的文件夹
     */
    public static String getLabelInstance(String user) {
        return getUserDir(user) + "labelinstance/";
    }


    //get data path
    public static String getDataPath(String user) {
        return getUserDir(user) + "data/";
    }

    //relative path
    public static String getHistoryPath(String user) {
        return getUserDir(user) + "his/";
    }

    /**
     * 获取字体文件路径
     */
    public static String getFontPath() {
        // When the application instance is not yet available, this returns an empty string instead
        // of a path.
        if (KMApplication.getInstance() != null)
            return KMApplication.getInstance().getHome() + "fonts/";
        else
            return "";
    }

    /**
     * @param urlstr 统一为完整URL地址
     * @return 完整的URL地址
     */
    public static String normalUrl(String urlstr) {
        // Relative URLs are resolved against the network home; urlstr must be non-null, because
        // equals is called on it.
        String baseurl = KMApplication.getInstance().getNetHome("");
        String normalurl = urlstr;
        if (urlstr.equals(""))
            normalurl = baseurl;
        else {
            // Absolute http and https URLs pass through unchanged. Any other scheme is treated as
            // a relative path.
            if ((!urlstr.startsWith("http://")) && (!urlstr.startsWith("https://"))) {
                // This adds the missing slash, e.g. base "h" + "a.png" gives "h/a.png". A leading
                // slash is kept as is, so a base ending in "/" would produce "//".
                if (!urlstr.startsWith("/"))
                    normalurl = baseurl + "/" + urlstr;
                else
                    normalurl = baseurl + urlstr;
            }
        }

        return normalurl;
    }

}
