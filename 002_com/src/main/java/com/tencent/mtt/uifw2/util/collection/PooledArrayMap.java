/*
 * Maps keys to values using two parallel arrays. hashes is sorted ascending, and array holds each
 * key at 2i with its value at 2i+1. Lookups binary-search the hash, then scan neighbours with an
 * equal hash for a key equal by equals(); inserts shift later entries to keep that order. Arrays
 * of capacity 4 and 8 are recycled into small static pools shared by all instances and guarded by
 * the ArrayCacheLock class lock.
 */
package com.tencent.mtt.uifw2.util.collection;

import java.util.Map;

public class PooledArrayMap<K, V> {

    /**
     * Head of a chain of spare capacity-4 arrays. Slot 0 links to the next spare and slot 1 holds
     * its int[4] hashes; cacheSize4 counts them, up to 10. cache8 and cacheSize8 do the same for
     * capacity 8.
     */
    static Object[] cache4;
    static int cacheSize4;
    static Object[] cache8;
    static int cacheSize8;
    /**
     * Start as the shared empty arrays. Slots at and past 2*size in array are kept null.
     */
    int[] hashes = ArrayHelpers.EMPTY_INTS;
    Object[] array = ArrayHelpers.EMPTY_OBJECTS;
    int size = 0;

    /**
     * Pools a pair only when its hashes length is exactly 4 or 8 and that pool holds fewer than
     * 10. Slots 2 to 2*size-1 are nulled so the pool keeps no entries alive (size 3 clears slots 5
     * down to 2), and slots 0 and 1 become the link and the hashes. Callers must stop using both
     * arrays afterwards.
     */
    private static void recycle(int[] hashes, Object[] array, int size) {
        int index;
        if(hashes.length == 8) {
            synchronized(ArrayCacheLock.class) {
                if(cacheSize8 < 10) {
                    array[0] = cache8;
                    array[1] = hashes;

                    for(index = (size << 1) - 1; index >= 2; --index) {
                        array[index] = null;
                    }

                    cache8 = array;
                    ++cacheSize8;
                }
            }
        } else if(hashes.length == 4) {
            synchronized(ArrayCacheLock.class) {
                if(cacheSize4 < 10) {
                    array[0] = cache4;
                    array[1] = hashes;

                    for(index = (size << 1) - 1; index >= 2; --index) {
                        array[index] = null;
                    }

                    cache4 = array;
                    ++cacheSize4;
                }
            }
        }

    }

    /**
     * For a capacity of exactly 4 or 8, takes a pooled pair, unlinks it and clears its link slots;
     * otherwise it allocates new arrays. Every slot of the new Object array is null. The old
     * arrays stay with the caller to copy and recycle.
     */
    private void allocArrays(int size) {
        if(size == 8) {
            synchronized(ArrayCacheLock.class) {
                if(cache8 != null) {
                    Object[] hashesCachedObj= cache8;
                    this.array = hashesCachedObj;
                    cache8 = (Object[])hashesCachedObj[0];
                    this.hashes = (int[])hashesCachedObj[1];
                    hashesCachedObj[1] = null;
                    hashesCachedObj[0] = null;
                    --cacheSize8;
                    return;
                }
            }
        } else if(size == 4) {
            synchronized(ArrayCacheLock.class) {
                if(cache4 != null) {
                    Object[] hashesCachedObj= cache4;
                    this.array = hashesCachedObj;
                    cache4 = (Object[])hashesCachedObj[0];
                    this.hashes = (int[])hashesCachedObj[1];
                    hashesCachedObj[1] = null;
                    hashesCachedObj[0] = null;
                    --cacheSize4;
                    return;
                }
            }
        }

        this.hashes = new int[size];
        this.array = new Object[size << 1];
    }

    /**
     * Null keys are stored under hash 0. Finds hash 0, then walks the run of equal hashes up and
     * down looking for a null key. When no null key is found it returns ~end, with end the first
     * slot past the upward run, so put can insert there in order. For example, hashes {0, 0, 5}
     * without a null key give end 2 and a result of -3.
     */
    int indexOfNull() {
        int count = this.size;
        int index;
        if(count == 0) {
            index = -1;
        } else {
            index = ArrayHelpers.binarySearch(this.hashes, count, 0);
            if(index < 0) {
                ;
            } else {
                if(this.array[index << 1] == null) {
                    return index;
                }

                int end = index + 1;

                while(end < count && this.hashes[end] == 0) {
                    if(this.array[end << 1] == null) {
                        return end;
                    }

                    ++end;
                }

                --index;

                while(index >= 0 && this.hashes[index] == 0) {
                    if(this.array[index << 1] == null) {
                        return index;
                    }

                    --index;
                }

                index = ~end;
            }
        }

        return index;
    }

    /**
     * Linear scan over the value slots 1, 3, 5, returning the entry index (slot 5 gives 2) or -1.
     * Null matches a null value; any other value is compared with value.equals.
     */
    int indexOfValue(Object value) {
        int limit = this.size * 2;
        Object[] array = this.array;
        int index;
        if(value == null) {
            for(index = 1; index < limit; index += 2) {
                if(array[index] == null) {
                    return index >> 1;
                }
            }
        } else {
            for(index = 1; index < limit; index += 2) {
                if(value.equals(array[index])) {
                    return index >> 1;
                }
            }
        }

        return -1;
    }

    /**
     * Same search as indexOfNull but matching with key.equals, so key must not be null. Distinct
     * keys with the same hashCode sit next to each other and are told apart by this scan.
     */
    int indexOf(Object key, int hash) {
        int count = this.size;
        int index;
        if(count == 0) {
            index = -1;
        } else {
            index = ArrayHelpers.binarySearch(this.hashes, count, hash);
            if(index < 0) {
                ;
            } else {
                if(key.equals(this.array[index << 1])) {
                    return index;
                }

                int end = index + 1;

                while(end < count && this.hashes[end] == hash) {
                    if(key.equals(this.array[end << 1])) {
                        return end;
                    }

                    ++end;
                }

                --index;

                while(index >= 0 && this.hashes[index] == hash) {
                    if(key.equals(this.array[index << 1])) {
                        return index;
                    }

                    --index;
                }

                index = ~end;
            }
        }

        return index;
    }

    /**
     * An empty map already holds the shared empty arrays, so there is nothing to recycle.
     */
    public void clear() {
        if(this.size != 0) {
            recycle(this.hashes, this.array, this.size);
            this.hashes = ArrayHelpers.EMPTY_INTS;
            this.array = ArrayHelpers.EMPTY_OBJECTS;
            this.size = 0;
        }

    }

    /**
     * Only ever grows. Live entries are copied before recycle runs, because recycle overwrites
     * slots 0 and 1 of the old array.
     */
    public void ensureCapacity(int minimumCapacity) {
        if(this.hashes.length < minimumCapacity) {
            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            this.allocArrays(minimumCapacity);
            if(this.size > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, this.size);
                System.arraycopy(oldArray, 0, this.array, 0, this.size << 1);
            }

            recycle(oldHashes, oldArray, this.size);
        }

    }

    /**
     * Null goes to indexOfNull because key.hashCode() would throw.
     */
    public boolean containsKey(Object key) {
        return key == null?this.indexOfNull() >= 0:this.indexOf(key, key.hashCode()) >= 0;
    }

    public boolean containsValue(Object value) {
        return this.indexOfValue(value) >= 0;
    }

    /**
     * Equal to itself, or to a java.util.Map with the same size and mappings. A null value
     * requires the other map to hold the key with null. A NullPointerException or
     * ClassCastException from the other map counts as unequal.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if(this != other) {
            if(!(other instanceof Map)) {
                result = false;
            } else {
                Map map = (Map)other;
                if(this.size() != map.size()) {
                    result = false;
                } else {
                    int index = 0;

                    while(true) {
                        if(index >= this.size) {
                            break;
                        }

                        try {
                            Object key = this.keyAt(index);
                            Object mine = this.valueAt(index);
                            Object theirs = map.get(key);
                            if(mine == null) {
                                if(theirs != null || !map.containsKey(key)) {
                                    result = false;
                                    break;
                                }
                            } else if(!mine.equals(theirs)) {
                                result = false;
                                break;
                            }
                        } catch (NullPointerException nullPointerException) {
                            result = false;
                            break;
                        } catch (ClassCastException classCastException) {
                            result = false;
                            break;
                        }
                        ++index;
                    }
                }
            }
        }

        return result;
    }

    public V get(Object key) {
        int index;
        if(key == null) {
            index = this.indexOfNull();
        } else {
            index = this.indexOf(key, key.hashCode());
        }

        return index >= 0?(V)this.array[(index << 1) + 1]:null;
    }

    /**
     * index must lie in [0, size); nothing checks it against size.
     */
    public K keyAt(int index) {
        return (K)this.array[index << 1];
    }

    /**
     * Replaces only the value, so the key, the hash and the order stay as they are.
     */
    public V setValueAt(int index, V value) {
        int slot = (index << 1) + 1;
        Object old = this.array[slot];
        this.array[slot] = value;
        return (V)old;
    }

    public V valueAt(int index) {
        return (V)this.array[(index << 1) + 1];
    }

    /**
     * Sums the value's hashCode XOR the stored key hash over all entries, with a null value
     * counting as 0. One entry with key hash 6 and value hash 3 adds 6 ^ 3 = 5. value walks the
     * odd slots alongside index.
     */
    @Override
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int count = this.size;
        int value = 1;
        int hash = 0;

        for(int index = 0; index < count; value += 2) {
            Object array_value = array[value];
            int hashes_value = hashes[index];
            hash += (array_value == null?0:array_value.hashCode() ) ^ hashes_value;
            ++index;
        }

        return hash;
    }

    public boolean isEmpty() {
        return this.size <= 0;
    }

    /**
     * Replaces the value of an existing key and returns the old one; otherwise it inserts at the
     * complement of the search result and returns null. A full map grows to capacity 4 below 4
     * entries, to 8 from 4 to 7 entries, and to size * 1.5 from 8 on, e.g. 8 to 12 and 12 to 18.
     */
    public V put(K key, V value) {
        int index;
        int hash;
        if(key == null) {
            index = this.indexOfNull();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = this.indexOf(key, hash);
        }

        Object old;
        if(index >= 0) {
            index = (index << 1) + 1;
            old = this.array[index];
            this.array[index] = value;
        } else {
            index = ~index;
            int newSize;
            if(this.size >= this.hashes.length) {
                if(this.size >= 8) {
                    newSize = this.size + (this.size >> 1);
                } else if(this.size >= 4) {
                    newSize = 8;
                } else {
                    newSize = 4;
                }

                int[] oldHashes = this.hashes;
                Object[] oldArray = this.array;
                this.allocArrays(newSize);
                if(this.hashes.length > 0) {
                    System.arraycopy(oldHashes, 0, this.hashes, 0, oldHashes.length);
                    System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
                }

                recycle(oldHashes, oldArray, this.size);
            }

            // Opens a gap at index. Addition binds tighter than shift, so index + 1 << 1 means
            // (index + 1) * 2 and this.size - index << 1 means (size - index) * 2 slots.
            if(index < this.size) {
                System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
                System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.size - index << 1);
            }

            this.hashes[index] = hash;
            this.array[index << 1] = key;
            this.array[(index << 1) + 1] = value;
            ++this.size;
            old = null;
        }

        return (V)old;
    }

    public V remove(Object key) {
        int index;
        if(key == null) {
            index = this.indexOfNull();
        } else {
            index = this.indexOf(key, key.hashCode());
        }

        return index >= 0?this.removeAt(index):null;
    }

    /**
     * index must be in [0, size). Removing the only entry returns the arrays to the pool. A map
     * with capacity over 8 that is less than a third full moves to smaller arrays. Otherwise
     * entries shift left in place.
     */
    public V removeAt(int index) {
        Object old;
        old = this.array[(index << 1) + 1];
        if(this.size <= 1) {
            recycle(this.hashes, this.array, this.size);
            this.hashes = ArrayHelpers.EMPTY_INTS;
            this.array = ArrayHelpers.EMPTY_OBJECTS;
            this.size = 0;
        } else if(this.hashes.length > 8 && this.size < this.hashes.length / 3) {
            int newSize;
            // The new capacity is 8 for up to 8 entries, else size * 1.5 with size counted before
            // removal: capacity 30 holding 9 entries shrinks to 13.
            if(this.size > 8) {
                newSize = this.size + (this.size >> 1);
            } else {
                newSize = 8;
            }

            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            this.allocArrays(newSize);
            --this.size;
            if(index > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, index);
                System.arraycopy(oldArray, 0, this.array, 0, index << 1);
            }

            if(index < this.size) {
                System.arraycopy(oldHashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(oldArray, index + 1 << 1, this.array, index << 1, this.size - index << 1);
            }
        } else {
            --this.size;
            if(index < this.size) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, this.size - index << 1);
            }

            // Nulls the vacated last pair so slots past 2*size stay null, which recycle relies on.
            this.array[this.size << 1] = null;
            this.array[(this.size << 1) + 1] = null;
        }

        return (V)old;
    }

    public int size() {
        return this.size;
    }

    /**
     * A key or value that is this map itself prints as (this Map) instead of recursing. 28
     * characters per entry is only the builder's starting capacity.
     */
    @Override
    public String toString() {
        String result;
        if(this.isEmpty()) {
            result = "{}";
        } else {
            StringBuilder builder = new StringBuilder(this.size * 28);
            builder.append('{');

            for(int index = 0; index < this.size; ++index) {
                if(index > 0) {
                    builder.append(", ");
                }

                Object key = this.keyAt(index);
                if(key != this) {
                    builder.append(key);
                } else {
                    builder.append("(this Map)");
                }

                builder.append('=');
                Object value = this.valueAt(index);
                if(value != this) {
                    builder.append(value);
                } else {
                    builder.append("(this Map)");
                }
            }

            builder.append('}');
            result = builder.toString();
        }

        return result;
    }
}
