/*
 * Stores entries in an ArrayMap. AbstractMap builds get, containsKey and remove on entrySet, so
 * those calls scan the entries one by one.
 */
package app.collection;

import android.util.ArrayMap;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps its entries in arrays, for maps of a few entries.
 */
public class CompactMap<K, V> extends AbstractMap<K, V> {

  private final Map<K, V> entries = new ArrayMap<>();

  @Override
  public V put(K key, V value) {
    return entries.put(key, value);
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return entries.entrySet();
  }
}
