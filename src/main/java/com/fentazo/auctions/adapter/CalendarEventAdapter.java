/*
 * Feeds a calendar list of auction summaries and puts a year header row before the first entry and
 * wherever the start year changes. updateHeaderPositions walks the entries in order and records
 * each header's position in list coordinates. getCount adds those headers to the entry count.
 * getItem subtracts the headers at or before a position to reach the underlying entry, while
 * getItemViewType, isEnabled and getView use the same set to tell header rows from event rows. The
 * set is rebuilt only inside notifyDataSetChanged and notifyDataSetInvalidated, so callers must
 * notify after changing entries, and init must run before the list asks for counts or views.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Calendar Adapter maps an AuctionSummaryEntry to a row in the calendar,
 * inserting a year header row whenever the start year changes.
 */
public class CalendarEventAdapter extends CalendarAdapter {

    public static final String TAG = "f";

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Short localized time format; it renders the start time shown in the info line and subtitle
     * of event rows.
     */
    protected DateFormat timeFormat;
    protected Calendar calendar;
    /**
     * Four-digit year pattern used both to detect header breaks and as the header text, so
     * changing it changes where headers fall as well as what they say.
     */
    private DateFormat dateFormat;
    /**
     * List positions, headers included, that hold a year header, kept in ascending insertion
     * order; getItem depends on that order to stop counting early.
     */
    private LinkedHashSet<Integer> headerPositions;

    public CalendarEventAdapter(Context context) {
        init(context);
    }

    /**
     * Leaves every field unset; init must be called before getCount, getItemViewType or getView,
     * which use the fields without checking.
     */
    public CalendarEventAdapter() {}

    @Override
    public final void init(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy");
        headerPositions = new LinkedHashSet<>();
    }

    @Override
    public Object getItem(int position) {
        if(headerPositions != null) {
            // Counts the headers at or before position and subtracts them. Example: with headers
            // at 0 and 3 over entries e0, e1, e2, position 4 passes both headers, so offset is 2
            // and entry index 2 is returned; position 1 passes only header 0 and yields e0.
            int offset = 0;
            Iterator<Integer> iterator = headerPositions.iterator();
            while(iterator.hasNext() && iterator.next() <= position) {
                offset++;
            }
            position -= offset;
        }
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        // Entries plus one row per header; three entries spanning two years give 3 + 2 = 5 rows.
        return super.getCount() + headerPositions.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are recomputed before observers are told, so the count and view types they query
        // already match the new entries.
        updateHeaderPositions();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateHeaderPositions();
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getViewTypeCount() {
        // Event rows are type 0 and header rows type 1, so the list only hands getView a recycled
        // view of the matching type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(headerPositions.contains(position)) {
            return 1;
        }
        return 0;
    }

    private void updateHeaderPositions() {
        headerPositions.clear();
        Iterator<AuctionSummaryEntry> iterator = getEntryIterator();
        String lastDate = null;
        int position = 0;
        while(iterator.hasNext()) {
            AuctionSummaryEntry entry = iterator.next();
            Date date = entry.getStartTime();
            String currentDate = dateFormat.format(date);
            // The first entry always gets a header at 0. Later breaks are stored shifted by the
            // headers already added: for years A, A, B the break before entry index 2 is stored as
            // 2 + 1 = 3, giving header, e0, e1, header, e2. Only adjacent entries are compared, so
            // entries not grouped by year get a header at every change.
            if(lastDate == null) {
                headerPositions.add(position);
            } else if(!lastDate.equals(currentDate)) {
                headerPositions.add(position + headerPositions.size());
            }
            position++;
            lastDate = currentDate;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report disabled, so they cannot be clicked or selected.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);

        if(itemViewType == 1) {
            TextView headerView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_calendar_header, parent, false);
                assert convertView != null;
            }
            headerView = (TextView)convertView.findViewById(R.id.lblHeader);
            // A header always sits directly before the first entry of its year, so the entry at
            // position + 1 supplies the year shown.
            AuctionSummaryEntry entry = (AuctionSummaryEntry)getItem(position + 1);
            Date date = entry.getStartTime();
            headerView.setText(dateFormat.format(date));
            return convertView;
        }

        final CalendarViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_calendar_event, parent, false);
            assert convertView != null;

            holder = new CalendarViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.lblTitle);
            holder.viewingInfoView = (TextView)convertView.findViewById(R.id.lblViewingInfo);
            holder.infoView = (TextView)convertView.findViewById(R.id.lblInfo);
            holder.locationView = (TextView)convertView.findViewById(R.id.lblLocation);
            holder.typeIcon = (ImageView)convertView.findViewById(R.id.imgAuctionType);
            holder.badgeView = convertView.findViewById(R.id.timedAuctionBadge);
            holder.timeLeftView = (TextView)convertView.findViewById(R.id.lblTimeLeft);
            convertView.setTag(holder);

        } else {
            holder = (CalendarViewHolder)convertView.getTag();
        }

        AuctionSummaryEntry item = (AuctionSummaryEntry)getItem(position);


        String title = item.getTitle();
        holder.titleView.setText(title);

        String auctionLotCount = String.format(context.getResources()
                .getQuantityString(R.plurals.auction_lot_count, item.getLotCount(), item.getLotCount()));
        auctionLotCount = BrandingController.transformToHybridText(auctionLotCount);
        holder.viewingInfoView.setText(auctionLotCount);

        String location = item.getLocationName();
        String date = timeFormat.format(item.getStartTime().getTime());

        if (holder.infoView != null) {
            // The info line is the time, then " - " and the location when one exists, upper-cased
            // in the default locale.
            final StringBuilder sb = new StringBuilder();
            sb.append(date);
            if (!TextUtils.isEmpty(location)) {
                sb.append(" - ");
                sb.append(location);
            }
            holder.infoView.setText(sb.toString().toUpperCase(Locale.getDefault()));
        }

        if (holder.locationView != null) {
            if (!TextUtils.isEmpty(location)) {
                holder.locationView.setText(location);
                holder.locationView.setVisibility(View.VISIBLE);
            } else {
                holder.locationView.setVisibility(View.GONE);
            }
        }

        if (holder.subtitleView != null) {
            holder.subtitleView.setText(date);
        }

        if (holder.typeIcon != null) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (item.isLiveAuction()) {
                holder.typeIcon.setImageResource(R.drawable.live);
            } else if (item.isTimedAuction()) {
                holder.typeIcon.setImageResource(R.drawable.timed);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
        }

        if (holder.badgeView != null) {
            final View dateFrom = holder.badgeView.findViewById(R.id.badgeDateFrom);
            final View dateTo = holder.badgeView.findViewById(R.id.badgeDateTo);
            final View badgeDivider = holder.badgeView.findViewById(R.id.badgeDivider);

            // The from badge shows the start day; the to badge shows the day reached by adding the
            // duration to the start.
            bindDateBadge(item, dateFrom, 0);
            bindDateBadge(item, dateTo, item.getDurationInMillis());

            // Both are made visible first because a recycled row may have hidden them for an
            // earlier same-day auction.
            dateTo.setVisibility(View.VISIBLE);
            badgeDivider.setVisibility(View.VISIBLE);
            // if auction start time and end time are for the same date then we don't display badgeDateTo and badgeDivider
            if (item.isTheSameDay()) {
                dateTo.setVisibility(View.GONE);
                badgeDivider.setVisibility(View.GONE);
            }
            // Timed auctions swap the info line for a countdown to start plus duration; other
            // auctions restore the info line.
            if (item.isTimedAuction()) {
                holder.timeLeftView.setVisibility(View.VISIBLE);
                holder.infoView.setVisibility(View.GONE);
                Date endDate = new Date(item.getStartTime().getTime() + item.getDurationInMillis());
                String timeLeft = DateUtils.convertDateToTimeLeftString(endDate);
                holder.timeLeftView.setText(String.format(
                        context.getString(R.string.item_review_time_left), timeLeft));
            } else {
                bindDateBadge(item, dateFrom, 0);
                holder.timeLeftView.setVisibility(View.GONE);
                holder.infoView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Fills a badge's day-of-week, month and day-of-month labels for the start time shifted by
     * duration, in the default time zone and locale, names upper-cased. Example: a duration of
     * 86,400,000 ms moves the badge 24 hours past the start.
     */
    private static void bindDateBadge(AuctionSummaryEntry item, View badge, long duration) {
        final TextView lblDateDayOfWeek = (TextView)badge.findViewById(R.id.lblDateDayOfWeek);
        final TextView lblDateDayOfMonth = (TextView)badge.findViewById(R.id.lblDateDayOfMonth);
        final TextView lblMonth = (TextView)badge.findViewById(R.id.lblMonth);

        Date date = item.getStartTime();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(date.getTime() + duration);

        int dayOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH);
        String dayOfWeek = dateCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        String month = dateCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

        lblDateDayOfWeek.setText(dayOfWeek);
        lblMonth.setText(month);
        lblDateDayOfMonth.setText(String.valueOf(dayOfMonth));
    }

    /**
     * Holds the event row's child views on the row tag, so recycled event rows skip findViewById.
     */
    static final class CalendarViewHolder {
        TextView titleView;
        TextView viewingInfoView;
        TextView infoView;
        TextView subtitleView;
        TextView locationView;
        ImageView typeIcon;
        View badgeView;
        TextView timeLeftView;
    }
}
