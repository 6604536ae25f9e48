package com.baidu.mapapi.search.core;

/**
 * 代替百度地图 SDK 的 SearchResult：检索结果的错误码。
 */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
