/*
 * Converts objects to and from Java serialization bytes, and turns a BookmarkOperation's values
 * map into ContentValues for a database write. fromBytes narrows what deserialize returns to an
 * operation batch, and toValues is applied to one operation at a time.
 */
package com.tencent.mtt.browser.bookmark.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;

import android.content.ContentValues;

/** Turns serializable objects (account records, bookmark operation batches) into bytes and back. */
public class ObjectSerializer
{
    /**
     * Returns the object's serialized bytes, or null when writing fails, as when o or an object it
     * reaches is not Serializable.
     */
    public static byte[] serialize(Object o)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            // Closing flushes buffered block data into bytes, so toByteArray must come after it.
            out.close();
        }
        catch (IOException e)
        {
            return null;
        }
        return bytes.toByteArray();
    }

    /** The object in data, or null when data is empty or not a serialized object. */
    public static Object deserialize(byte[] data)
    {
        if (data == null || data.length == 0)
            return null;
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try
            {
                return in.readObject();
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // Corrupt bytes, a class that cannot be found or any other failure give null instead
            // of an exception.
            return null;
        }
    }

    /** A serialized batch of bookmark operations, or null when data holds none. */
    @SuppressWarnings("unchecked")
    public static ArrayList<BookmarkOperation> fromBytes(byte[] data)
    {
        Object o = deserialize(data);
        // Any ArrayList is accepted; elements are cast to BookmarkOperation only when read.
        return o instanceof ArrayList ? (ArrayList<BookmarkOperation>) o : null;
    }

    public static ContentValues toValues(BookmarkOperation op)
    {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> e : op.values.entrySet())
        {
            Object v = e.getValue();
            // Null becomes SQL NULL; Integer, Long and byte[] keep their types, and anything else
            // is stored as its toString() text, so Boolean true becomes "true".
            if (v == null)
                cv.putNull(e.getKey());
            else if (v instanceof Integer)
                cv.put(e.getKey(), (Integer) v);
            else if (v instanceof Long)
                cv.put(e.getKey(), (Long) v);
            else if (v instanceof byte[])
                cv.put(e.getKey(), (byte[]) v);
            else
                cv.put(e.getKey(), v.toString());
        }
        return cv;
    }
}
