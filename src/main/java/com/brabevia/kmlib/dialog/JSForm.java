/*
 * Generates a form page and the JavaScript that drives it inside a web view. buildHtml writes one
 * input per JSARGS entry plus save, reset and cancel buttons. The script from buildInjection hooks
 * the first form's submit to pass every input's name and value to
 * window.JSInterface.processFormSubmit, and defines the onCancel function that the cancel button
 * calls, which reaches processFormCancel.
 */
package com.brabevia.kmlib.dialog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JSForm {    //js表单处理器
    private static List<JSARGS> js_args;
    public static class JSARGS{
        public String title, name, value,type;
        public JSARGS(String t, String n, String v){
            title = t;
            name = n;
            value = v;
        }
    }
    public static String buildInjection() {

        StringBuilder buf = new StringBuilder();
        //js中注入.

        //onsubmit 回调 得到用户在网页上表单操作得数据

        buf.append("document.getElementsByTagName('form')[0].onsubmit = function () {");

        // Builds name=value; pairs in page order, so inputs a=1 and b=2 give "a=1;b=2;". The
        // buttons are inputs too, so they add pairs with an empty name.
        buf.append("var str = '';");

        buf.append("var inputs = document.getElementsByTagName('input');");

        buf.append("for (var i = 0; i < inputs.length; i++) {");

        buf.append("str += inputs[i].name+'='+inputs[i].value+';';");

        buf.append("}");

        buf.append("window.JSInterface.processFormSubmit(str);");

        // Returning true lets the form's normal submission go ahead after the bridge call.
        buf.append("return true;");

        buf.append("};");

        //得到用户点击取消执行的代码

        buf.append("function onCancel() {");

        buf.append("window.JSInterface.processFormCancel();");

        buf.append("};");

        //得到Android调用JS的方法

        buf.append("function callJS(){");

        buf.append("alert(\"Android调用了JS的callJS方法\");");

        buf.append("}");


        return buf.toString();

    }
    public static void JS_args_init(){
        js_args = new ArrayList<JSARGS>();
    }
    public static void addArgs(String t, String n, String v){
        JSARGS a = new JSARGS(t,n,v);
    }

    //escape text placed inside a quoted HTML attribute
    private static String attr(String s) {
        // Escapes with htmlEncode so a quote in the text cannot end the single-quoted attribute;
        // null becomes the text "null".
        return s == null ? "null" : TextUtils.htmlEncode(s);
    }

    public static String buildHtml(List<JSARGS> adargs) {
        StringBuilder buf = new StringBuilder();
        //写Html代码.

        buf.append("<html><head><meta charset=\"utf-8\">");

        buf.append("<title>Form_Page</title>");

        buf.append("</head><body>");

        buf.append("<form>");

        for (int i=0 ; i< adargs.size(); i++ ){
            final JSARGS arg = adargs.get(i);
            // Without a type the attribute is left out and the browser's default text input is
            // used.
            if (TextUtils.isEmpty(arg.type))
                buf.append("<p>" + arg.title + "<input id='" + attr(arg.name) + "' name='"+ attr(arg.name) + "' value='"  + attr(arg.value) +"'>");
            else
                buf.append("<p>" + arg.title + "<input id='" + attr(arg.name) + "' type='" + attr(arg.type) + "' name='"+ attr(arg.name) + "' value='"  + attr(arg.value) +"'>");
        }

        buf.append("<p><input type=\"submit\" id=\"sb\" value=\"" + "保存"+ "\">");

        buf.append("<input type=\"reset\" id=\"rs\" value=\"" + "恢复" + "\">");

        buf.append("<input type=\"button\" value=\"" + "取消" + "\" onclick=\"onCancel()\">");

        buf.append("</form>");

        buf.append("</body></html>");

        return buf.toString();

    }
}
