/*
 * Runs JavaScript through the javax.script engine registered under the name javascript, with each
 * call creating a fresh ScriptEngineManager and engine, so no variables carry over between calls.
 * jsEval binds named values and evaluates an expression, and jsfileEval loads a script file and
 * calls one of its functions. The other methods are small demonstrations of the same API that
 * print their results.
 */
package com.brabevia.kmlib.kmcommon.common;

import java.io.FileReader;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class CJsEval {
    /**
     * Binds arrkey[i] to arrvalue[i] in the engine scope, so arrvalue needs at least as many
     * entries as arrkey. A script error is printed and returned as an empty string instead of
     * being thrown.
     */
    public static Object jsEval(String script, String[] arrkey, Object[] arrvalue) {

        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("javascript");
        int len = arrkey.length;
        for (int i = 0; i < len; i++) {
            engine.put(arrkey[i], arrvalue[i]);
        }
        try {
            return engine.eval(script);
        } catch (ScriptException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The whole file is evaluated first so that its top-level functions exist. Then func is
     * invoked with params and its result is cast to String, so a function that returns a
     * non-string makes the cast throw.
     */
    public static String jsfileEval(String jsfile, String func, Object... params) throws Exception {

        ScriptEngineManager sem = new ScriptEngineManager();
        ScriptEngine se = sem.getEngineByName("javascript");

        FileReader reader = new FileReader(jsfile);
        se.eval(reader);

        if (se instanceof Invocable) {
            Invocable in = (Invocable) se;
            return (String) in.invokeFunction(func, params);
        } else {
            reader.close();
            return null;
        }
    }

    public static void js() {
        ScriptEngineManager factory = new ScriptEngineManager();

        ScriptEngine engine = factory.getEngineByName("javascript");
        try {
            engine.eval("var a=3; var b=4;print (a+b);");
        } catch (ScriptException e) {
            e.printStackTrace();
        }
    }

    public static void test() {
        // Both values are strings, so JavaScript's + concatenates them and the result is 10012002,
        // not 3003.
        Object val = jsEval("a+b",
                new String[]{"a", "b"}, new String[]{"1001", "2002"});
        System.out.println(val);
    }

    public static void eval(String[] args) {
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("javascript");

        engine.put("a", 4);
        engine.put("b", 3);
        engine.getBindings(ScriptContext.ENGINE_SCOPE);
        try {
            //1)计算并返回结果
            Double v = (Double) engine.eval("a+b");
            System.out.println("result = " + v);

            //2)不返回结果，赋值给另一个变量x
            engine.eval("x=a+b");

            //3)取变量值
            Double x = (Double) engine.get("x");
            System.out.println("x = " + x);

        } catch (ScriptException ex) {
            ex.printStackTrace();
        }
    }

}
