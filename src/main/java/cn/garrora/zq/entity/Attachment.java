/*
 * Serializable bean with one getter and setter per field and no checks. Until a setter runs, the
 * four strings are null and size is 0, so readers must allow for unset values.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;

/**
 * 屏蔽列表项：name 为屏蔽对象的id，size 为类型（0个人，1群组），path 为名称，url 为头像，mimeType 为环信群id
 */
public class Attachment implements Serializable {

	/**
	 * A fixed version id lets serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private int size;
	private String path;
	private String url;
	private String mimeType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
