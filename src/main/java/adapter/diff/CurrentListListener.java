/*
 * Callback that receives the previous and the current list after a list change.
 */
package adapter.diff;

import java.util.List;

public interface CurrentListListener<T> {
	void onCurrentListChanged(List<T> previousList, List<T> currentList);
}
