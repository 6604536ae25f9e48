/*
 * Immutable holder of a folder path, a file count and a first image path; the constructor sets all
 * three once and they are only read afterwards.
 */
package cn.garrora.zq.entity;

/**
 * 本地相册目录
 */
public class ImageFolder {

	private String pathName;
	private int fileCount;
	private String firstImagePath;

	public ImageFolder(String pathName, int fileCount, String firstImagePath) {
		this.pathName = pathName;
		this.fileCount = fileCount;
		this.firstImagePath = firstImagePath;
	}

	public String getPathName() {
		return pathName;
	}

	public int getFileCount() {
		return fileCount;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}
}
