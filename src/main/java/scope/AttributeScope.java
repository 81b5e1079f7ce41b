/*
 * Contract for attribute access across a global and a local scope, identified by these two
 * constants.
 */
package scope;

public interface AttributeScope {
    int GLOBAL_SCOPE = 200;
    int LOCAL_SCOPE = 100;

    public void addScope(ScopeMap context, int kind);
    public void set(String name, Object value);
    public Object get(String name);
    public Object lookup(String name, ScopeStorage storage);
}
