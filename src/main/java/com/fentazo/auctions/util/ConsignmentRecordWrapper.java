package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.ConsignmentRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The consignment being put together in the sell process: the record sent to the server
 * (description, dimensions, phone) and its photos on this device. The record handed out always
 * carries the image ids of the photos uploaded so far.
 */
public class ConsignmentRecordWrapper implements Parcelable {

    private ConsignmentRecord record;
    private LocalConsignmentImagesDelegate images;

    public ConsignmentRecordWrapper() {
        record = new ConsignmentRecord();
        images = new LocalConsignmentImagesDelegate();
    }

    /** The record to send, its image ids those of the uploaded photos in slot order. */
    public ConsignmentRecord getConsignmentRecord() {
        ArrayList<String> ids = record.getImageIds();
        ids.clear();
        for (LocalConsignmentImagesDelegate.LocalConsignmentImageRecord image : images.records()) {
            if (image.imageID != null) {
                ids.add(image.imageID);
            }
        }
        return record;
    }

    /** Takes over the fields a step reported; the photos stay this wrapper's. */
    public void syncConsignmentRecord(ConsignmentRecord updated) {
        record = updated;
    }

    public boolean areImagesUploaded() {
        for (LocalConsignmentImagesDelegate.LocalConsignmentImageRecord image : images.records()) {
            if (image.imageID == null) {
                return false;
            }
        }
        return true;
    }

    public List<File> getLocalImagesWithoutImageIds() {
        List<File> files = new ArrayList<File>();
        for (LocalConsignmentImagesDelegate.LocalConsignmentImageRecord image : images.records()) {
            if (image.imageID == null) {
                files.add(image.file);
            }
        }
        return files;
    }

    public LocalConsignmentImagesDelegate getImages() {
        return images;
    }

    public List<LocalConsignmentImagesDelegate.LocalConsignmentImageRecord> images() {
        return images.records();
    }

    public LocalConsignmentImagesDelegate.LocalConsignmentImageRecord getImage(int position) {
        return images.get(position);
    }

    public LocalConsignmentImagesDelegate.LocalConsignmentImageRecord getImage(File file) {
        return images.get(file);
    }

    public void putImage(int position, File file) {
        images.put(position, file);
    }

    public void removeImage(LocalConsignmentImagesDelegate.LocalConsignmentImageRecord image) {
        images.remove(image);
    }

    public int numOfImages() {
        return images.size();
    }

    public String getDescription() {
        return record.getDescription();
    }

    public void setDescription(String description) {
        record.setDescription(description);
    }

    public String getDimensions() {
        return record.getDimensions();
    }

    public void setDimensions(String dimensions) {
        record.setDimensions(dimensions);
    }

    /** Each value may be null (not entered). */
    public void setDimensions(Float width, Float height, Float depth) {
        record.setDimensions(width, height, depth);
    }

    public String getDimensionWidth() {
        return record.getDimensionWidth();
    }

    public String getDimensionHeight() {
        return record.getDimensionHeight();
    }

    public String getDimensionDepth() {
        return record.getDimensionDepth();
    }

    public boolean isUsingInches() {
        return record.isUsingInches();
    }

    public void setUsingInches(boolean usingInches) {
        record.setUsingInches(usingInches);
    }

    public void setPhoneNumber(String phoneNumber) {
        record.setPhoneNumber(phoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(record, flags);
        dest.writeParcelable(images, flags);
    }

    protected ConsignmentRecordWrapper(Parcel in) {
        record = in.readParcelable(ConsignmentRecord.class.getClassLoader());
        images = in.readParcelable(LocalConsignmentImagesDelegate.class.getClassLoader());
        if (record == null) {
            record = new ConsignmentRecord();
        }
        if (images == null) {
            images = new LocalConsignmentImagesDelegate();
        }
    }

    public static final Creator<ConsignmentRecordWrapper> CREATOR = new Creator<ConsignmentRecordWrapper>() {
        @Override
        public ConsignmentRecordWrapper createFromParcel(Parcel in) {
            return new ConsignmentRecordWrapper(in);
        }

        @Override
        public ConsignmentRecordWrapper[] newArray(int size) {
            return new ConsignmentRecordWrapper[size];
        }
    };
}
