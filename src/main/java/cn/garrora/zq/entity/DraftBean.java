/*
 * Defines a serializable draft record that the afinal annotations map to the zq_draft table,
 * holding the draft text and its update time.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 草稿箱实体类
 *
 */
@Table(name = "zq_draft")
public class DraftBean implements Serializable{

	/**
	 * Marks thirdUid as the primary key column, so each value identifies at most one draft row.
	 */
	@Id(column="thirdUid")
	private String thirdUid;
	/** 草稿内容*/
	private String draft;
	
	/** 更新时间*/
	private long time;

	public String getThirdUid() {
		return thirdUid;
	}

	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}

	public long getTime() {
		return time;
	}


	public void setTime(long time) {
		this.time = time;
	}


	public String getDraft() {
		return draft;
	}


	public void setDraft(String draft) {
		this.draft = draft;
	}
	
}
