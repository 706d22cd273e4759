/*
 * Lets the user pick a province and a city on two linked wheels, fed from a JSON asset, and
 * returns the choice as a "province-city" result extra. onInitView binds the wheels and calls
 * loadAddress, which parses the asset's "addr" list into provinceAndCity, derives the province
 * names, and hands off to initAddress to seed receiverAddress and attach the wheel adapters. After
 * that, each wheel change arrives in onChanged: a province change rebuilds the city wheel, and a
 * city change updates only the city fields. Name lookups match loosely, treating two names as
 * equal when either contains the other. Pressing save writes the result and finishes with
 * RESULT_OK.
 */
package com.bririrex.xiaokebao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;

import java.io.IOException;
import java.io.InputStream;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	
	public static final String EXTRA_ADDRESS = "address";
	
	/**
	 * For these names, getCitiesByProvinceName returns the province itself as the only city.
	 * isSpecialProvince checks them by substring.
	 */
	static final String[] SPECIAL_PROVINCES = {"北京市", "天津市", "上海市", "重庆市"};
	
	static final int ADDRESS_PICKER_TEXT_SIZE = 16;
	
	WheelView provinceWheelView;
	WheelView cityWheelView;
	
	/**
	 * Current selection. Only province, city and their codes are written in this class, and the
	 * codes stay 0 when a lookup finds nothing.
	 */
	ReceiverAddress receiverAddress; // 选择的地址
	
	/**
	 * Parsed "addr" list. Each entry is read for "name", "code" and a "children" list of cities
	 * with the same keys.
	 */
	Object provinceAndCity;
	Object districtJson;
	
	String[] provinces;
	String[] districts;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_address;
	}

	@Override
	protected CharSequence getNavigationTitle() {
		return "选择城市";
	}
	
	@Override
	protected void onInitView() {
		provinceWheelView = (WheelView) findViewById(R.id.province_wheel);
		cityWheelView = (WheelView) findViewById(R.id.city_wheel);
		
		findViewById(R.id.save_btn).setOnClickListener(this);

		loadAddress();
	}
	
	void loadAddress() {
		receiverAddress = new ReceiverAddress();
		try (InputStream is = getAssets().open("address.txt")) {
			int size = is.available();
			 
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			 
			// provinces must be filled before initAddress, because initAddress indexes
			// provinces[0] directly.
			provinceAndCity = JsonUtils.getObject(JsonUtils.Parse(buffer), "addr");
			provinces = getProvinces();
			initAddress();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 获取省名列表 */
	String[] getProvinces() {
		// The array is sized by the province count, and an entry without "name" becomes "".
		String[] provinces = new String[JsonUtils.length(provinceAndCity)];
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = JsonUtils.getString(JsonUtils.getObject(provinceAndCity, i), "name", "");
		}
		return provinces;
	}
	
	/** 根据省名获取市名列表 */
	String[] getCitiesByProvinceName(String provinceName) {
		// The first province whose name contains the query, or is contained in it, wins: "AB"
		// matches an entry "ABC", and "ABC" matches "AB". An entry with an empty name is contained
		// in every query, so it matches anything.
		if (!isSpecialProvince(provinceName)) {
			for (int i = 0; i < JsonUtils.length(provinceAndCity); i++) {
				Object eachProvince = JsonUtils.getObject(provinceAndCity, i);
				if (JsonUtils.getString(eachProvince, "name", "").contains(provinceName)
						|| provinceName.contains(JsonUtils.getString(eachProvince, "name", ""))) {
					Object cities = JsonUtils.getObject(eachProvince, "children");
					String[] citiesOfThisProvince = new String[JsonUtils.length(cities)];
					for (int j = 0; j < JsonUtils.length(cities); j++) {
						citiesOfThisProvince[j] = JsonUtils.getString(JsonUtils.getObject(cities, j), "name", "");
					}
					return citiesOfThisProvince;
				}
			}
		} else {
			// The city wheel then shows the province name as its single item.
			String[] special = {provinceName};
			return special;
		}
		// Reached when no province matches the query.
		return null;
	}
	
	boolean hasExtraAddress(Intent data) {
		Object address = JsonUtils.Parse(data.getStringExtra(EXTRA_ADDRESS));
		// True only when the extra parses to an object with a non-empty "name".
		return address != null && !TextUtils.isEmpty(JsonUtils.getString(address, "name", ""));
	}
	
	/** 初始化地址选择器 */
	void initAddress() {
		provinceWheelView.addChangingListener(this);
		
		// Defaults to the first province and its first city, so the asset must list at least one
		// province.
		receiverAddress.province = provinces[0];
		receiverAddress.provinceCode = getProvinceCodeByProvince(provinces[0]);
		receiverAddress.city = getCitiesByProvinceName(provinces[0])[0];
		receiverAddress.cityCode = getCityCodeByProvinceAndCity(provinces[0], receiverAddress.city);
		
		ArrayWheelAdapter<String> provinceWheelAdapter = new ArrayWheelAdapter<String>(this, provinces);        	
		provinceWheelAdapter.setTextSize(ADDRESS_PICKER_TEXT_SIZE);
		provinceWheelView.setViewAdapter(provinceWheelAdapter);
		
		ArrayWheelAdapter<String> cityWheelAdapter = new ArrayWheelAdapter<String>(this, getCitiesByProvinceName(receiverAddress.province));        	
        cityWheelAdapter.setTextSize(ADDRESS_PICKER_TEXT_SIZE);
        cityWheelView.setViewAdapter(cityWheelAdapter);
        cityWheelView.setCurrentItem(getCityIndex(receiverAddress.province, receiverAddress.city));
        cityWheelView.addChangingListener(this);
	}

	@Override
	public void onClick(View v) {
		save();
	}
	void save() {
		Intent intent = new Intent();
		// This is the same "province-city" form that getCity and getProvince split apart again.
		intent.putExtra(EXTRA_ADDRESS, receiverAddress.province + "-" + receiverAddress.city);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public static class ReceiverAddress {
		public String province;
		public String city;
		public String district;
		
		public int provinceCode;
		public int cityCode;
		public int districtCode;
	}
	
	String[] getDistrictsFromJson(Object districtJson) {
		String[] districts = new String[JsonUtils.length(districtJson)];
		for (int i = 0; i < JsonUtils.length(districtJson); i++) {
			districts[i] = JsonUtils.getString(JsonUtils.getObject(districtJson, i), "name", "");
		}
		return districts;
	}
	
	/**
	 * Returns the first loose match, or 0 when none matches, so an unknown name maps to the first
	 * province.
	 */
	int getProvinceIndex(String provinceName) {
		for (int i = 0; i < provinces.length; i++) {
			if (provinces[i].contains(provinceName) || provinceName.contains(provinces[i])) {
				return i;
			}
		}
		return 0;
	}
	
	int getCityIndex(String provinceName, String cityName) {
			for (int i = 0; i < JsonUtils.length(provinceAndCity); i++) {
				Object eachProvince = JsonUtils.getObject(provinceAndCity, i);
				if (JsonUtils.getString(eachProvince, "name", "").contains(provinceName)
						|| provinceName.contains(JsonUtils.getString(eachProvince, "name", ""))) {
					Object cities = JsonUtils.getObject(eachProvince, "children");
					for (int j = 0; j < JsonUtils.length(cities); j++) {						
						if (JsonUtils.getString(JsonUtils.getObject(cities, j), "name", "").contains(cityName)
								|| cityName.contains(JsonUtils.getString(JsonUtils.getObject(cities, j), "name", ""))) {
							return j;
						}
					}
					// The search stops at the first matching province even when none of its cities
					// match, and then falls through to 0.
					break;
				}
			}
		return 0;
	}
	
	/**
	 * Returns true when any listed name contains the argument. An empty argument is contained in
	 * every string, so it returns true.
	 */
	public static boolean isSpecialProvince(String provinceName) {
		for (int i = 0; i < SPECIAL_PROVINCES.length; i++) {
			if (SPECIAL_PROVINCES[i].contains(provinceName)) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Reads "code" from the first loosely matching province. The result is 0 when nothing matches
	 * or the key is absent.
	 */
	int getProvinceCodeByProvince(String provinceName) {
		for (int i = 0; i < JsonUtils.length(provinceAndCity); i++) {
			Object eachProvince = JsonUtils.getObject(provinceAndCity, i);
			if (JsonUtils.getString(eachProvince, "name", "").contains(provinceName)
					|| provinceName.contains(JsonUtils.getString(eachProvince, "name", ""))) {
				return JsonUtils.getInteger(eachProvince, "code", 0);
			}
		}
		return 0;		
	}
	
	/**
	 * Searches only the cities of the first matching province, using the same two-way contains
	 * rule, and returns 0 otherwise.
	 */
	int getCityCodeByProvinceAndCity(String provinceName, String cityName) {
		for (int i = 0; i < JsonUtils.length(provinceAndCity); i++) {
			Object eachProvince = JsonUtils.getObject(provinceAndCity, i);
			if (JsonUtils.getString(eachProvince, "name", "").contains(provinceName)
					|| provinceName.contains(JsonUtils.getString(eachProvince, "name", ""))) {
				Object cities = JsonUtils.getObject(eachProvince, "children");
				for (int j = 0; j < JsonUtils.length(cities); j++) {		
					Object eachCity = JsonUtils.getObject(cities, j); 
					if (JsonUtils.getString(eachCity, "name", "").contains(cityName)
							|| cityName.contains(JsonUtils.getString(eachCity, "name", ""))) {
						return JsonUtils.getInteger(eachCity, "code", 0);
					}
				}
				break;
			}
		}
		return 0;		
	}
	
	/**
	 * Uses the same two-way contains rule over districtJson and returns 0 when nothing matches.
	 */
	int getDistrictCodeByName(String district) {
		for (int i = 0; i < JsonUtils.length(districtJson); i++) {
			Object eachDistrict = JsonUtils.getObject(districtJson, i);
			if (district.contains(JsonUtils.getString(eachDistrict, "name", "")) || JsonUtils.getString(eachDistrict, "name", "").contains(district)) {
				return JsonUtils.getInteger(eachDistrict, "code", 0);		
			}
		}
		return 0;
	}
	
	int getDistrictIndexByName(String district) {
		for (int i = 0; i < JsonUtils.length(districtJson); i++) {
			Object eachDistrict = JsonUtils.getObject(districtJson, i);
			if (district.contains(JsonUtils.getString(eachDistrict, "name", "")) || JsonUtils.getString(eachDistrict, "name", "").contains(district)) {
				return i;		
			}
		}
		return 0;
	}
	
	/** 省份改变时更新城市 */
	void updateCitiesFromAddressPicker(int provinceIndex) {
		// The city adapter is replaced and reset to index 0, and the selection is then set to that
		// same first city, so the wheel and receiverAddress stay in step.
		ArrayWheelAdapter<String> cityWheelAdapter = new ArrayWheelAdapter<String>(this, getCitiesByProvinceName(provinces[provinceIndex]));
		cityWheelAdapter.setTextSize(ADDRESS_PICKER_TEXT_SIZE);
		cityWheelView.setViewAdapter(cityWheelAdapter);
		cityWheelView.setCurrentItem(0);
		receiverAddress.province = provinces[provinceIndex];
		receiverAddress.provinceCode = getProvinceCodeByProvince(provinces[provinceIndex]);
		receiverAddress.city = getCitiesByProvinceName(provinces[provinceIndex])[0];
		receiverAddress.cityCode = getCityCodeByProvinceAndCity(provinces[provinceIndex], receiverAddress.city);
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// One listener serves both wheels, which are told apart by reference.
		if (wheel == provinceWheelView) {
			updateCitiesFromAddressPicker(newValue);
		} else if (wheel == cityWheelView) {
			// The index comes from the wheel's current item, and the city list is rebuilt from the
			// stored province.
			receiverAddress.city = getCitiesByProvinceName(receiverAddress.province)[cityWheelView.getCurrentItem()];
			receiverAddress.cityCode = getCityCodeByProvinceAndCity(receiverAddress.province, receiverAddress.city);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/** 从“省-市”格式中取出市名 */
	public static String getCity(String location) {
		// "A-B" gives "B" and "A" gives "A". "-B" splits to ["", "B"] and gives "B". "A-B-C" has
		// three parts and is returned whole.
		String[] parts = location.split("-");
		if (parts.length == 2) {
			location = parts[1];
		} else if (parts.length == 1) {
			location = parts[0];
		}
		return location;
	}
	
	/** 从“省-市”格式中取出省名 */
	public static String getProvince(String location) {
		String[] parts = location.split("-");
		// "A-B" gives "A". "-" splits to an empty array, because Java drops trailing empty
		// strings, so "-" itself is returned.
		return parts.length > 0 ? parts[0] : location;
	}
	
}
