/*
 * Base class for the registration fragments. It leaves the analytics screen name to subclasses and
 * provides a text watcher that clears a field's error while the user types. Its factory loads a
 * brand-specific subclass by reflection when one is bundled, and otherwise returns a
 * UserRegistrationFragment.
 */
package com.fentazo.auctions;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class GlobalRegistrationFragment extends BaseFragment implements View.OnClickListener{

    @Override
    protected abstract String getAnalyticsScreenName();

    /**
     * Attach to an input so that its error marker disappears after the next edit.
     */
    public static final class ClearErrorWatcher implements TextWatcher {

        private TextView textView;

        public ClearErrorWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textView.setError(null);
        }
    }

    /**
     * Never returns null; the brand implementation wins when it can be loaded.
     */
    public static GlobalRegistrationFragment create() {

        GlobalRegistrationFragment fragment = createFragmentInstance();
        return fragment;
    }

    private static GlobalRegistrationFragment createFragmentInstance() {

        String brandedPackage = "com.fentazo.auctions.branding";

        Class<?> clazz;

        GlobalRegistrationFragment fragment = null;

        try {

            // Prefer a brand-specific implementation when one is bundled
            clazz = Class.forName(brandedPackage + ".GlobalRegistrationFragmentBrandImpl");
            // newInstance needs an accessible no-argument constructor; failing that, the catch
            // block below picks the default.
            Object fragmentInstance = clazz.newInstance();

            if(fragmentInstance != null) {
                fragment = (GlobalRegistrationFragment)fragmentInstance;
            } else {
                LogUtil.LOGD(GlobalRegistrationFragment.class.getSimpleName(), "Using standard global register step fragment impl");
                fragment = new UserRegistrationFragment();
            }

        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            LogUtil.LOGD(GlobalRegistrationFragment.class.getSimpleName(), "Using standard global register step fragment impl");
            fragment = new UserRegistrationFragment();
        } finally {
            // This last check guarantees that a fragment is returned on every path that reaches
            // the return statement.
            if (fragment == null) {
                LogUtil.LOGD(GlobalRegistrationFragment.class.getSimpleName(), "Using standard global register step fragment impl");
                fragment = new UserRegistrationFragment();
            }
        }

        return fragment;
    }
}
