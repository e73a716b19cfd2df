/*
 * Groups int constants into three nested classes: a_2 and b hold single identifiers, and c holds
 * int arrays of identifiers along with index constants that give each entry's position in its
 * array. Several arrays in c reuse values from a_2, so an index constant in c and the matching a_2
 * field lead to the same number. Nothing here runs code; every member is a static final constant
 * whose value is fixed at compile time.
 */
package android.support.a;

public final class a {
    /**
     * Each value here also appears inside an array in c, so changing a value here alone leaves
     * that array holding the old number.
     */
    public static final class a_2 {
        public static final int alpha = 2130968638;
        public static final int font = 2130968815;
        public static final int fontProviderAuthority = 2130968817;
        public static final int fontProviderCerts = 2130968818;
        public static final int fontProviderFetchStrategy = 2130968819;
        public static final int fontProviderFetchTimeout = 2130968820;
        public static final int fontProviderPackage = 2130968821;
        public static final int fontProviderQuery = 2130968822;
        public static final int fontStyle = 2130968823;
        public static final int fontVariationSettings = 2130968824;
        public static final int fontWeight = 2130968825;
        public static final int ttcIndex = 2130969082;
    }

    public static final class c {
        /**
         * The ColorStateListItem_* constants select entries here: 0 and 1 pick the first two
         * values, and ColorStateListItem_alpha, which is 2, picks the last one, equal to
         * a_2.alpha.
         */
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130968638};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        /**
         * Its six values are a_2's fontProvider fields in declaration order, so
         * FontFamily_fontProviderAuthority is 0 and FontFamily_fontProviderQuery is 5, matching
         * those positions.
         */
        public static final int[] FontFamily = new int[]{2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822};
        /**
         * These android_ indices are declared ahead of their array and cover its first five slots,
         * 0 to 4. Their numbers do not follow name order: fontStyle is 2 while fontWeight is 1.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968815, 2130968823, 2130968824, 2130968825, 2130969082};
        /**
         * Slots 5 to 9 hold a_2.font, fontStyle, fontVariationSettings, fontWeight and ttcIndex in
         * that order, so inserting an entry earlier in the array shifts every one of these
         * indices.
         */
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * The array has twelve entries. The GradientColor_android_* constants below index into it
         * out of name order: startColor is at 0, endColor is at 1, and endY is at 11, the last
         * slot.
         */
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * GradientColorItem has two slots, with color at 0 and offset at 1.
         */
        public static final int GradientColorItem_android_color = 0;
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
    }

    /**
     * These are single identifiers with no array or index counterpart in c.
     */
    public static final class b {
        public static final int action_container = 2131296290;
        public static final int action_divider = 2131296292;
        public static final int action_image = 2131296293;
        public static final int action_text = 2131296299;
        public static final int actions = 2131296300;
        public static final int async = 2131296311;
        public static final int blocking = 2131296347;
        public static final int chronometer = 2131296440;
        public static final int forever = 2131296618;
        public static final int icon = 2131296641;
        public static final int icon_group = 2131296642;
        public static final int info = 2131296684;
        public static final int italic = 2131296689;
        public static final int line1 = 2131296883;
        public static final int line3 = 2131296884;
        public static final int normal = 2131296940;
        public static final int notification_background = 2131296941;
        public static final int notification_main_column = 2131296942;
        public static final int notification_main_column_container = 2131296943;
        public static final int right_icon = 2131297029;
        public static final int right_side = 2131297030;
        public static final int tag_transition_group = 2131297096;
        public static final int tag_unhandled_key_event_manager = 2131297097;
        public static final int tag_unhandled_key_listeners = 2131297098;
        public static final int text = 2131297103;
        public static final int text2 = 2131297104;
        public static final int time = 2131297127;
        public static final int title = 2131297133;
    }
}
