/*
 * A Result that also carries page, pageSize, totalNum and totalPage, public fields left at 0 until
 * set.
 */
package cn.mellerex.framework.android.data;

/**
 * A Result holding one page of a paged query.
 */
public class PageResult<T> extends Result<T> {

	private static final long serialVersionUID = 1L;

	public int page;

	public int pageSize;

	public int totalNum;

	public int totalPage;

	public PageResult(String dataKey, int result, String desc) {
		super(dataKey, result, desc);
	}
}
