/*
 * Holds one photo wall entry and converts it to and from a parameter bundle under the keys ID,
 * TITLE and URL.
 */
package cn.garrora.zq.sdk.bean;

import cn.garrora.zq.sdk.util.ZQParamsExt;

import java.io.Serializable;
import java.util.List;

/**
 * 相册（照片墙）中的一张照片：编号、标题和图片地址（OSS key）
 */
public class GalleryWall implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String url;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ZQParamsExt galleryToParams() {
		ZQParamsExt params = new ZQParamsExt();
		params.addParam("ID", id);
		params.addParam("TITLE", title);
		params.addParam("URL", url);
		return params;
	}

	public void paramsToGallery(ZQParamsExt params) {
		// All three fields are overwritten, including id, which has no setter, so this is the only
		// way id gets set.
		id = params.getParam("ID");
		title = params.getParam("TITLE");
		url = params.getParam("URL");
	}

	/**
	 * Callback for a loaded photo list or a failure.
	 */
	public interface ZQGallerWallListener {
		void onSuccess(List<GalleryWall> list);

		void onFailed();
	}
}
