/*
 * Serializable model of one template: identifiers, download progress and status, a cover resource
 * and its metadata, background music, a shape, and the Describe that holds its frames. deepClone
 * copies the whole object graph through Java serialization, so every value reachable from a
 * non-transient field must be Serializable.
 */
package com.zallato.gallery.entity.qutu;

import com.zallato.gallery.entity.Resource;
import com.zallato.gallery.entity.media.PhotoMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Qutu implements Serializable {

    public int id;
    public String key;
    public String xmlName;

    public int progress;
    public int downloadStatus;


    public Resource cover;
    public PhotoMetadata coverData;
    public Music background_music;
    public String name;
    public Resource shape;
    public Describe describe;

    @Override
    public String toString() {
        return "Qutu{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", xmlName='" + xmlName + '\'' +
                ", progress='" + progress + '\'' +
                ", downloadStatus='" + downloadStatus + '\'' +
                ", cover='" + cover + '\'' +
                ", coverData='" + coverData + '\'' +
                ", background_music='" + background_music + '\'' +
                ", name='" + name + '\'' +
                ", shape='" + shape + '\'' +
                ", describe=" + describe +
                '}';
    }

    //利用流实现深拷贝
    public Qutu deepClone() throws IOException,ClassNotFoundException{
        //将对象写到流里
        ByteArrayOutputStream bo=new ByteArrayOutputStream();
        ObjectOutputStream oo=new ObjectOutputStream(bo);
        // Writes this object and everything reachable from it into the in-memory buffer; a member
        // that cannot be serialized raises NotSerializableException, which is an IOException.
        oo.writeObject(this);
        //从流里读出来
        ByteArrayInputStream bi=new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi=new ObjectInputStream(bi);
        // Reading the bytes back builds fresh copies, so changes to the clone's frames or slots
        // don't affect this object.
        return((Qutu)oi.readObject());
    }
}
