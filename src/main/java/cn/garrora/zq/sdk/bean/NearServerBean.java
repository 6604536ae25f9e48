package cn.garrora.zq.sdk.bean;

import cn.garrora.zq.sdk.util.ZQParamsExt;

import java.io.Serializable;
import java.util.List;

/**
 * 附近的服务者。AddHelpActivity 把列表作为 Serializable extra 传给 RecommServiceActivity。
 */
public class NearServerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	/** 已收藏 "1"，未收藏 "0" */
	private String iscollection;

	public String getUid() {
		return uid;
	}

	public String getIscollection() {
		return iscollection;
	}

	public void setIscollection(String iscollection) {
		this.iscollection = iscollection;
	}

	public void paramsToServerBean(ZQParamsExt params) {
		uid = params.getParam("UID");
		iscollection = params.getParam("IS_COLLECTION");
	}

	public interface ZQNearServerListener {
		void onNearServer(List<NearServerBean> list);

		void onFailed();
	}
}
