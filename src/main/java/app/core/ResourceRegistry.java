/*
 * Tracks load jobs by cache key in two separate maps, one for prioritized jobs and one for
 * standard jobs. Writes and removals choose the map from the job's own isPrioritized value. Reads
 * need the caller to pass the matching flag, because a key stored in one map is not seen in the
 * other.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

final class ResourceRegistry {
  /** 주 리소스 맵 */
  private final Map<CacheKey, LoadJob<?>> standardMap = new HashMap<>();
  /** 우선 리소스 맵 */
  private final Map<CacheKey, LoadJob<?>> prioritizedMap = new HashMap<>();

  private Map<CacheKey, LoadJob<?>> selectMap(boolean prioritized) {
    return prioritized ? prioritizedMap : standardMap;
  }

  LoadJob<?> get(CacheKey key, boolean prioritized) {
    return selectMap(prioritized).get(key);
  }

  void put(CacheKey key, LoadJob<?> resource) {
    selectMap(resource.isPrioritized()).put(key, resource);
  }

  /**
   * Removes the entry only while the map still holds this exact job. For example, after put(k,
   * jobA) then put(k, jobB), calling remove(k, jobA) leaves jobB in place.
   */
  void remove(CacheKey key, LoadJob<?> resource) {
    Map<CacheKey, LoadJob<?>> map = selectMap(resource.isPrioritized());
    if (resource.equals(map.get(key))) {
      map.remove(key);
    }
  }
}
