/*
 * A string-keyed cache in a synchronized map that holds its values through soft references, so the
 * garbage collector may reclaim them under memory pressure.
 */
package com.drabezo.mobileapp.utils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache<T> {
    private Map<String, SoftReference<T>> cache=Collections.synchronizedMap(
    		new HashMap<String, SoftReference<T>>());
    
    public T get(String id){
        if(!cache.containsKey(id))
            return null;
        SoftReference<T> ref=cache.get(id);
        // Returns null both for an unknown key and for an entry whose value has been collected;
        // callers cannot tell the two apart.
        return ref.get();
    }
    
    public void put(String id, T d){
        cache.put(id, new SoftReference<T>(d));
    }

    public void clear() {
        cache.clear();
    }
}
