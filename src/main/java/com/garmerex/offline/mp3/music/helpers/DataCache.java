/*
 * Process-wide key-value store: one lazily created instance holds values under int keys, and each
 * read casts the value to whatever type the caller names.
 */
package com.garmerex.offline.mp3.music.helpers;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
	private static DataCache instance;
	private Map<Integer, Object> values = new HashMap<Integer, Object>();
	
	public static DataCache getInstance() {
		if(instance == null) {
			synchronized(DataCache.class) {
				if(instance == null) {
					instance = new DataCache();
				}
			}
		}		
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(int k){
	    return (T)values.get(k);
	}
	
	public <T> void put(int k, T v){
	    values.put(k, v);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T take(int k){
		T value = (T)values.get(k);
		values.remove(k);
	    return  value;
	}
}
