/*
 * Holds the id and name of a chosen station, read once from a station JSON object and exposed only
 * through getters.
 */
package com.telbelio.app.module.station.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * 选中的服务站（详情接口 stationInfo 的 SERVICE_ID、SERVICE_NAME）
 */
public class StationInfo {
	private int serviceId;
	private String serviceName;

	public StationInfo(JSONObject station) {
		// getIntValue gives 0 when SERVICE_ID is absent.
		serviceId = station.getIntValue("SERVICE_ID");
		serviceName = station.getString("SERVICE_NAME");
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}
}
