/*
 * Abstract footer for load-more lists: subclasses build the view and bind it to a LoadState.
 */
package adapter.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class LoadMoreView {
	public abstract View createView(ViewGroup viewGroup);
	public abstract void convert(BaseViewHolder holder, int position, LoadState state);
}
