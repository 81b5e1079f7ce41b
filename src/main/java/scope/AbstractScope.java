/*
 * Base attribute scope that keeps global and local ScopeMaps in a storage object. Writes go only
 * to the local map, while get hands the whole storage to the subclass's lookup.
 */
package scope;

public abstract class AbstractScope implements AttributeScope {
    protected ScopeStorage storage;

    public AbstractScope() {
        storage = new DefaultScopeStorage();
    }

    /**
     * Only the two scope kinds are accepted; any other value throws before storage is touched.
     */
    @Override
    public void addScope(ScopeMap context, int kind) {
        switch (kind) {
            case (GLOBAL_SCOPE):
                storage.addScope(context, GLOBAL_SCOPE);
                break;
            case (LOCAL_SCOPE):
                storage.addScope(context, LOCAL_SCOPE);
                break;
            default:
                throw new IllegalArgumentException("Invalid scope value.");
        }
    }

    @Override
    public void set(String name, Object value) {
        // With no local scope registered, the write is silently dropped.
        ScopeMap lc = getScope(LOCAL_SCOPE);
        if (null != lc) {
            lc.put(name, value);
        }
    }

    @Override
    public Object get(String name) {
        return lookup(name, storage);
    }

    /**
     * Returns null both when no local scope exists and when the name is absent from it.
     */
    public Object getLocal(String name) {
        ScopeMap lc = getScope(LOCAL_SCOPE);
        if (null != lc) {
            return lc.get(name);
        }

        return null;
    }

    public ScopeMap getScope(int kind) {
        switch (kind) {
            case (GLOBAL_SCOPE):
                return storage.getScope(GLOBAL_SCOPE);
            case (LOCAL_SCOPE):
                return storage.getScope(LOCAL_SCOPE);
            default:
                throw new IllegalArgumentException("Invalid scope value.");
        }
    }
}
