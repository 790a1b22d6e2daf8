// Stand-in for SnappyDB's com.snappydb.DB (the library's native code cannot load here). Working
// replacement: a sorted key-value store whose values are stored with Java serialization (objects
// that are not Serializable, which SnappyDB's Kryo stores too, go inside as JSON); the whole
// map is written to one file in the store's folder after every change and read back on open.
package com.snappydb;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DB {

    private final File file;
    private final TreeMap<String, byte[]> entries;

    @SuppressWarnings("unchecked")
    DB(File dir) throws SnappydbException {
        file = new File(dir, "store.ser");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("cannot create " + dir);
        }
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    entries = (TreeMap<String, byte[]>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new SnappydbException("cannot read " + file, e);
            }
        } else {
            entries = new TreeMap<String, byte[]>();
        }
    }

    public synchronized boolean exists(String key) throws SnappydbException {
        return entries.containsKey(key);
    }

    public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
        return getObject(key, className);
    }

    public synchronized <T> T getObject(String key, Class<T> className) throws SnappydbException {
        byte[] bytes = entries.get(key);
        if (bytes == null) {
            throw new SnappydbException("Key not found: " + key);
        }
        try {
            ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(bytes),
                    className.getClassLoader());
            return className.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new SnappydbException("cannot read value of " + key, e);
        }
    }

    public synchronized void put(String key, Object value) throws SnappydbException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes) {
                {
                    enableReplaceObject(true);
                }

                @Override
                protected Object replaceObject(Object obj) {
                    return obj instanceof Serializable ? obj : new Json(obj);
                }
            };
            out.writeObject(value);
            out.close();
            entries.put(key, bytes.toByteArray());
        } catch (IOException e) {
            throw new SnappydbException("cannot store value of " + key, e);
        }
        save();
    }

    public synchronized void del(String key) throws SnappydbException {
        if (entries.remove(key) != null) {
            save();
        }
    }

    public synchronized String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<String>();
        for (String key : entries.tailMap(prefix).keySet()) {
            if (!key.startsWith(prefix)) {
                break;
            }
            keys.add(key);
        }
        return keys.toArray(new String[keys.size()]);
    }

    private void save() throws SnappydbException {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
            try {
                out.writeObject(entries);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new SnappydbException("cannot write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new SnappydbException("cannot write " + file);
        }
    }

    /** An object that is not Serializable: its class and its fields as JSON. */
    private static class Json implements Serializable {
        final String type, json;

        Json(Object obj) {
            type = obj.getClass().getName();
            json = new Gson().toJson(obj);
        }
    }

    /** Resolves the stored classes through the loader of the class asked for. */
    private static class LoaderObjectInputStream extends ObjectInputStream {
        private final ClassLoader loader;

        LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
            super(in);
            this.loader = loader;
            enableResolveObject(true);
        }

        @Override
        protected Object resolveObject(Object obj) throws IOException {
            if (!(obj instanceof Json)) return obj;
            try {
                return new Gson().fromJson(((Json) obj).json, Class.forName(((Json) obj).type, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, loader);
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
