package com.tencent.mtt.uifw2.util.collection;

/**
 * Shared empty arrays and the search over the sorted hash arrays of the pooled maps.
 */
final class ArrayHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayHelpers() {
    }

    /**
     * Finds value among the first size entries of a sorted array: its index, or, when absent, the
     * bitwise complement of the index where it would go.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
