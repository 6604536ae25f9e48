/*
 * Serializable group with a title, a total, a hasMore flag and a list of entries. Each
 * CommentEntry pairs a UserRef, which is fixed when the entry is built, with a boolean that can
 * still be changed later. The entries list is null until setEntries is called.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 标签分组：分组名、其中的标签、上级标签id（total），子标签超过一行时 hasMore
 */
public class CommentList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * Null until setEntries runs. The setter stores the given reference as it is, so later changes
	 * to the caller's list show up here.
	 */
	private List<CommentEntry> entries;
	private int total;
	private boolean hasMore;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CommentEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<CommentEntry> entries) {
		this.entries = entries;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * 分组中的一个标签，anonymous 表示是否选中
	 */
	public static class CommentEntry implements Serializable {

		private static final long serialVersionUID = 1L;

		private UserRef user;
		private boolean anonymous;

		/**
		 * This is the only constructor and there is no setter for user, so each entry's UserRef is
		 * fixed at creation.
		 */
		public CommentEntry(UserRef user, boolean anonymous) {
			this.user = user;
			this.anonymous = anonymous;
		}

		public UserRef getUser() {
			return user;
		}

		public boolean isAnonymous() {
			return anonymous;
		}

		public void setAnonymous(boolean anonymous) {
			this.anonymous = anonymous;
		}
	}
}
