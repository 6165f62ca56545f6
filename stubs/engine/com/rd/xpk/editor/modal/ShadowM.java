package com.rd.xpk.editor.modal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native side of M and its subclasses (test scope, Robolectric shadow): each
 * object's native state is a store of its own. Scalar slots hold 64-bit values (an int write
 * fills the slot, an int read gives the low 32 bits, unset reads 0); byte slots hold copies of
 * the arrays (unset reads null); array slots grow on a write past their end (index -1 or the
 * size appends, a larger index pads with zeros) and read -1 out of range.
 */
@Implements(M.class)
public class ShadowM {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @RealObject
    private M real;
    private final Map<Integer, Long> slots = new HashMap<>();
    private final Map<Integer, byte[]> bytes = new HashMap<>();
    private final Map<Integer, List<Long>> arrays = new HashMap<>();

    @Implementation
    protected static void native_init() {
    }

    /**
     * A new store with a unique non-zero handle; a copy of the source's store when one is given.
     */
    @Implementation
    protected synchronized void native_setup(M source) {
        if (source != null) {
            ShadowM from = Shadow.extract(source);
            synchronized (from) {
                slots.putAll(from.slots);
                for (Map.Entry<Integer, byte[]> entry : from.bytes.entrySet()) {
                    bytes.put(entry.getKey(), entry.getValue().clone());
                }
                for (Map.Entry<Integer, List<Long>> entry : from.arrays.entrySet()) {
                    arrays.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
        }
        ReflectionHelpers.setField(real, "m_lNativeHandle", nextHandle.getAndIncrement());
    }

    @Implementation
    protected synchronized void native_finalize() {
        slots.clear();
        bytes.clear();
        arrays.clear();
        ReflectionHelpers.setField(real, "m_lNativeHandle", 0L);
    }

    @Implementation
    protected synchronized void native_setData(int index, int value) {
        slots.put(index, (long) value);
    }

    @Implementation
    protected synchronized void native_setData(int index, long value) {
        slots.put(index, value);
    }

    @Implementation
    protected synchronized int native_setData(int index, byte[] value) {
        if (value == null) {
            bytes.remove(index);
        } else {
            bytes.put(index, value.clone());
        }
        return 0;
    }

    @Implementation
    protected synchronized long native_getLong(int index) {
        Long value = slots.get(index);
        return value == null ? 0 : value;
    }

    @Implementation
    protected synchronized int native_getInteger(int index) {
        return (int) native_getLong(index);
    }

    @Implementation
    protected synchronized byte[] native_getByteArray(int index) {
        byte[] value = bytes.get(index);
        return value == null ? null : value.clone();
    }

    @Implementation
    protected synchronized void native_setArrayData(int index, int position, long value) {
        List<Long> array = arrays.get(index);
        if (array == null) {
            arrays.put(index, array = new ArrayList<>());
        }
        if (position < 0 || position == array.size()) {
            array.add(value);
        } else {
            while (array.size() < position) {
                array.add(0L);
            }
            if (position == array.size()) {
                array.add(value);
            } else {
                array.set(position, value);
            }
        }
    }

    @Implementation
    protected synchronized long native_getArrayData(int index, int position) {
        List<Long> array = arrays.get(index);
        return array == null || position < 0 || position >= array.size() ? -1 : array.get(position);
    }

    @Implementation
    protected synchronized int native_getArrayDataSize(int index) {
        List<Long> array = arrays.get(index);
        return array == null ? 0 : array.size();
    }

    @Implementation
    protected synchronized int native_removeArrayData(int index) {
        arrays.remove(index);
        return 0;
    }
}
