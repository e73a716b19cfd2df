package com.fentazo.auctions.automation.bindings;

import android.content.res.ColorStateList;
import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ImageLoaderWrapper;

/**
 * {@link BindingAdapter} methods
 */
public final class ViewBindingAdapters {

    /**
     * Creates a new {@link ColorStateList} given the colors for checked and not checked state
     *
     * @param checkedColor   the color of the "on" state
     * @param unCheckedColor the color of the "off" state
     * @return A new {@link ColorStateList} that can be used by
     * {@link DrawableCompat} methods
     */
    private static ColorStateList createColorStateList(@ColorInt int checkedColor, @ColorInt int unCheckedColor) {
        // ColorStateList uses the first matching state set, so order decides the color. Checked,
        // focused or pressed views get checkedColor, other enabled views get unCheckedColor, and
        // the last entry catches disabled unfocused views. A disabled but focused view still
        // matches entry 1 and gets checkedColor.
        int[][] states = new int[5][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_pressed};
        states[3] = new int[]{android.R.attr.state_enabled};
        states[4] = new int[]{-android.R.attr.state_focused};
        int[] colors = new int[]{
                checkedColor,
                checkedColor,
                checkedColor,
                unCheckedColor,
                unCheckedColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Sets the track and thumb color for {@link Switch}
     *
     * @param switchView the view to color
     * @param colorManager the manager to use to get colors
     */
    @BindingAdapter(value = {"compoundButtonColor"}, requireAll = true)
    public static void setSwitchColor(Switch switchView, ColorManager colorManager) {
        // Shares compoundButtonColor with setCompoundButtonColor; Switch views get this one as the
        // more specific type. The thumb uses the theme color or grey_ee, and the track uses
        // getThemeColor90 or dark grey.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchView.getThumbDrawable()),
                createColorStateList(colorManager.getThemeColor(), ContextCompat.getColor(switchView.getContext(), R.color.grey_ee)));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchView.getTrackDrawable()),
                createColorStateList(colorManager.getThemeColor90(), Color.DKGRAY));
    }

    /**
     * Sets the color of the {@link CompoundButton}
     *
     * @param compoundButton the compound button to color
     * @param colorManager the color manager to pull colors from
     */
    @BindingAdapter(value = {"compoundButtonColor"}, requireAll = true)
    public static void setCompoundButtonColor(CompoundButton compoundButton, ColorManager colorManager) {
        // One tint for every state, unlike the state list used for switches.
        CompoundButtonCompat.setButtonTintList(compoundButton, ColorStateList.valueOf(colorManager.getCheckboxTintColor()));
    }

    /**
     * Sets the background tint and hint text color of a view
     * @param view the view to set the color of
     * @param colorManager the color manager with the branded colors
     */
    @BindingAdapter(value = {"viewBackgroundTint"}, requireAll = true)
    public static void setViewBackgroundTint(View view, ColorManager colorManager) {
        // Theme color when checked, focused or pressed, light grey otherwise.
        ViewCompat.setBackgroundTintList(view, createColorStateList(colorManager.getThemeColor(), Color.LTGRAY));

        // Only TextView subclasses get the hint color. Other views keep just the tint.
        if(view instanceof TextView) {
            ((TextView)view).setHintTextColor(ContextCompat.getColor(view.getContext(), R.color.grey_99));
        }
    }

    /**
     * Tints a form field's background (a spinner, or a text field without the hint color) with the
     * theme color when checked, focused or pressed, light grey otherwise.
     */
    @BindingAdapter(value = {"backgroundTintProtected"}, requireAll = true)
    public static void setBackgroundTintProtected(View view, ColorManager colorManager) {
        ViewCompat.setBackgroundTintList(view, createColorStateList(colorManager.getThemeColor(), Color.LTGRAY));
    }

    /**
     * Tints a text field like {@link #setViewBackgroundTint(View, ColorManager)}.
     */
    @BindingAdapter(value = {"editTextTint"}, requireAll = true)
    public static void setEditTextTint(EditText editText, ColorManager colorManager) {
        setViewBackgroundTint(editText, colorManager);
    }

    @BindingAdapter(value = {"logo"}, requireAll = true)
    public static void setLogo(ImageView imageView, IconManager iconManager) {
        // Without Graphics the bundled logo is shown. Otherwise the saved logo file is used, which
        // exists only after prefetchLogoImages has written it.
        if (iconManager.isUsingResources()) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.logo));
        } else {
            ImageLoaderWrapper.getImageLoader().load(iconManager.getLogoFile()).into(imageView, null);
        }
    }

    @BindingAdapter(value = {"logo_login"}, requireAll = true)
    public static void setLoginLogo(ImageView imageView, IconManager iconManager) {
        // Same split as setLogo, using the login logo.
        if (iconManager.isUsingResources()) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.logo_login));
        } else {
            ImageLoaderWrapper.getImageLoader().load(iconManager.getLoginLogoFile()).into(imageView, null);
        }
    }

    /**
     * Sets the shipping address text
     * @param textView the text view to set the text of
     * @param configurationManager The configuration manager used for setting text overrides
     */
    @BindingAdapter(value = {"shippingAddressText"}, requireAll = true)
    public static void setShippingAddressText(TextView textView, ConfigurationManager configurationManager) {
        // -1 means no override, and the layout's own text stays. Any other value goes to setText
        // as a resource id.
        if(configurationManager.getHomeAddressLabel() != -1) {
            textView.setText(configurationManager.getHomeAddressLabel());
        }
    }

    /**
     * Sets the artist text
     * @param textView the text view to use
     * @param artistText the artist text
     */
    @BindingAdapter(value = {"artistText"}, requireAll = true)
    public static void setArtistText(TextView textView, String artistText) {
        // Comes from the application-wide controller. Its configuration manager can be null, which
        // skips the artist title override.
        BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();

        ConfigurationManager configurationManager = brandingController.getConfigurationManager();
        String text = artistText;
        if(configurationManager != null && configurationManager.getTitleForArtist() != null) {
            text = BrandingController.transformArtistText(artistText, configurationManager.getTitleForArtist());
            if(text != null && !text.equals(artistText)) {
                textView.setText(text);
            }
        }

        // Runs even when no override applied, in which case text is still artistText.
        String hybridText = BrandingController.transformToHybridText(text);
        // The view only changes when the hybrid result is non-null and differs from the raw artist
        // text.
        if(hybridText != null && !hybridText.equals(artistText)) {
            textView.setText(hybridText);
        }
    }

    /**
     * Sets the text of a text view with the hybrid text if applicable
     * @param textView the text view to set the hybrid text of
     * @param hybridText the text that could be hybrid
     */
    @BindingAdapter(value = {"transformableText"}, requireAll = true)
    public static void setTransformableText(TextView textView, String hybridText) {
        // Unlike setArtistText, this always sets the result, even when it is null.
        textView.setText(BrandingController.transformToHybridText(hybridText));
    }

    /**
     * Sets the background of a button with the correct theme color
     * @param button the button to theme the background of
     * @param colorManager the color manager that gets the color
     * @param colorType the type of the color to use
     */
    @BindingAdapter(value = {"themedBackground", "colorType"}, requireAll = false)
    public static void setThemedBackground(Button button, ColorManager colorManager, String colorType) {
        // With requireAll false, either attribute may be missing. A missing colorType arrives as
        // null.
        button.setBackground(colorManager.getThemedButtonBackground(R.drawable.shape_button, colorType));
    }
}
