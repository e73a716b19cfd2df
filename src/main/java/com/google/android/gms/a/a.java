/*
 * Constant integer resource ids, grouped by resource kind into nested classes: drawables, strings,
 * styleable attribute arrays with their indices, and colors. No class holds state or methods.
 * Callers pass these ids to Android resource lookups, and the styleable group pairs each attribute
 * array with the index constants used to read a styled attributes result. Every scalar here is a
 * compile-time constant, so Java copies its value into any class that reads it, and a changed
 * value only reaches callers that are recompiled.
 */
package com.google.android.gms.a;

/**
 * Resource ids used by the Google Play Services library.
 */
public final class a {

    /**
     * Drawable ids, passed to drawable lookups such as Resources.getDrawable or
     * ImageView.setImageResource. The focused, normal and disabled variants are separate ids, so
     * choosing a variant for a button state is left to the caller.
     */
    public static final class b {
        public static final int common_full_open_on_phone = 0x7f0800f4; // drawable
        public static final int common_google_signin_btn_icon_dark = 0x7f0800f5; // drawable
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800f6; // drawable
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800f7; // drawable
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800f8; // drawable
        public static final int common_google_signin_btn_icon_disabled = 0x7f0800f9; // drawable
        public static final int common_google_signin_btn_icon_light = 0x7f0800fa; // drawable
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0800fb; // drawable
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0800fc; // drawable
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800fd; // drawable
        public static final int common_google_signin_btn_text_dark = 0x7f0800fe; // drawable
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0800ff; // drawable
        public static final int common_google_signin_btn_text_dark_normal = 0x7f080100; // drawable
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f080101; // drawable
        public static final int common_google_signin_btn_text_disabled = 0x7f080102; // drawable
        public static final int common_google_signin_btn_text_light = 0x7f080103; // drawable
        public static final int common_google_signin_btn_text_light_focused = 0x7f080104; // drawable
        public static final int common_google_signin_btn_text_light_normal = 0x7f080105; // drawable
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f080106; // drawable
        public static final int googleg_disabled_color_18 = 0x7f080119; // drawable
        public static final int googleg_standard_color_18 = 0x7f08011a; // drawable
    }

    /**
     * String ids for text lookups such as Context.getString. Each id maps to one entry, so a
     * caller needing both a title and a body text fetches two ids separately.
     */
    public static final class c {
        public static final int common_google_play_services_enable_button = 0x7f1001a0; // string
        public static final int common_google_play_services_enable_text = 0x7f1001a1; // string
        public static final int common_google_play_services_enable_title = 0x7f1001a2; // string
        public static final int common_google_play_services_install_button = 0x7f1001a3; // string
        public static final int common_google_play_services_install_text = 0x7f1001a4; // string
        public static final int common_google_play_services_install_title = 0x7f1001a5; // string
        public static final int common_google_play_services_notification_channel_name = 0x7f1001a6; // string
        public static final int common_google_play_services_notification_ticker = 0x7f1001a7; // string
        public static final int common_google_play_services_unsupported_text = 0x7f1001a9; // string
        public static final int common_google_play_services_update_button = 0x7f1001aa; // string
        public static final int common_google_play_services_update_text = 0x7f1001ab; // string
        public static final int common_google_play_services_update_title = 0x7f1001ac; // string
        public static final int common_google_play_services_updating_text = 0x7f1001ad; // string
        public static final int common_google_play_services_wear_update_text = 0x7f1001ae; // string
        public static final int common_open_on_phone = 0x7f1001af; // string
        public static final int common_signin_button_text = 0x7f1001b0; // string
        public static final int common_signin_button_text_long = 0x7f1001b1; // string
    }

    /**
     * Styleable data in the form Context.obtainStyledAttributes expects: an int array of attribute
     * ids plus plain int indices into the returned TypedArray.
     */
    public static final class d {

        /**
         * Element order is part of the contract, because each index constant below is a position
         * in this array. Reordering the elements without renumbering the indices makes reads
         * return the wrong attribute.
         */
        public static final int[] LoadingImageView = {
                0x7f04007b, 0x7f040109, 0x7f04010a
        };
        /**
         * For example, TypedArray.getBoolean(LoadingImageView_circleCrop, false) reads position 0,
         * the attribute whose id is the first element of LoadingImageView.
         */
        public static final int LoadingImageView_circleCrop = 0; // attr
        public static final int LoadingImageView_imageAspectRatio = 1; // attr
        public static final int LoadingImageView_imageAspectRatioAdjust = 2; // attr

        /**
         * Same array-plus-indices layout as LoadingImageView, with three attribute ids that are
         * read by position.
         */
        public static final int[] SignInButton = {
                0x7f040065, 0x7f040090, 0x7f040191
        };
        /**
         * Positions 0, 1 and 2 of SignInButton, so a read with SignInButton_scopeUris gets the
         * third attribute in the array.
         */
        public static final int SignInButton_buttonSize = 0; // attr
        public static final int SignInButton_colorScheme = 1; // attr
        public static final int SignInButton_scopeUris = 2; // attr
    }

    /**
     * Color ids for lookups such as ContextCompat.getColor or for color state lists.
     */
    public static final class a_2 {

        /**
         * The name matches a drawable constant in the drawable group, but its value differs. The
         * ids are not interchangeable, so the nested class used to name a resource decides which
         * resource is loaded.
         */
        public static final int common_google_signin_btn_text_dark = 0x7f0600bb; // color
        public static final int common_google_signin_btn_text_dark_default = 0x7f0600bc; // color
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0600bd; // color
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0600be; // color
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0600bf; // color
        public static final int common_google_signin_btn_text_light = 0x7f0600c0; // color
        public static final int common_google_signin_btn_text_light_default = 0x7f0600c1; // color
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0600c2; // color
        public static final int common_google_signin_btn_text_light_focused = 0x7f0600c3; // color
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0600c4; // color
        public static final int common_google_signin_btn_tint = 0x7f0600c5; // color
    }
}
