package cn.garrora.zq.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, but android.graphics.Bitmap is not, so a node can be serialized only while icon is
 * null on it and on every child.
 */
public class ListNode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String description;
	private boolean checked;
	private Bitmap icon;
	private  int position;
	/**
	 * Upload progress in percent, for a photo waiting to be uploaded.
	 */
	private int progress;
	/**
	 * Starts empty and is never null unless setChildren(null) is called.
	 */
	private ArrayList<ListNode> children = new ArrayList<ListNode>();

	/**
	 * @return the node's position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the node's position
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * @return the node's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the node's name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the node's icon
	 */
	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * @param icon
	 *            the node's icon
	 */
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * @return the node's id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the node's id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the children
	 */
	public ArrayList<ListNode> getChildren() {
		return children;
	}

	/**
	 * @param children
	 *            the children nodes
	 */
	public void setChildren(ArrayList<ListNode> children) {
		this.children = children;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
