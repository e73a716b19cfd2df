/*
 * Shows a three-step progress header in which each step is drawn as done, current or future. init
 * inflates the layout with data binding and finds the three step views, and the mark methods
 * restyle each step through its background circle, tick and number. setSelectedStep and the two
 * markAll methods set all three steps at once, and the constructors take the starting state from
 * XML attributes or default to the first step. Subclasses change the layout by overriding
 * getLayout.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.ResourceStyleables;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.LayoutConsignmentStepsHeaderBinding;
import com.fentazo.auctions.databinding.LayoutRegistrationStepsHeaderBinding;
import com.fentazo.auctions.util.BaseApplication;

public class RegistrationHeaderView extends FrameLayout {

    /**
     * Order matters: the XML current-step attribute is used as an index into values().
     */
    public enum Step {
        FIRST,
        SECOND,
        THIRD
    }

    private View mRegistrationStep1;
    private View mRegistrationStep2;
    private View mRegistrationStep3;

    public RegistrationHeaderView(Context context) {
        super(context);
        init();
        setSelectedStep(Step.FIRST);
    }

    public RegistrationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes =
                context.getTheme().obtainStyledAttributes(attrs, ResourceStyleables.Styleable.RegistrationHeaderView, 0,0);
        init(styledAttributes);
    }

    public RegistrationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styledAttributes =
                context.getTheme().obtainStyledAttributes(attrs, ResourceStyleables.Styleable.RegistrationHeaderView,
                        defStyleAttr, 0);
        init(styledAttributes);
    }

    public void setSelectedStep(Step step) {
        // For SECOND: step 1 shows the tick, step 2 shows "2" on a white circle, and step 3 shows
        // "3" in grey on a bordered circle.
        switch (step) {
            case FIRST:
                markStepAsCurrent(mRegistrationStep1, 1);
                markStepAsFuture(mRegistrationStep2, 2);
                markStepAsFuture(mRegistrationStep3, 3);
                break;
            case SECOND:
                markStepAsDone(mRegistrationStep1);
                markStepAsCurrent(mRegistrationStep2, 2);
                markStepAsFuture(mRegistrationStep3, 3);
                break;
            case THIRD:
                markStepAsDone(mRegistrationStep1);
                markStepAsDone(mRegistrationStep2);
                markStepAsCurrent(mRegistrationStep3, 3);
                break;
            default:

                break;
        }
    }

    public void markAllStepsAsFuture() {
        markStepAsFuture(mRegistrationStep1, 1);
        markStepAsFuture(mRegistrationStep2, 2);
        markStepAsFuture(mRegistrationStep3, 3);
    }

    public void markAllStepsAsDone() {
        markStepAsDone(mRegistrationStep1);
        markStepAsDone(mRegistrationStep2);
        markStepAsDone(mRegistrationStep3);
    }

    private void init() {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        View root;
        // Any layout other than the registration one is bound with the consignment binding, so an
        // overriding getLayout must return a layout of that binding type. getLayout runs during
        // construction, so an override must not rely on the subclass's own fields.
        if (getLayout() == R.layout.layout_registration_steps_header) {
            // attachToRoot true adds the inflated tree as a child of this view.
            LayoutRegistrationStepsHeaderBinding dataBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), getLayout(), this, true);
            root = dataBinding.getRoot();
            dataBinding.setColorManager(colorManager);
        } else {
            LayoutConsignmentStepsHeaderBinding dataBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), getLayout(), this, true);
            root = dataBinding.getRoot();
            dataBinding.setColorManager(colorManager);
        }
        // Each layout must provide these three ids, each holding stepHItemBg, stepHItemTick and
        // stepHItemNumber, or the mark methods fail with a null pointer.
        mRegistrationStep1 = root.findViewById(R.id.registrationStep1);
        mRegistrationStep2 = root.findViewById(R.id.registrationStep2);
        mRegistrationStep3 = root.findViewById(R.id.registrationStep3);
    }

    private void init(TypedArray styledAttributes) {
        init();
        try {
            // Attributes are read by position in the styleable array.
            boolean isDone = styledAttributes.getBoolean(0, false);
            boolean isFuture = styledAttributes.getBoolean(1, false);
            int currentStep = styledAttributes.getInteger(2, -1);
            // A valid current step wins over the flags: 1 selects SECOND even when isDone is set,
            // while -1 or 3 falls through to done, then future, then the first step.
            if (currentStep >= 0 && currentStep < Step.values().length) {
                setSelectedStep(Step.values()[currentStep]);
            } else if (isDone) {
                markAllStepsAsDone();
            } else if (isFuture) {
                markAllStepsAsFuture();
            } else {
                setSelectedStep(Step.FIRST);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a mark method throws.
            styledAttributes.recycle();
        }
    }

    protected void markStepAsDone(View stepView) {
        ImageView bg = (ImageView) stepView.findViewById(R.id.stepHItemBg);
        ImageView tick = (ImageView) stepView.findViewById(R.id.stepHItemTick);
        TextView number = (TextView) stepView.findViewById(R.id.stepHItemNumber);

        bg.setImageResource(R.drawable.bg_circle_app_color);
        tick.setVisibility(VISIBLE);
        // The number is cleared so only the tick shows; its text color is left as it was.
        number.setText("");
    }

    protected void markStepAsCurrent(View stepView, int stepNumber) {
        ImageView bg = (ImageView) stepView.findViewById(R.id.stepHItemBg);
        ImageView tick = (ImageView) stepView.findViewById(R.id.stepHItemTick);
        TextView number = (TextView) stepView.findViewById(R.id.stepHItemNumber);

        // The current step's number uses the branding status-bar color on a white circle.
        number.setTextColor(BaseApplication.getAppInstance()
                .getBrandingController().getColorManager().getStatusBarColor());
        bg.setImageResource(R.drawable.bg_circle_white);
        number.setText(String.valueOf(stepNumber));
        tick.setVisibility(GONE);
    }

    protected void markStepAsFuture(View stepView, int stepNumber) {
        ImageView bg = (ImageView) stepView.findViewById(R.id.stepHItemBg);
        ImageView tick = (ImageView) stepView.findViewById(R.id.stepHItemTick);
        TextView number = (TextView) stepView.findViewById(R.id.stepHItemNumber);

        number.setTextColor(getResources().getColor(R.color.grey_cc));
        bg.setImageResource(R.drawable.bg_circle_transparent_with_border);
        number.setText(String.valueOf(stepNumber));
        tick.setVisibility(GONE);
    }

    /**
     * Default layout; the binding choice in init depends on this value.
     */
    protected int getLayout() {
        return R.layout.layout_registration_steps_header;
    }
}
