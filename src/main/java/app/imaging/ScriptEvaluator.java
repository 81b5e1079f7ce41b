package app.imaging;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptEvaluator {
    /**
     * keys and values are paired by index, so values must be at least as long as keys.
     */
    public static Object evaluate(String script, String[] keys, Object values[]) {
        final ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");

        for (int i = 0; i < keys.length; i++) {
            engine.put(keys[i], values[i]);
        }

        try {
            // When engine.eval throws ScriptException, the empty string is returned, so callers cannot tell that
            // apart from a script yielding "".
            return engine.eval(script);
        } catch (ScriptException e) {
            e.printStackTrace();
        }

        return "";

    }
}
