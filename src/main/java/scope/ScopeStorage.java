/*
 * Stores scope maps under integer keys and reads or writes named values by index; AbstractScope
 * passes its GLOBAL_SCOPE and LOCAL_SCOPE constants as those keys.
 */
package scope;

import java.util.List;

public interface ScopeStorage {
    public void addScope(ScopeMap context, int scope);
    public int getIndex(String name);
    public Object getValue(String name, int index);
    public ScopeMap getScope(int index);
    public Object getValueAt(String name, int index);
    public void setValue(String name, Object value, int index);
    public List<Integer> getScopeKeys();
}
