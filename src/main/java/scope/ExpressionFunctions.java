/*
 * Calls methods or named functions with varargs arguments, and converts values to a requested
 * class.
 */
package scope;

public interface ExpressionFunctions {
    Object invokeMethod(Object target, String methodName, Object... args);
    <T> T convert(Object target, Class<T> clazz);
    Object callFunction(String functionName, Object... args);
}
