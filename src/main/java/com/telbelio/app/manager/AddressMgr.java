/*
 * Holds the current address as an AddressInfo field, backed by a JSON string in shared storage
 * under SHARESTORE_ADDRRESS. setAddressInfo writes both the field and the stored string.
 * getAddressInfo returns the field or, when it is null, parses the stored string. setJSONCarInfo
 * maps a server record with upper-case keys into an AddressInfo and saves it through
 * setAddressInfo.
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.AddressInfo;

import org.apache.commons.lang3.StringUtils;

public class AddressMgr extends BaseMgr {
	public final String SHARESTORE_ADDRRESS = "sharestore_address";
	private AddressInfo addressInfo;
	
	public AddressMgr(Context context) {
		super(context);
	}
	
	public AddressInfo getAddressInfo() {
		// A parsed result is not written back to the field, so every call parses storage again
		// until setAddressInfo runs. A blank or unparsable string yields null.
		AddressInfo addressInfo = this.addressInfo;
		if (addressInfo == null){
			String addressStr = SpUtils.getString(myContext, SHARESTORE_ADDRRESS);
			if (StringUtils.isNotBlank(addressStr)) {
				try {
					addressInfo = JSONObject.parseObject(addressStr, AddressInfo.class);
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return addressInfo;
	}
	
	public void setAddressInfo(AddressInfo addressInfo) {
		this.addressInfo = addressInfo;
		SpUtils.putString(myContext, SHARESTORE_ADDRRESS, JSONObject.toJSONString(addressInfo, SerializerFeature.UseISO8601DateFormat));
	}
	public void setJSONCarInfo(JSONObject address) {
		// getIntValue gives 0 for a missing ADDRESS_ID, so a record without an id is skipped and
		// the previous address stays in place.
		if (address != null&&address.getIntValue("ADDRESS_ID")!=0) {
			AddressInfo addressInfo = new AddressInfo();;		
			addressInfo.setAddressId(address.getIntValue("ADDRESS_ID"));
			addressInfo.setConsignee(address.getString("CONSIGNEE"));
			addressInfo.setMobile(address.getString("MOBILE"));
			addressInfo.setProvinceId(address.getString("PROVINCE"));
			addressInfo.setCityId(address.getString("CITY"));
			addressInfo.setDistrictId(address.getString("DISTRICT"));
			addressInfo.setAddress(address.getString("ADDRESS"));
			
			setAddressInfo(addressInfo);
		}
	}
}
