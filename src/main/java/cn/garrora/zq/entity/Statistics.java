/*
 * Serializable holder of four values with plain getters and setters and no checks. done is kept as
 * an int, so any int is accepted, not just 0 or 1.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;

/**
 * 签到信息
 */
public class Statistics implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 连续签到天数 */
	private int total;
	/** 当前时间的文字 */
	private String label;
	/** 今天是否已签到（0/1） */
	private int done;
	/** 众圈币 */
	private int pending;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public int getPending() {
		return pending;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}
}
