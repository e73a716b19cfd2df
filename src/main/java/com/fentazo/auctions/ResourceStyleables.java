package com.fentazo.auctions;

import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * The app's resource ids that widgets and helpers look up by group: the attribute sets of the
 * custom views (res/values/attrs.xml) and the strings that a branded title may name.
 */
public final class ResourceStyleables {

    private ResourceStyleables() {
    }

    public static final class Styleable {
        public static final int[] StackLayout = R.styleable.StackLayout;
        public static final int[] MenuItemView = R.styleable.MenuItemView;
        public static final int[] RegistrationHeaderView = R.styleable.RegistrationHeaderView;
        public static final int[] CircleView = R.styleable.CircleView;
        public static final int[] SearchHeaderView = R.styleable.SearchHeaderView;

        private Styleable() {
        }
    }

    /**
     * Strings that ResourceUtils.getTranslatedString matches a branded (English) title against.
     */
    public static final class StringResourceIds {
        public static final int menudrawer_login = R.string.menudrawer_login;
        public static final int menudrawer_my_account = R.string.menudrawer_my_account;

        private StringResourceIds() {
        }
    }
}
