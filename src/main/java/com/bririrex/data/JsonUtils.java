/*
 * Wraps fastjson parsing and encoding and gives null-tolerant, typed access to JSON values held as
 * plain Object. Reads go through objectAtIndex (JSONArray or ArrayList) or get (JSONObject or
 * HashMap), and the found value is converted by a parse helper that falls back to the caller's
 * default. Setters act only on JSONObject or JSONArray, add and remove also accept a List, and all
 * of them do nothing on null, a wrong container type or an out-of-range index.
 */
package com.bririrex.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class JsonUtils {
	
	/**
	 * One decoder shared by every Parse(byte[]) call.
	 */
	private static final CharsetDecoder utf8 = Charset.forName("UTF-8").newDecoder();
	
	/**
	 * Result is whatever fastjson builds: a JSONObject, JSONArray or a scalar such as an Integer
	 * or String. Null input or a parse error, e.g. "{", gives null after the stack trace is
	 * printed.
	 */
	static public Object Parse(String s) {
		try {
			
			
			if(s!=null)
				return JSON.parse(s);
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		return null;
	}
	
	/**
	 * Same as Parse(String) but decodes the whole byte array as UTF-8 first.
	 */
	static public Object Parse(byte[] bytes) {
		try {
			if(bytes!=null)
				return JSON.parse(bytes,0,bytes.length,utf8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Null for a null object or when serialization throws.
	 */
	static public String Encode(Object o) {
		try {
			if(o!=null)
				return JSON.toJSONString(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	static public Object New(boolean array){
		return array?new JSONArray():new JSONObject();
	}
	
	/**
	 * Counts elements or entries of the four container types; null or anything else, such as a
	 * String or a LinkedList, counts as 0.
	 */
	public static int length(Object json) {
		int len = 0;
		if (json != null) {
			if (json instanceof JSONArray) {
				len = ((JSONArray) json).size();
			} else if (json instanceof JSONObject) {
				len = ((JSONObject) json).size();
			} else if (json instanceof ArrayList) {
				len = ((ArrayList) json).size();
			}else if(json instanceof HashMap){
				len=((HashMap)json).size();
			}
		}

		return len;
	}
	
	/**
	 * Picks the key at that position in the key set's iteration order; an out-of-range index, null
	 * or a non-map object gives null, while a HashMap with a non-String key there throws
	 * ClassCastException.
	 */
	public static String GetKeyAtIndex(Object o,int index){
		
		Set<String> hmkey=null;
		if(o!=null){
			if(o instanceof JSONObject)
				hmkey=((JSONObject)o).keySet();
			else if(o instanceof HashMap)
				hmkey=((HashMap)o).keySet();
			if(hmkey!=null){
				
				Object[] keys=null;
				keys=hmkey.toArray();
				if(keys!=null&&index>=0&&index<keys.length)
					return (String)keys[index];
				
			}
			
		}
		
		return null;
	}

	/**
	 * Type codes returned by getType.
	 */
	public static final int TYPE_UNKNOW = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_FLOAT = 2;
	public static final int TYPE_JSON = 3;
	public static final int TYPE_STRING = 4;

	/**
	 * Boolean is grouped with integers, matching parseInt's true as 1 and false as 0; only
	 * JSONObject and JSONArray count as JSON, so a HashMap or Character is TYPE_UNKNOW.
	 */
	static int getType(Object obj) {
		if (obj != null) {
			if (obj instanceof JSONObject || obj instanceof JSONArray) {
				return TYPE_JSON;
			} else if (obj instanceof Byte || obj instanceof Short
					|| obj instanceof Boolean || obj instanceof Integer
					|| obj instanceof Long || obj instanceof BigInteger) {
				return TYPE_INTEGER;
			} else if (obj instanceof Float || obj instanceof Double
					|| obj instanceof BigDecimal) {
				return TYPE_FLOAT;
			} else if (obj instanceof String) {
				return TYPE_STRING;
			}
		}
		return TYPE_UNKNOW;
	}

	/**
	 * Returns null instead of throwing when index is outside 0..size-1, e.g. index 3 on a
	 * 3-element array, or when json is not a JSONArray or ArrayList.
	 */
	static Object objectAtIndex(Object json, int index) {
		if (json != null) {
			if (json instanceof JSONArray) {
				if (index >= 0 && index < ((JSONArray) json).size()) {
					return ((JSONArray) json).get(index);
				}
			} else if (json instanceof ArrayList) {
				if (index >= 0 && index < ((ArrayList) json).size()) {
					return ((ArrayList) json).get(index);
				}
			}
		}
		return null;
	}

	/**
	 * A missing key and a key mapped to null both give null, so callers cannot tell them apart.
	 */
	static Object get(Object json, String name) {
		if (json != null && name != null) {
			if (json instanceof JSONObject) {
				return ((JSONObject) json).get(name);
			} else if (json instanceof HashMap) {
				return ((HashMap) json).get(name);
			}
		}
		return null;
	}

	/**
	 * Narrowing follows Java casts: a Long of 4294967297 keeps its low 32 bits and becomes 1, and
	 * 2.9 or -2.9 truncate toward zero to 2 or -2. Strings must be plain integers, so "12.5" falls
	 * back to defaultValue, as does null, which matches no instanceof check.
	 */
	static int parseInt(Object obj, int defaultValue) {
		if (obj instanceof Byte) {
			return ((Byte) obj).byteValue();
		} else if (obj instanceof Short) {
			return ((Short) obj).shortValue();
		} else if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue() ? 1 : 0;
		} else if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		} else if (obj instanceof Long) {
			return (int) ((Long) obj).longValue();
		} else if (obj instanceof BigInteger) {
			return (int) ((BigInteger) obj).longValue();
		} else if (obj instanceof Float) {
			return (int) ((Float) obj).floatValue();
		} else if (obj instanceof Double) {
			return (int) ((Double) obj).doubleValue();
		} else if (obj instanceof BigDecimal) {
			return (int) ((BigDecimal) obj).doubleValue();
		} else if (obj instanceof String) {
			try {
				return Integer.valueOf((String) obj).intValue();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Floating values beyond the long range clamp under Java's cast rules, so 1e20 gives
	 * Long.MAX_VALUE; "7" parses but "7.0" returns defaultValue.
	 */
	static long parseLong(Object obj, long defaultValue) {
		if (obj instanceof Byte) {
			return ((Byte) obj).byteValue();
		} else if (obj instanceof Short) {
			return ((Short) obj).shortValue();
		} else if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue() ? 1 : 0;
		} else if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		} else if (obj instanceof Long) {
			return ((Long) obj).longValue();
		} else if (obj instanceof BigInteger) {
			return ((BigInteger) obj).longValue();
		} else if (obj instanceof Float) {
			return (long) ((Float) obj).floatValue();
		} else if (obj instanceof Double) {
			return (long) ((Double) obj).doubleValue();
		} else if (obj instanceof BigDecimal) {
			return (long) ((BigDecimal) obj).doubleValue();
		} else if (obj instanceof String) {
			try {
				return Long.valueOf((String) obj).longValue();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Longs beyond 2^53 lose precision when widened to double; strings accept decimal and exponent
	 * forms such as "1e3", giving 1000.0.
	 */
	static double parseDouble(Object obj, double defaultValue) {
		if (obj instanceof Byte) {
			return ((Byte) obj).byteValue();
		} else if (obj instanceof Short) {
			return ((Short) obj).shortValue();
		} else if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue() ? 1 : 0;
		} else if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		} else if (obj instanceof Long) {
			return ((Long) obj).longValue();
		} else if (obj instanceof BigInteger) {
			return ((BigInteger) obj).longValue();
		} else if (obj instanceof Float) {
			return ((Float) obj).floatValue();
		} else if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		} else if (obj instanceof BigDecimal) {
			return ((BigDecimal) obj).doubleValue();
		} else if (obj instanceof String) {
			try {
				return Double.valueOf((String) obj).doubleValue();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Identity: getObject hands back the stored element itself.
	 */
	static Object parseObject(Object obj) {
		return obj;
	}

	/**
	 * No conversion: only an actual String is returned, so a stored number 5 yields defaultValue,
	 * unlike the numeric parsers that accept strings.
	 */
	static String parseString(Object obj, String defaultValue) {
		if (obj instanceof String) {
			return (String) obj;
		}
		return defaultValue;
	}

	public static int getType(Object json, int index) {
		return getType(objectAtIndex(json, index));
	}

	public static int getType(Object json, String name) {
		return getType(get(json, name));
	}

	/**
	 * Each typed getter is a lookup by index or name followed by the matching parse helper, so a
	 * missing element, wrong container or unconvertible value gives defaultValue.
	 */
	public static int getInteger(Object json, int index, int defaultValue) {
		return parseInt(objectAtIndex(json, index), defaultValue);
	}

	public static int getInteger(Object json, String name, int defaultValue) {
		return parseInt(get(json, name), defaultValue);
	}

	public static long getLong(Object json, int index, long defaultValue) {
		return parseLong(objectAtIndex(json, index), defaultValue);
	}

	public static long getLong(Object json, String name, long defaultValue) {
		return parseLong(get(json, name), defaultValue);
	}

	public static double getDouble(Object json, int index, double defaultValue) {
		return parseDouble(objectAtIndex(json, index), defaultValue);
	}

	public static double getDouble(Object json, String name, double defaultValue) {
		return parseDouble(get(json, name), defaultValue);
	}

	public static String getString(Object json, int index, String defaultValue) {
		return parseString(objectAtIndex(json, index), defaultValue);
	}

	public static String getString(Object json, String name, String defaultValue) {
		return parseString(get(json, name), defaultValue);
	}

	/**
	 * Null when absent; no type check is made on the element.
	 */
	public static Object getObject(Object json, int index) {
		return parseObject(objectAtIndex(json, index));
	}

	public static Object getObject(Object json, String name) {
		return parseObject(get(json, name));
	}

	/**
	 * Only JSONObject keys are removed; a HashMap is left as is even though get reads from it.
	 */
	public static void remove(Object json, String name) {
		if (json != null && name != null) {
			if (json instanceof JSONObject) {
				((JSONObject) json).remove(name);
			}
		}
	}

	/**
	 * The int argument selects List.remove(int), so this removes by position, not by value; an
	 * out-of-range index is ignored.
	 */
	public static void remove(Object json, int index) {
		if (json != null) {
			if (json instanceof JSONArray) {
				if (index >= 0 && index < ((JSONArray) json).size()) {
					((JSONArray) json).remove(index);
				}
			} else if (json instanceof List) {
				if (index >= 0 && index < ((List) json).size()) {
					((List) json).remove(index);
				}
			}
		}
	}

	/**
	 * The item comes first and the container second. A null item is skipped, so nulls are never
	 * appended.
	 */
	public static void add(Object obj, Object json) {
		if (json != null && obj != null) {
			if (json instanceof JSONArray) {
				((JSONArray) json).add(obj);
			} else if (json instanceof List) {
				((List) json).add(obj);
			}
		}
	}

	/**
	 * Copies each element of list into json via add. A JSONObject source has a nonzero length but
	 * objectAtIndex returns null for it, so nothing is copied; null elements are skipped too.
	 */
	public static void addAll(Object list, Object json) { 
		if (json != null && list != null) {
			int length = length(list);
			for (int i = 0; i < length; i++) {
				add(getObject(list, i), json);
			}
		}
	}

	/**
	 * Container comes first here, unlike add. On a 3-element array, index 3 appends, index 1
	 * inserts and shifts the rest right, and index 5 or -1 does nothing.
	 */
	public static void insert(Object json, Object obj, int index) {
		if (json != null && obj != null) {
			if (json instanceof JSONArray) {
				if (index == ((JSONArray) json).size()) {
					((JSONArray) json).add(obj);
				} else if (index >= 0 && index < ((JSONArray) json).size()) {
					((JSONArray) json).add(index, obj);
				}
			}
		}
	}

	/**
	 * Replaces an existing slot only; the array never grows, so an index equal to size is ignored.
	 */
	public static void setInteger(Object json, int index, int value) {
		if (json != null && json instanceof JSONArray) {
			if (index >= 0 && index < ((JSONArray) json).size()) {
				((JSONArray) json).set(index, value);
			}
		}
	}

	public static void setInteger(Object json, String name, int value) {
		if (json != null && name != null) {
			if (json instanceof JSONObject) {
				((JSONObject) json).put(name, value);
			}
		}
	}

	public static void setLong(Object json, int index, long value) {
		if (json != null && json instanceof JSONArray) {
			if (index >= 0 && index < ((JSONArray) json).size()) {
				((JSONArray) json).set(index, value);
			}
		}
	}

	public static void setLong(Object json, String name, long value) {
		if (json != null && name != null) {
			if (json instanceof JSONObject) {
				((JSONObject) json).put(name, value);
			}
		}
	}

	public static void setDouble(Object json, int index, double value) {
		if (json != null && json instanceof JSONArray) {
			if (index >= 0 && index < ((JSONArray) json).size()) {
				((JSONArray) json).set(index, value);
			}
		}
	}

	public static void setDouble(Object json, String name, double value) {
		if (json != null && name != null) {
			if (json instanceof JSONObject) {
				((JSONObject) json).put(name, value);
			}
		}
	}

	/**
	 * A null value is ignored here, whereas setString by name removes the key.
	 */
	public static void setString(Object json, int index, String value) {
		if (json != null && value != null) {
			if (json instanceof JSONArray) {
				if (index >= 0 && index < ((JSONArray) json).size()) {
					((JSONArray) json).set(index, value);
				}
			}
		}
	}

	/**
	 * A null value removes the key instead of storing a JSON null.
	 */
	public static void setString(Object json, String name, String value) {
		if (json != null && name != null) {
			if (json instanceof JSONObject) {
				if (value == null) {
					((JSONObject) json).remove(name);
				} else {
					((JSONObject) json).put(name, value);
				}
			}
		}
	}

	/**
	 * A null value leaves the slot unchanged.
	 */
	public static void setObject(Object json, int index, Object value) {
		if (json != null && value != null) {
			if (json instanceof JSONArray) {
				if (index >= 0 && index < ((JSONArray) json).size()) {
					((JSONArray) json).set(index, value);
				}
			}
		}
	}

	/**
	 * A null value removes the key, as in setString.
	 */
	public static void setObject(Object json, String name, Object value) {
		if (json != null && name != null) {
			if (json instanceof JSONObject) {
				if (value == null) {
					((JSONObject) json).remove(name);
				} else {
					((JSONObject) json).put(name, value);
				}
			}
		}
	}
}
