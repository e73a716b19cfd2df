package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The photos of a consignment on this device, by slot (the grid cell the user filled): each its
 * local file and, once uploaded, the image id the server gave it.
 */
public class LocalConsignmentImagesDelegate implements Parcelable {

    /** One photo: its local file, and the server's image id once uploaded (null before). */
    public static class LocalConsignmentImageRecord {
        public File file;
        public String imageID;

        public LocalConsignmentImageRecord(File file) {
            this.file = file;
        }
    }

    private final TreeMap<Integer, LocalConsignmentImageRecord> slots = new TreeMap<Integer, LocalConsignmentImageRecord>();

    public LocalConsignmentImagesDelegate() {
    }

    /** The photo of a slot, or null. */
    public LocalConsignmentImageRecord get(int position) {
        return slots.get(position);
    }

    /** The record of a file, or null when it is not (or no longer) among the photos. */
    public LocalConsignmentImageRecord get(File file) {
        for (LocalConsignmentImageRecord record : slots.values()) {
            if (record.file.equals(file)) {
                return record;
            }
        }
        return null;
    }

    /** Puts a new photo in a slot, replacing the one there. */
    public LocalConsignmentImageRecord put(int position, File file) {
        LocalConsignmentImageRecord record = new LocalConsignmentImageRecord(file);
        slots.put(position, record);
        return record;
    }

    public void remove(LocalConsignmentImageRecord record) {
        Integer key = null;
        for (java.util.Map.Entry<Integer, LocalConsignmentImageRecord> entry : slots.entrySet()) {
            if (entry.getValue() == record) {
                key = entry.getKey();
                break;
            }
        }
        if (key != null) {
            slots.remove(key);
        }
    }

    /** The highest filled slot, -1 when there is no photo. */
    public int highestPosition() {
        return slots.isEmpty() ? -1 : slots.lastKey();
    }

    public int size() {
        return slots.size();
    }

    /** The photos' files, in slot order. */
    public Set<File> keySet() {
        Set<File> files = new LinkedHashSet<File>();
        for (LocalConsignmentImageRecord record : slots.values()) {
            files.add(record.file);
        }
        return files;
    }

    /** The photos, in slot order. */
    public List<LocalConsignmentImageRecord> records() {
        return new ArrayList<LocalConsignmentImageRecord>(slots.values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slots.size());
        for (java.util.Map.Entry<Integer, LocalConsignmentImageRecord> entry : slots.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeString(entry.getValue().file.getAbsolutePath());
            dest.writeString(entry.getValue().imageID);
        }
    }

    protected LocalConsignmentImagesDelegate(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int position = in.readInt();
            LocalConsignmentImageRecord record = new LocalConsignmentImageRecord(new File(in.readString()));
            record.imageID = in.readString();
            slots.put(position, record);
        }
    }

    public static final Creator<LocalConsignmentImagesDelegate> CREATOR = new Creator<LocalConsignmentImagesDelegate>() {
        @Override
        public LocalConsignmentImagesDelegate createFromParcel(Parcel in) {
            return new LocalConsignmentImagesDelegate(in);
        }

        @Override
        public LocalConsignmentImagesDelegate[] newArray(int size) {
            return new LocalConsignmentImagesDelegate[size];
        }
    };
}
