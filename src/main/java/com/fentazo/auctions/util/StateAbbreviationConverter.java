package com.fentazo.auctions.util;

import android.content.Context;

import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Maps between full names and abbreviations through two string arrays matched by index. Each pair
 * of arrays must list entries in the same order.
 */
public class StateAbbreviationConverter {
    private boolean mIsUsingCanadaStates = false;
    private Context mContext = null;

    /**
     * Converter constructor which specifies if country is Canada or not
     */
    public StateAbbreviationConverter(Context context, boolean isCanadaCountry) {
        mIsUsingCanadaStates = isCanadaCountry;
        mContext = context;
    }

    /**
     * Converter constructor which assumes country is not Canada
     */
    public StateAbbreviationConverter(Context context) {
        mContext = context;
    }

    /**
     * Translate full state string to abbreviation
     *
     * @param state String to convert to abbreviation
     */
    public String getAbbreviation(String state) {
        return state(state);
    }

    /**
     * Translate abbreviation to full state string
     *
     * @param abbreviation Abbreviated state string to convert to string
     */
    public String getState(String abbreviation) {
        return abbreviation(abbreviation);
    }

    /**
     * Converts state string to abbreviated string
     *
     * @param state Full state string to return abbreviation for
     * @return abbreviated string, or null if abbreviation not found
     */
    private String state(String state) {
        // The arrays are reloaded on every call. Matching ignores case and the first match wins;
        // null or unknown input returns null.
        String[] stateArray = mContext.getResources().getStringArray(mIsUsingCanadaStates ?
                R.array.states_canada : R.array.states);
        String[] abbreviationsArray = mContext.getResources().getStringArray(mIsUsingCanadaStates ?
                R.array.states_canada_abbreviations : R.array.states_abbreviations);

        for (int i = 0; i < stateArray.length; i++) {
            if (stateArray[i].equalsIgnoreCase(state)) {
                return abbreviationsArray[i];
            }
        }

        return null;
    }

    /**
     * Converts abbreviated string to full state string
     *
     * @param abbreviation: Abbreviated string to convert
     * @return full string associated with abbreviation, or null if not found
     */
    private String abbreviation(String abbreviation) {
        String[] stateArray = mContext.getResources().getStringArray(mIsUsingCanadaStates ?
                R.array.states_canada : R.array.states);
        String[] abbreviationsArray = mContext.getResources().getStringArray(mIsUsingCanadaStates ?
                R.array.states_canada_abbreviations : R.array.states_abbreviations);

        // The loop is bounded by the abbreviations array, so stateArray must be at least as long.
        for (int i = 0; i < abbreviationsArray.length; i++) {
            if (abbreviationsArray[i].equalsIgnoreCase(abbreviation)) {
                return stateArray[i];
            }
        }

        return null;
    }
}
