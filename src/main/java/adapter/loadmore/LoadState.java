/*
 * States a load-more footer can show while paging through data.
 */
package adapter.loadmore;

/**
 * 加载更多状态
 */
public enum LoadState {
	Complete,
	Loading,
	Fail,
	End,//	结尾
	;
}
