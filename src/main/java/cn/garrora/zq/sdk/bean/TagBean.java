/*
 * Holds one tag as a Serializable record, and its three list fields can nest further TagBeans into
 * a tree. paramsToTagBean and tagBeanToParams move nine fields into and out of a ZQParamsExt under
 * fixed string keys, so only those fields survive a trip through params. ZQTagListener is the
 * callback type that receives lists of these beans.
 */
package cn.garrora.zq.sdk.bean;

import cn.garrora.zq.sdk.util.ZQParamsExt;

import java.io.Serializable;
import java.util.List;

public class TagBean implements Serializable {

	/**
	 * A fixed serialization version. Changing it makes TagBean objects serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String id;
	private String fid;
	private String fname;
	/**
	 * subtags, mytags and tags hold child TagBeans. None of the three lists is written or read by
	 * the params conversion.
	 */
	private List<TagBean> subtags;
	private List<TagBean> mytags;
	private List<TagBean> tags;
	private int isCheck;
	private int clickRate;
	private int recommendedRate;
	private int error;
	private long ctime;
	private String tid;
	private int isMain;
	/**
	 * isClicked exists only in memory, as do fname, tname, error and the lists, because neither
	 * conversion method touches them.
	 */
	private boolean isClicked;
	private String tname;
	
	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public int getIsMain() {
		return isMain;
	}

	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<TagBean> getMytags() {
		return mytags;
	}

	public void setMytags(List<TagBean> mytags) {
		this.mytags = mytags;
	}

	public List<TagBean> getTags() {
		return tags;
	}

	public void setTags(List<TagBean> tags) {
		this.tags = tags;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public List<TagBean> getSubtags() {
		return subtags;
	}

	public void setSubtags(List<TagBean> subtags) {
		this.subtags = subtags;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public int getClickRate() {
		return clickRate;
	}

	public void setClickRate(int clickRate) {
		this.clickRate = clickRate;
	}

	public int getRecommendedRate() {
		return recommendedRate;
	}

	public void setRecommendedRate(int recommendedRate) {
		this.recommendedRate = recommendedRate;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	/**
	 * Overwrites nine fields using the same keys that tagBeanToParams writes, so those fields
	 * round-trip. Other fields keep their current values. Keys such as TAG_RECOMMENDED_TATE must
	 * be spelled identically in both methods.
	 */
	public void paramsToTagBean(ZQParamsExt bean)
	{
		isMain = bean.getIntParam("IS_MAIN");
		name = bean.getParam("TAG_NAME");
		id = bean.getParam("TAG_ID");
		isCheck = bean.getIntParam("TAG_IS_CHECK");
		clickRate = bean.getIntParam("TAG_CLICKRATE");
		recommendedRate = bean.getIntParam("TAG_RECOMMENDED_TATE");
		fid = bean.getParam("TAG_FID");
		ctime = bean.getLongParam("TAG_CTIME");
		tid = bean.getParam("TAG_TID");
	}
	
	/**
	 * Builds a new ZQParamsExt on each call. ctime is stored from a long field and read back with
	 * getLongParam.
	 */
	public ZQParamsExt tagBeanToParams()
	{
		ZQParamsExt params = new ZQParamsExt();
		params.addParam("IS_MAIN", isMain);
		params.addParam("TAG_NAME", name);
		params.addParam("TAG_ID", id);
		params.addParam("TAG_IS_CHECK", isCheck);
		params.addParam("TAG_CLICKRATE", clickRate);
		params.addParam("TAG_RECOMMENDED_TATE", recommendedRate);
		params.addParam("TAG_FID", fid);
		params.addParam("TAG_CTIME", ctime);
		params.addParam("TAG_TID", tid);
		return params;
	}
	/**
	 * A callback with one method for delivering a list of tags and one for failure.
	 */
	public interface ZQTagListener
	{
		void onTagBeans(List<TagBean> listTagBeans);
		void onFailed();
	}
}
