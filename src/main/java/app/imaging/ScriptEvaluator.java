package app.imaging;

import scope.e_2;
import scope.g_2;
import scope.h_2;

public class ScriptEvaluator {
    /**
     * keys and values are paired by index, so values must be at least as long as keys.
     */
    public static Object evaluate(String abc, String[] keys, Object values[]) {
        final e_2 engine = new g_2().e("javascript");

        for (int i = 0; i < keys.length; i++) {
            engine.b(keys[i], values[i]);
        }

        try {
            // When engine.c throws h_2, the empty string is returned, so callers cannot tell that
            // apart from a script yielding "".
            Object result = engine.c(abc);
            return result;
        } catch (h_2 e) {
            e.printStackTrace();
        }

        return "";

    }
}
