/*
 * String-keyed map for scope attributes; it redeclares Map methods without changing their
 * signatures.
 */
package scope;

import java.util.Map;

public interface ScopeMap extends Map<String, Object> {
    @Override
   Object put(String name, Object value);

    @Override
    boolean containsKey(Object name);

    @Override
    Object get(Object name);

    @Override
    Object remove(Object name);
}
