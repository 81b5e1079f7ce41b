/*
 * Exposes an attribute scope together with a list of names.
 */
package scope;

import java.util.List;

public interface ScopeProvider {
    public AttributeScope getScope();
    public List<String> getNames();
}
