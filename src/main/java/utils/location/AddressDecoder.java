/*
 * Parses the "addr" array from the asset address.txt once, at construction. It then answers
 * province-list and city-list lookups from that tree of name and children nodes. The four entries
 * in SPECIAL_PROVINCES are answered as a single city named after the province. Static helpers
 * split "province-city" strings.
 */
package utils.location;

import android.content.Context;

import com.bririrex.data.JsonUtils;

import java.io.IOException;
import java.io.InputStream;

public class AddressDecoder {
    final static String[] SPECIAL_PROVINCES = new String[]{"北京市", "天津市", "上海市", "重庆市"};
    /**
     * Matches when name is a substring of any special entry, so a name without the trailing
     * character still matches. A null name throws NullPointerException.
     */
    public static boolean isSpecialProvince(String name) {

        for (int i = 0; i < SPECIAL_PROVINCES.length; i++) {
            if (SPECIAL_PROVINCES[i].contains(name)) {
                return true;
            }
        }
        return false;
    }

    Context context;
    /**
     * Stays null if reading the asset fails.
     */
    Object addressJson;
    String[] provinces;

    public AddressDecoder(Context context) {
        this.context = context;
        loadAddress();
    }

    void loadAddress() {
        try {
            InputStream is = context.getAssets().open("address.txt");
            // Takes available() as the whole asset length and reads it with a single read call.
            int length = is.available();
            byte[] result = new byte[length];
            is.read(result);
            addressJson = JsonUtils.getObject(JsonUtils.Parse(result), "addr");
            // Fills the provinces cache eagerly, while the JSON is loaded.
            getProvinces();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same cached array on every call, so a caller that changes it changes what later
     * callers get.
     */
    public String[] getProvinces() {
        if (provinces != null) {
            return provinces;
        }
        provinces = new String[JsonUtils.length(addressJson)];
        for (int i = 0; i < provinces.length; i++) {
            Object province = JsonUtils.getObject(addressJson, i);
            provinces[i] = JsonUtils.getString(province, "name", "");
        }
        return provinces;
    }

    /**
     * Names match in either direction, so a province name with or without its suffix finds the
     * same entry. The first matching province wins. Returns null when nothing matches.
     */
    public String[] getCitiesByProvinceName(String provinceName) {
    	if (isSpecialProvince(provinceName))
    	{
    		String[] result = {provinceName};
    		return result;
    	}
        for (int i = 0; i < JsonUtils.length(addressJson); i++) {
            Object province = JsonUtils.getObject(addressJson, i);
            if (JsonUtils.getString(province, "name", "").contains(provinceName)
            		|| provinceName.contains(JsonUtils.getString(province, "name", ""))
                    ) {
                Object cities = JsonUtils.getObject(province, "children");
                String[] result = new String[JsonUtils.length(cities)];
                for (int j = 0; j < JsonUtils.length(cities); j++) {
                    Object city = JsonUtils.getObject(cities, j);
                    result[j] = JsonUtils.getString(city, "name", "");
                }
                return result;
            }
        }
        return null;
    }

    /**
     * "P-C" yields "C", and "P" yields "P". Input with three or more parts is returned unchanged.
     * split drops trailing empty parts, so "P-" yields "P".
     */
    public static String getCity(String cityName) {
        String[] locationArray = cityName.split("-");
        if(locationArray.length == 2) {
        	return locationArray[1];
        }else if(locationArray.length == 1) {
        	return locationArray[0];
        } else {
        	return cityName;
        }
    }
    
    /**
     * Returns the part before the first dash. Only an input made of dashes, such as "-", splits
     * into an empty array and is returned as-is.
     */
    public static String getProvince(String provinceName) {
        String[] locationArray = provinceName.split("-");
        if(locationArray.length > 0) {
        	return locationArray[0];
        } else {
        	return provinceName;
        }
    }
}
