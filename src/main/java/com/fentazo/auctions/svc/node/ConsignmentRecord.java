package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * An item the user offers for sale (consignment): its description, its size (free text, or
 * width, height and optional depth in inches or centimetres), a phone number to call back, and
 * the ids of its uploaded images.
 */
public class ConsignmentRecord implements Parcelable
{
    protected String row_id;
    protected String description;
    protected String dimensions;
    protected String dimension_width;
    protected String dimension_height;
    protected String dimension_depth;
    protected boolean using_inches;
    protected String phone_number;
    protected ArrayList<String> image_ids;

    public ConsignmentRecord()
    {
    }

    public String getId()
    {
        return row_id;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDimensions()
    {
        return dimensions;
    }

    public void setDimensions(String dimensions)
    {
        this.dimensions = dimensions;
    }

    /**
     * Width, height and depth; a value that is null or 0 (not entered) is stored as none.
     */
    public void setDimensions(Float width, Float height, Float depth)
    {
        this.dimension_width = toDimension(width);
        this.dimension_height = toDimension(height);
        this.dimension_depth = toDimension(depth);
    }

    private static String toDimension(Float value)
    {
        if (value == null || value == 0f)
        {
            return null;
        }
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    public String getDimensionWidth()
    {
        return dimension_width;
    }

    public String getDimensionHeight()
    {
        return dimension_height;
    }

    public String getDimensionDepth()
    {
        return dimension_depth;
    }

    public boolean isUsingInches()
    {
        return using_inches;
    }

    public void setUsingInches(boolean usingInches)
    {
        this.using_inches = usingInches;
    }

    public String getPhoneNumber()
    {
        return phone_number;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phone_number = phoneNumber;
    }

    /**
     * Never null; the upload of an image adds its id here.
     */
    public ArrayList<String> getImageIds()
    {
        if (image_ids == null)
        {
            image_ids = new ArrayList<>();
        }
        return image_ids;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(description);
        dest.writeString(dimensions);
        dest.writeString(dimension_width);
        dest.writeString(dimension_height);
        dest.writeString(dimension_depth);
        dest.writeByte((byte) (using_inches ? 1 : 0));
        dest.writeString(phone_number);
        dest.writeStringList(image_ids);
    }

    protected ConsignmentRecord(Parcel parcel)
    {
        row_id = parcel.readString();
        description = parcel.readString();
        dimensions = parcel.readString();
        dimension_width = parcel.readString();
        dimension_height = parcel.readString();
        dimension_depth = parcel.readString();
        using_inches = parcel.readByte() == 1;
        phone_number = parcel.readString();
        image_ids = parcel.createStringArrayList();
    }

    public static final Parcelable.Creator<ConsignmentRecord> CREATOR = new Parcelable.Creator<ConsignmentRecord>()
    {
        @Override
        public ConsignmentRecord createFromParcel(Parcel parcel)
        {
            return new ConsignmentRecord(parcel);
        }

        @Override
        public ConsignmentRecord[] newArray(int size)
        {
            return new ConsignmentRecord[size];
        }
    };
}
