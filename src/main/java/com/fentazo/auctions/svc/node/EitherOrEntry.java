package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The either-or bid groups of a registration. A group's name is its id.
 */
public class EitherOrEntry implements Parcelable
{
    protected GroupEntry[] groups;

    public EitherOrEntry(GroupEntry[] groups)
    {
        this.groups = groups;
    }

    /**
     * The group named groupId, or null.
     */
    public GroupEntry getGroup(String groupId)
    {
        if (groups == null || groupId == null)
        {
            return null;
        }
        for (GroupEntry group : groups)
        {
            if (groupId.equals(group.getName()))
            {
                return group;
            }
        }
        return null;
    }

    /**
     * Never null.
     */
    public GroupEntry[] getGroups()
    {
        return groups != null ? groups : new GroupEntry[0];
    }

    public int getGroupCount()
    {
        return groups != null ? groups.length : 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedArray(groups, flags);
    }

    protected EitherOrEntry(Parcel parcel)
    {
        groups = parcel.createTypedArray(GroupEntry.CREATOR);
    }

    public static final Parcelable.Creator<EitherOrEntry> CREATOR = new Parcelable.Creator<EitherOrEntry>()
    {
        @Override
        public EitherOrEntry createFromParcel(Parcel parcel)
        {
            return new EitherOrEntry(parcel);
        }

        @Override
        public EitherOrEntry[] newArray(int size)
        {
            return new EitherOrEntry[size];
        }
    };
}
