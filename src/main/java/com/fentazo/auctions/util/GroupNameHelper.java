package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.GroupEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Names a new bid group: the first of A, B, ... Z, AA, AB, ... that no existing group uses.
 */
public class GroupNameHelper {

    private List<GroupEntry> groupEntries = new ArrayList<>();

    public void setGroupEntries(final List<GroupEntry> groupEntries) {
        this.groupEntries = groupEntries;
    }

    public String getName() {
        Set<String> used = new HashSet<>();
        for (GroupEntry entry : groupEntries) {
            if (entry.getName() != null) {
                used.add(entry.getName());
            }
        }
        for (int i = 0; ; i++) {
            String name = letters(i);
            if (!used.contains(name)) {
                return name;
            }
        }
    }

    /** 0 is "A", 25 "Z", 26 "AA". */
    private static String letters(int index) {
        StringBuilder name = new StringBuilder();
        index++;
        while (index > 0) {
            index--;
            name.insert(0, (char) ('A' + index % 26));
            index /= 26;
        }
        return name.toString();
    }
}
