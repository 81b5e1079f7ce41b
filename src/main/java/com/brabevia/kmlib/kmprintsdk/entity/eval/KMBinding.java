/*
 * Parses binding strings of the form "name:field(index)" into a source name, a field name and an
 * index expression, and toString joins the parts back into that form. The static helpers convert
 * whole lists in either direction, one binding per string.
 */
package com.brabevia.kmlib.kmprintsdk.entity.eval;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class KMBinding {
    String name;
    String fldname;
    String idxexp;
    /**
     * Only the first two colon-separated pieces are used. Without a colon the name is "" and the
     * whole string is the field. For example, "src:qty(3)" gives name "src", field "qty" and index
     * "3".
     */
    public KMBinding(String fullName) {

            if (fullName.contains(":")) {
                String[] vs = fullName.split(":");
                name = vs[0];
                fldname = vs[1];
            }
            else {
                name="";
                fldname = fullName;
            }
            // The opening "(" is restored in front of the piece after it, so
            // removeOuterParentheses sees a balanced group. For example, "qty(3)" becomes "(3)"
            // and then "3".
            if (fldname.contains("(")) {
                String[] vs = fldname.split("[(]");
                fldname = vs[0];
                idxexp = removeOuterParentheses("(" + vs[1]);
            }
    }

    public static List<String> fromListBind(List<KMBinding> listBind) {

        List<String> listStr = new ArrayList<>();
        for (KMBinding bind : listBind) {
            listStr.add(bind.toString());
        }
        return listStr;
    }

    public static List<KMBinding> fromListStr(List<String> listBindStrs) {
        List<KMBinding> listBind = new ArrayList<>();
        for (String bindStr : listBindStrs) {
            listBind.add(new KMBinding(bindStr));
        }
        return listBind;
    }

    /**
     * Tracks nesting depth. Each time the depth drops back to zero, it appends the text inside
     * that top-level group. For example, "(a)(b)" gives "ab".
     */
    public  String removeOuterParentheses(String S) {
        StringBuilder builder = new StringBuilder();
        int count=0;
        int bSum=0;

        for (int i=0;i<S.length();i++){

            if (S.charAt(i)=='('){

                bSum++;

            }

            if (S.charAt(i)==')'){

                bSum--;

                if (bSum==0){

                    builder.append(S.substring(count+1,i));

                    count=i+1;

                }

            }

        }

        return builder.toString();

    }


    @Override
    public String toString(){
        String out = "";
        if(!TextUtils.isEmpty(name)) out = name+":";
        out += fldname;
        if(!TextUtils.isEmpty(idxexp)) out += "("+idxexp+")";
        return out;
    }
}
