/*
 * Keeps one ScopeMap per integer scope kind in a sorted map, so a lookup by name walks the kinds
 * in ascending order and the lowest kind that holds the name wins. getValue resolves the name
 * through getIndex. getValueAt, setValue and getScope each address one kind directly, and return
 * null or do nothing when that kind was never added.
 */
package scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Scope maps keyed by scope kind, searched from the lowest kind up (local before global).
 */
public class DefaultScopeStorage implements ScopeStorage {
    /**
     * TreeMap keeps its keys ascending, which sets the search order of getIndex and the order of
     * getScopeKeys.
     */
    private final Map<Integer, ScopeMap> scopes = new TreeMap<>();

    @Override
    public void addScope(ScopeMap context, int scope) {
        // Adding under a kind that is already present replaces that kind's ScopeMap.
        scopes.put(scope, context);
    }

    /**
     * The kind of the first scope that holds the name, or -1.
     */
    @Override
    public int getIndex(String name) {
        // If kinds 0 and 2 both hold "x", the walk meets 0 first and returns 0.
        for (Map.Entry<Integer, ScopeMap> entry : scopes.entrySet()) {
            if (entry.getValue().containsKey(name)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    @Override
    public Object getValue(String name, int index) {
        // Kind 1 wins over kind 3 for the same name; null comes back when no scope holds the name.
        int kind = getIndex(name);
        return kind == -1 ? null : scopes.get(kind).get(name);
    }

    @Override
    public ScopeMap getScope(int index) {
        return scopes.get(index);
    }

    @Override
    public Object getValueAt(String name, int index) {
        ScopeMap scope = scopes.get(index);
        return scope == null ? null : scope.get(name);
    }

    @Override
    public void setValue(String name, Object value, int index) {
        ScopeMap scope = scopes.get(index);
        if (scope != null) {
            scope.put(name, value);
        }
    }

    @Override
    public List<Integer> getScopeKeys() {
        // Returns a new list, so callers can change it without touching the stored kinds.
        return new ArrayList<>(scopes.keySet());
    }
}
