package android.databinding;

import android.util.SparseArray;
import android.view.View;

import com.fentazo.auctions.bidalotcoinauction.BR;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ActivityBrandingBinding;
import com.fentazo.auctions.databinding.ActivityItemReviewBinding;
import com.fentazo.auctions.databinding.ActivityLiveSaleBinding;
import com.fentazo.auctions.databinding.ActivityLotResultsBinding;
import com.fentazo.auctions.databinding.ActivityLotsBinding;
import com.fentazo.auctions.databinding.ActivityMenudrawerDefaultBinding;
import com.fentazo.auctions.databinding.ActivityMenudrawerPremiumBinding;
import com.fentazo.auctions.databinding.ActivityOverlayJumpToLotBinding;
import com.fentazo.auctions.databinding.ActivitySellprocessBinding;
import com.fentazo.auctions.databinding.ActivitySplashscreenBinding;
import com.fentazo.auctions.databinding.ActivityToolbarBinding;
import com.fentazo.auctions.databinding.ActivityUserAuctionBidsBinding;
import com.fentazo.auctions.databinding.ActivityUserAuctionPastBidsBinding;
import com.fentazo.auctions.databinding.ActivityWatchLotListBinding;
import com.fentazo.auctions.databinding.FragmentAddSavedSearchBinding;
import com.fentazo.auctions.databinding.FragmentBidderRegistrationBinding;
import com.fentazo.auctions.databinding.FragmentChangePasswordBinding;
import com.fentazo.auctions.databinding.FragmentClassicAuctionInfoBinding;
import com.fentazo.auctions.databinding.FragmentClassicAuctionInfoPremiumBinding;
import com.fentazo.auctions.databinding.FragmentCommentsBinding;
import com.fentazo.auctions.databinding.FragmentEditCardBinding;
import com.fentazo.auctions.databinding.FragmentEditShippingAddressBinding;
import com.fentazo.auctions.databinding.FragmentFiltersBinding;
import com.fentazo.auctions.databinding.FragmentGlobalRegistrationBinding;
import com.fentazo.auctions.databinding.FragmentGroupselectBinding;
import com.fentazo.auctions.databinding.FragmentItemReviewBinding;
import com.fentazo.auctions.databinding.FragmentItemReviewHybridBinding;
import com.fentazo.auctions.databinding.FragmentItemReviewPremiumBinding;
import com.fentazo.auctions.databinding.FragmentPlacebidV2Binding;
import com.fentazo.auctions.databinding.FragmentPostCommentBinding;
import com.fentazo.auctions.databinding.FragmentRegisterBindingImpl;
import com.fentazo.auctions.databinding.FragmentRegisterBindingLandImpl;
import com.fentazo.auctions.databinding.FragmentRegisterToBidSecondStepBinding;
import com.fentazo.auctions.databinding.FragmentRegistrationFirstStepBinding;
import com.fentazo.auctions.databinding.FragmentRegistrationSecondStepBinding;
import com.fentazo.auctions.databinding.FragmentRegistrationSuccessBinding;
import com.fentazo.auctions.databinding.FragmentRegistrationSuccessNormalBinding;
import com.fentazo.auctions.databinding.FragmentRegistrationThirdStepBinding;
import com.fentazo.auctions.databinding.FragmentResetPasswordBinding;
import com.fentazo.auctions.databinding.FragmentSellprocessDetailsBinding;
import com.fentazo.auctions.databinding.FragmentSellprocessImagesBinding;
import com.fentazo.auctions.databinding.FragmentSellprocessImagesGenericBinding;
import com.fentazo.auctions.databinding.FragmentSellprocessIntroBinding;
import com.fentazo.auctions.databinding.FragmentSellprocessNoaccessBinding;
import com.fentazo.auctions.databinding.FragmentSellprocessResultsBinding;
import com.fentazo.auctions.databinding.FragmentSigninBinding;
import com.fentazo.auctions.databinding.FragmentSigninV2Binding;
import com.fentazo.auctions.databinding.FragmentUserAccountInfoBinding;
import com.fentazo.auctions.databinding.LayoutAddCreditCardBinding;
import com.fentazo.auctions.databinding.LayoutBidLotListItemBinding;
import com.fentazo.auctions.databinding.LayoutConsignmentStepHeaderItemBinding;
import com.fentazo.auctions.databinding.LayoutConsignmentStepsHeaderBinding;
import com.fentazo.auctions.databinding.LayoutCreditCardItemBinding;
import com.fentazo.auctions.databinding.LayoutEditShippingAddressBinding;
import com.fentazo.auctions.databinding.LayoutRegistrationStepHeaderItemBinding;
import com.fentazo.auctions.databinding.LayoutRegistrationStepsHeaderBinding;
import com.fentazo.auctions.databinding.LayoutResetPasswordBinding;
import com.fentazo.auctions.databinding.LayoutUserAccountInfoBinding;
import com.fentazo.auctions.databinding.MenuDrawerBinding;
import com.fentazo.auctions.databinding.MenuDrawerPremiumBinding;
import com.fentazo.auctions.databinding.RowCalendarEventBinding;
import com.fentazo.auctions.databinding.RowClassicauctionItemBinding;
import com.fentazo.auctions.databinding.RowClassicauctionItemPremiumBinding;
import com.fentazo.auctions.databinding.RowLotItemBinding;
import com.fentazo.auctions.databinding.RowLotItemPremiumBinding;
import com.fentazo.auctions.databinding.RowPastAuctionItemBinding;
import com.fentazo.auctions.databinding.ViewAddressFieldsBinding;
import com.fentazo.auctions.databinding.ViewAuctionLiveNowBinding;
import com.fentazo.auctions.databinding.ViewAuctioninfoFooterBinding;
import com.fentazo.auctions.databinding.ViewBidderRegistrationAddcardBinding;
import com.fentazo.auctions.databinding.ViewFilterViewmodeBinding;
import com.fentazo.auctions.databinding.ViewIdentificationReferencesBinding;
import com.fentazo.auctions.databinding.ViewItemArtistBinding;
import com.fentazo.auctions.databinding.ViewItemArtistPremiumBinding;
import com.fentazo.auctions.databinding.ViewItemCreditcardBinding;
import com.fentazo.auctions.databinding.ViewItemPlacebidBinding;
import com.fentazo.auctions.databinding.ViewItemPlacebidPremiumBinding;
import com.fentazo.auctions.databinding.ViewLiveNowBinding;
import com.fentazo.auctions.databinding.ViewOverlayJumpToLotBinding;
import com.fentazo.auctions.databinding.ViewPreferredPaymentMethodBinding;
import com.fentazo.auctions.databinding.ViewProfileBinding;
import com.fentazo.auctions.databinding.ViewRegisterBinding;
import com.fentazo.auctions.databinding.ViewSellprocessContactBinding;
import com.fentazo.auctions.databinding.ViewSellprocessDescriptionBinding;
import com.fentazo.auctions.databinding.ViewSellprocessDimensionsBinding;
import com.fentazo.auctions.databinding.ViewSigninBinding;
import com.fentazo.auctions.databinding.ViewSigninV2Binding;
import com.fentazo.auctions.databinding.ViewTimeLeftBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's layout-to-binding mapper, which DataBindingUtil loads by this name: it creates the
 * binding class of a layout for a view whose tag is that layout's root tag ("layout/name_0",
 * "layout-land/name_0" for the landscape variant).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        LAYOUT_IDS.put("layout/activity_branding_0", R.layout.activity_branding);
        LAYOUT_IDS.put("layout/activity_item_review_0", R.layout.activity_item_review);
        LAYOUT_IDS.put("layout/activity_live_sale_0", R.layout.activity_live_sale);
        LAYOUT_IDS.put("layout/activity_lot_results_0", R.layout.activity_lot_results);
        LAYOUT_IDS.put("layout/activity_lots_0", R.layout.activity_lots);
        LAYOUT_IDS.put("layout/activity_menudrawer_default_0", R.layout.activity_menudrawer_default);
        LAYOUT_IDS.put("layout/activity_menudrawer_premium_0", R.layout.activity_menudrawer_premium);
        LAYOUT_IDS.put("layout/activity_overlay_jump_to_lot_0", R.layout.activity_overlay_jump_to_lot);
        LAYOUT_IDS.put("layout/activity_sellprocess_0", R.layout.activity_sellprocess);
        LAYOUT_IDS.put("layout/activity_splashscreen_0", R.layout.activity_splashscreen);
        LAYOUT_IDS.put("layout/activity_toolbar_0", R.layout.activity_toolbar);
        LAYOUT_IDS.put("layout/activity_user_auction_bids_0", R.layout.activity_user_auction_bids);
        LAYOUT_IDS.put("layout/activity_user_auction_past_bids_0", R.layout.activity_user_auction_past_bids);
        LAYOUT_IDS.put("layout/activity_watch_lot_list_0", R.layout.activity_watch_lot_list);
        LAYOUT_IDS.put("layout/fragment_add_saved_search_0", R.layout.fragment_add_saved_search);
        LAYOUT_IDS.put("layout/fragment_bidder_registration_0", R.layout.fragment_bidder_registration);
        LAYOUT_IDS.put("layout/fragment_change_password_0", R.layout.fragment_change_password);
        LAYOUT_IDS.put("layout/fragment_classic_auction_info_0", R.layout.fragment_classic_auction_info);
        LAYOUT_IDS.put("layout/fragment_classic_auction_info_premium_0", R.layout.fragment_classic_auction_info_premium);
        LAYOUT_IDS.put("layout/fragment_comments_0", R.layout.fragment_comments);
        LAYOUT_IDS.put("layout/fragment_edit_card_0", R.layout.fragment_edit_card);
        LAYOUT_IDS.put("layout/fragment_edit_shipping_address_0", R.layout.fragment_edit_shipping_address);
        LAYOUT_IDS.put("layout/fragment_filters_0", R.layout.fragment_filters);
        LAYOUT_IDS.put("layout/fragment_global_registration_0", R.layout.fragment_global_registration);
        LAYOUT_IDS.put("layout/fragment_groupselect_0", R.layout.fragment_groupselect);
        LAYOUT_IDS.put("layout/fragment_item_review_0", R.layout.fragment_item_review);
        LAYOUT_IDS.put("layout/fragment_item_review_hybrid_0", R.layout.fragment_item_review_hybrid);
        LAYOUT_IDS.put("layout/fragment_item_review_premium_0", R.layout.fragment_item_review_premium);
        LAYOUT_IDS.put("layout/fragment_placebid_v2_0", R.layout.fragment_placebid_v2);
        LAYOUT_IDS.put("layout/fragment_post_comment_0", R.layout.fragment_post_comment);
        LAYOUT_IDS.put("layout/fragment_register_0", R.layout.fragment_register);
        LAYOUT_IDS.put("layout-land/fragment_register_0", R.layout.fragment_register);
        LAYOUT_IDS.put("layout/fragment_register_to_bid_second_step_0", R.layout.fragment_register_to_bid_second_step);
        LAYOUT_IDS.put("layout/fragment_registration_first_step_0", R.layout.fragment_registration_first_step);
        LAYOUT_IDS.put("layout/fragment_registration_second_step_0", R.layout.fragment_registration_second_step);
        LAYOUT_IDS.put("layout/fragment_registration_success_0", R.layout.fragment_registration_success);
        LAYOUT_IDS.put("layout/fragment_registration_success_normal_0", R.layout.fragment_registration_success_normal);
        LAYOUT_IDS.put("layout/fragment_registration_third_step_0", R.layout.fragment_registration_third_step);
        LAYOUT_IDS.put("layout/fragment_reset_password_0", R.layout.fragment_reset_password);
        LAYOUT_IDS.put("layout/fragment_sellprocess_details_0", R.layout.fragment_sellprocess_details);
        LAYOUT_IDS.put("layout/fragment_sellprocess_images_0", R.layout.fragment_sellprocess_images);
        LAYOUT_IDS.put("layout/fragment_sellprocess_images_generic_0", R.layout.fragment_sellprocess_images_generic);
        LAYOUT_IDS.put("layout/fragment_sellprocess_intro_0", R.layout.fragment_sellprocess_intro);
        LAYOUT_IDS.put("layout/fragment_sellprocess_noaccess_0", R.layout.fragment_sellprocess_noaccess);
        LAYOUT_IDS.put("layout/fragment_sellprocess_results_0", R.layout.fragment_sellprocess_results);
        LAYOUT_IDS.put("layout/fragment_signin_0", R.layout.fragment_signin);
        LAYOUT_IDS.put("layout/fragment_signin_v2_0", R.layout.fragment_signin_v2);
        LAYOUT_IDS.put("layout/fragment_user_account_info_0", R.layout.fragment_user_account_info);
        LAYOUT_IDS.put("layout/layout_add_credit_card_0", R.layout.layout_add_credit_card);
        LAYOUT_IDS.put("layout/layout_bid_lot_list_item_0", R.layout.layout_bid_lot_list_item);
        LAYOUT_IDS.put("layout/layout_consignment_step_header_item_0", R.layout.layout_consignment_step_header_item);
        LAYOUT_IDS.put("layout/layout_consignment_steps_header_0", R.layout.layout_consignment_steps_header);
        LAYOUT_IDS.put("layout/layout_credit_card_item_0", R.layout.layout_credit_card_item);
        LAYOUT_IDS.put("layout/layout_edit_shipping_address_0", R.layout.layout_edit_shipping_address);
        LAYOUT_IDS.put("layout/layout_registration_step_header_item_0", R.layout.layout_registration_step_header_item);
        LAYOUT_IDS.put("layout/layout_registration_steps_header_0", R.layout.layout_registration_steps_header);
        LAYOUT_IDS.put("layout/layout_reset_password_0", R.layout.layout_reset_password);
        LAYOUT_IDS.put("layout/layout_user_account_info_0", R.layout.layout_user_account_info);
        LAYOUT_IDS.put("layout/menu_drawer_0", R.layout.menu_drawer);
        LAYOUT_IDS.put("layout/menu_drawer_premium_0", R.layout.menu_drawer_premium);
        LAYOUT_IDS.put("layout/row_calendar_event_0", R.layout.row_calendar_event);
        LAYOUT_IDS.put("layout/row_classicauction_item_0", R.layout.row_classicauction_item);
        LAYOUT_IDS.put("layout/row_classicauction_item_premium_0", R.layout.row_classicauction_item_premium);
        LAYOUT_IDS.put("layout/row_lot_item_0", R.layout.row_lot_item);
        LAYOUT_IDS.put("layout/row_lot_item_premium_0", R.layout.row_lot_item_premium);
        LAYOUT_IDS.put("layout/row_past_auction_item_0", R.layout.row_past_auction_item);
        LAYOUT_IDS.put("layout/view_address_fields_0", R.layout.view_address_fields);
        LAYOUT_IDS.put("layout/view_auction_live_now_0", R.layout.view_auction_live_now);
        LAYOUT_IDS.put("layout/view_auctioninfo_footer_0", R.layout.view_auctioninfo_footer);
        LAYOUT_IDS.put("layout/view_bidder_registration_addcard_0", R.layout.view_bidder_registration_addcard);
        LAYOUT_IDS.put("layout/view_filter_viewmode_0", R.layout.view_filter_viewmode);
        LAYOUT_IDS.put("layout/view_identification_references_0", R.layout.view_identification_references);
        LAYOUT_IDS.put("layout/view_item_artist_0", R.layout.view_item_artist);
        LAYOUT_IDS.put("layout/view_item_artist_premium_0", R.layout.view_item_artist_premium);
        LAYOUT_IDS.put("layout/view_item_creditcard_0", R.layout.view_item_creditcard);
        LAYOUT_IDS.put("layout/view_item_placebid_0", R.layout.view_item_placebid);
        LAYOUT_IDS.put("layout/view_item_placebid_premium_0", R.layout.view_item_placebid_premium);
        LAYOUT_IDS.put("layout/view_live_now_0", R.layout.view_live_now);
        LAYOUT_IDS.put("layout/view_overlay_jump_to_lot_0", R.layout.view_overlay_jump_to_lot);
        LAYOUT_IDS.put("layout/view_preferred_payment_method_0", R.layout.view_preferred_payment_method);
        LAYOUT_IDS.put("layout/view_profile_0", R.layout.view_profile);
        LAYOUT_IDS.put("layout/view_register_0", R.layout.view_register);
        LAYOUT_IDS.put("layout/view_sellprocess_contact_0", R.layout.view_sellprocess_contact);
        LAYOUT_IDS.put("layout/view_sellprocess_description_0", R.layout.view_sellprocess_description);
        LAYOUT_IDS.put("layout/view_sellprocess_dimensions_0", R.layout.view_sellprocess_dimensions);
        LAYOUT_IDS.put("layout/view_signin_0", R.layout.view_signin);
        LAYOUT_IDS.put("layout/view_signin_v2_0", R.layout.view_signin_v2);
        LAYOUT_IDS.put("layout/view_time_left_0", R.layout.view_time_left);
        BR_NAMES.put(BR._all, "_all");
        BR_NAMES.put(BR.bankAddress, "bankAddress");
        BR_NAMES.put(BR.bankContactName, "bankContactName");
        BR_NAMES.put(BR.bankName, "bankName");
        BR_NAMES.put(BR.bankPhone, "bankPhone");
        BR_NAMES.put(BR.brandingViewModel, "brandingViewModel");
        BR_NAMES.put(BR.loading, "loading");
        BR_NAMES.put(BR.colorManager, "colorManager");
        BR_NAMES.put(BR.configurationManager, "configurationManager");
        BR_NAMES.put(BR.dealersLicenseState, "dealersLicenseState");
        BR_NAMES.put(BR.driversLicenseState, "driversLicenseState");
        BR_NAMES.put(BR.editMode, "editMode");
        BR_NAMES.put(BR.iconManager, "iconManager");
        BR_NAMES.put(BR.statusText, "statusText");
        BR_NAMES.put(BR.passportCountry, "passportCountry");
        BR_NAMES.put(BR.visible, "visible");
        BR_NAMES.put(BR.requestedBiddingLimit, "requestedBiddingLimit");
        BR_NAMES.put(BR.resalePermit, "resalePermit");
        BR_NAMES.put(BR.tenantBuildRules, "tenantBuildRules");
        BR_NAMES.put(BR.viewModel, "viewModel");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (layoutId) {
            case R.layout.activity_branding:
                if ("layout/activity_branding_0".equals(tag)) {
                    return new ActivityBrandingBinding(component, view);
                }
                break;
            case R.layout.activity_item_review:
                if ("layout/activity_item_review_0".equals(tag)) {
                    return new ActivityItemReviewBinding(component, view);
                }
                break;
            case R.layout.activity_live_sale:
                if ("layout/activity_live_sale_0".equals(tag)) {
                    return new ActivityLiveSaleBinding(component, view);
                }
                break;
            case R.layout.activity_lot_results:
                if ("layout/activity_lot_results_0".equals(tag)) {
                    return new ActivityLotResultsBinding(component, view);
                }
                break;
            case R.layout.activity_lots:
                if ("layout/activity_lots_0".equals(tag)) {
                    return new ActivityLotsBinding(component, view);
                }
                break;
            case R.layout.activity_menudrawer_default:
                if ("layout/activity_menudrawer_default_0".equals(tag)) {
                    return new ActivityMenudrawerDefaultBinding(component, view);
                }
                break;
            case R.layout.activity_menudrawer_premium:
                if ("layout/activity_menudrawer_premium_0".equals(tag)) {
                    return new ActivityMenudrawerPremiumBinding(component, view);
                }
                break;
            case R.layout.activity_overlay_jump_to_lot:
                if ("layout/activity_overlay_jump_to_lot_0".equals(tag)) {
                    return new ActivityOverlayJumpToLotBinding(component, view);
                }
                break;
            case R.layout.activity_sellprocess:
                if ("layout/activity_sellprocess_0".equals(tag)) {
                    return new ActivitySellprocessBinding(component, view);
                }
                break;
            case R.layout.activity_splashscreen:
                if ("layout/activity_splashscreen_0".equals(tag)) {
                    return new ActivitySplashscreenBinding(component, view);
                }
                break;
            case R.layout.activity_toolbar:
                if ("layout/activity_toolbar_0".equals(tag)) {
                    return new ActivityToolbarBinding(component, view);
                }
                break;
            case R.layout.activity_user_auction_bids:
                if ("layout/activity_user_auction_bids_0".equals(tag)) {
                    return new ActivityUserAuctionBidsBinding(component, view);
                }
                break;
            case R.layout.activity_user_auction_past_bids:
                if ("layout/activity_user_auction_past_bids_0".equals(tag)) {
                    return new ActivityUserAuctionPastBidsBinding(component, view);
                }
                break;
            case R.layout.activity_watch_lot_list:
                if ("layout/activity_watch_lot_list_0".equals(tag)) {
                    return new ActivityWatchLotListBinding(component, view);
                }
                break;
            case R.layout.fragment_add_saved_search:
                if ("layout/fragment_add_saved_search_0".equals(tag)) {
                    return new FragmentAddSavedSearchBinding(component, view);
                }
                break;
            case R.layout.fragment_bidder_registration:
                if ("layout/fragment_bidder_registration_0".equals(tag)) {
                    return new FragmentBidderRegistrationBinding(component, view);
                }
                break;
            case R.layout.fragment_change_password:
                if ("layout/fragment_change_password_0".equals(tag)) {
                    return new FragmentChangePasswordBinding(component, view);
                }
                break;
            case R.layout.fragment_classic_auction_info:
                if ("layout/fragment_classic_auction_info_0".equals(tag)) {
                    return new FragmentClassicAuctionInfoBinding(component, view);
                }
                break;
            case R.layout.fragment_classic_auction_info_premium:
                if ("layout/fragment_classic_auction_info_premium_0".equals(tag)) {
                    return new FragmentClassicAuctionInfoPremiumBinding(component, view);
                }
                break;
            case R.layout.fragment_comments:
                if ("layout/fragment_comments_0".equals(tag)) {
                    return new FragmentCommentsBinding(component, view);
                }
                break;
            case R.layout.fragment_edit_card:
                if ("layout/fragment_edit_card_0".equals(tag)) {
                    return new FragmentEditCardBinding(component, view);
                }
                break;
            case R.layout.fragment_edit_shipping_address:
                if ("layout/fragment_edit_shipping_address_0".equals(tag)) {
                    return new FragmentEditShippingAddressBinding(component, view);
                }
                break;
            case R.layout.fragment_filters:
                if ("layout/fragment_filters_0".equals(tag)) {
                    return new FragmentFiltersBinding(component, view);
                }
                break;
            case R.layout.fragment_global_registration:
                if ("layout/fragment_global_registration_0".equals(tag)) {
                    return new FragmentGlobalRegistrationBinding(component, view);
                }
                break;
            case R.layout.fragment_groupselect:
                if ("layout/fragment_groupselect_0".equals(tag)) {
                    return new FragmentGroupselectBinding(component, view);
                }
                break;
            case R.layout.fragment_item_review:
                if ("layout/fragment_item_review_0".equals(tag)) {
                    return new FragmentItemReviewBinding(component, view);
                }
                break;
            case R.layout.fragment_item_review_hybrid:
                if ("layout/fragment_item_review_hybrid_0".equals(tag)) {
                    return new FragmentItemReviewHybridBinding(component, view);
                }
                break;
            case R.layout.fragment_item_review_premium:
                if ("layout/fragment_item_review_premium_0".equals(tag)) {
                    return new FragmentItemReviewPremiumBinding(component, view);
                }
                break;
            case R.layout.fragment_placebid_v2:
                if ("layout/fragment_placebid_v2_0".equals(tag)) {
                    return new FragmentPlacebidV2Binding(component, view);
                }
                break;
            case R.layout.fragment_post_comment:
                if ("layout/fragment_post_comment_0".equals(tag)) {
                    return new FragmentPostCommentBinding(component, view);
                }
                break;
            case R.layout.fragment_register:
                if ("layout/fragment_register_0".equals(tag)) {
                    return new FragmentRegisterBindingImpl(component, view);
                }
                if ("layout-land/fragment_register_0".equals(tag)) {
                    return new FragmentRegisterBindingLandImpl(component, view);
                }
                break;
            case R.layout.fragment_register_to_bid_second_step:
                if ("layout/fragment_register_to_bid_second_step_0".equals(tag)) {
                    return new FragmentRegisterToBidSecondStepBinding(component, view);
                }
                break;
            case R.layout.fragment_registration_first_step:
                if ("layout/fragment_registration_first_step_0".equals(tag)) {
                    return new FragmentRegistrationFirstStepBinding(component, view);
                }
                break;
            case R.layout.fragment_registration_second_step:
                if ("layout/fragment_registration_second_step_0".equals(tag)) {
                    return new FragmentRegistrationSecondStepBinding(component, view);
                }
                break;
            case R.layout.fragment_registration_success:
                if ("layout/fragment_registration_success_0".equals(tag)) {
                    return new FragmentRegistrationSuccessBinding(component, view);
                }
                break;
            case R.layout.fragment_registration_success_normal:
                if ("layout/fragment_registration_success_normal_0".equals(tag)) {
                    return new FragmentRegistrationSuccessNormalBinding(component, view);
                }
                break;
            case R.layout.fragment_registration_third_step:
                if ("layout/fragment_registration_third_step_0".equals(tag)) {
                    return new FragmentRegistrationThirdStepBinding(component, view);
                }
                break;
            case R.layout.fragment_reset_password:
                if ("layout/fragment_reset_password_0".equals(tag)) {
                    return new FragmentResetPasswordBinding(component, view);
                }
                break;
            case R.layout.fragment_sellprocess_details:
                if ("layout/fragment_sellprocess_details_0".equals(tag)) {
                    return new FragmentSellprocessDetailsBinding(component, view);
                }
                break;
            case R.layout.fragment_sellprocess_images:
                if ("layout/fragment_sellprocess_images_0".equals(tag)) {
                    return new FragmentSellprocessImagesBinding(component, view);
                }
                break;
            case R.layout.fragment_sellprocess_images_generic:
                if ("layout/fragment_sellprocess_images_generic_0".equals(tag)) {
                    return new FragmentSellprocessImagesGenericBinding(component, view);
                }
                break;
            case R.layout.fragment_sellprocess_intro:
                if ("layout/fragment_sellprocess_intro_0".equals(tag)) {
                    return new FragmentSellprocessIntroBinding(component, view);
                }
                break;
            case R.layout.fragment_sellprocess_noaccess:
                if ("layout/fragment_sellprocess_noaccess_0".equals(tag)) {
                    return new FragmentSellprocessNoaccessBinding(component, view);
                }
                break;
            case R.layout.fragment_sellprocess_results:
                if ("layout/fragment_sellprocess_results_0".equals(tag)) {
                    return new FragmentSellprocessResultsBinding(component, view);
                }
                break;
            case R.layout.fragment_signin:
                if ("layout/fragment_signin_0".equals(tag)) {
                    return new FragmentSigninBinding(component, view);
                }
                break;
            case R.layout.fragment_signin_v2:
                if ("layout/fragment_signin_v2_0".equals(tag)) {
                    return new FragmentSigninV2Binding(component, view);
                }
                break;
            case R.layout.fragment_user_account_info:
                if ("layout/fragment_user_account_info_0".equals(tag)) {
                    return new FragmentUserAccountInfoBinding(component, view);
                }
                break;
            case R.layout.layout_add_credit_card:
                if ("layout/layout_add_credit_card_0".equals(tag)) {
                    return new LayoutAddCreditCardBinding(component, view);
                }
                break;
            case R.layout.layout_bid_lot_list_item:
                if ("layout/layout_bid_lot_list_item_0".equals(tag)) {
                    return new LayoutBidLotListItemBinding(component, view);
                }
                break;
            case R.layout.layout_consignment_step_header_item:
                if ("layout/layout_consignment_step_header_item_0".equals(tag)) {
                    return new LayoutConsignmentStepHeaderItemBinding(component, view);
                }
                break;
            case R.layout.layout_consignment_steps_header:
                if ("layout/layout_consignment_steps_header_0".equals(tag)) {
                    return new LayoutConsignmentStepsHeaderBinding(component, view);
                }
                break;
            case R.layout.layout_credit_card_item:
                if ("layout/layout_credit_card_item_0".equals(tag)) {
                    return new LayoutCreditCardItemBinding(component, view);
                }
                break;
            case R.layout.layout_edit_shipping_address:
                if ("layout/layout_edit_shipping_address_0".equals(tag)) {
                    return new LayoutEditShippingAddressBinding(component, view);
                }
                break;
            case R.layout.layout_registration_step_header_item:
                if ("layout/layout_registration_step_header_item_0".equals(tag)) {
                    return new LayoutRegistrationStepHeaderItemBinding(component, view);
                }
                break;
            case R.layout.layout_registration_steps_header:
                if ("layout/layout_registration_steps_header_0".equals(tag)) {
                    return new LayoutRegistrationStepsHeaderBinding(component, view);
                }
                break;
            case R.layout.layout_reset_password:
                if ("layout/layout_reset_password_0".equals(tag)) {
                    return new LayoutResetPasswordBinding(component, view);
                }
                break;
            case R.layout.layout_user_account_info:
                if ("layout/layout_user_account_info_0".equals(tag)) {
                    return new LayoutUserAccountInfoBinding(component, view);
                }
                break;
            case R.layout.menu_drawer:
                if ("layout/menu_drawer_0".equals(tag)) {
                    return new MenuDrawerBinding(component, view);
                }
                break;
            case R.layout.menu_drawer_premium:
                if ("layout/menu_drawer_premium_0".equals(tag)) {
                    return new MenuDrawerPremiumBinding(component, view);
                }
                break;
            case R.layout.row_calendar_event:
                if ("layout/row_calendar_event_0".equals(tag)) {
                    return new RowCalendarEventBinding(component, view);
                }
                break;
            case R.layout.row_classicauction_item:
                if ("layout/row_classicauction_item_0".equals(tag)) {
                    return new RowClassicauctionItemBinding(component, view);
                }
                break;
            case R.layout.row_classicauction_item_premium:
                if ("layout/row_classicauction_item_premium_0".equals(tag)) {
                    return new RowClassicauctionItemPremiumBinding(component, view);
                }
                break;
            case R.layout.row_lot_item:
                if ("layout/row_lot_item_0".equals(tag)) {
                    return new RowLotItemBinding(component, view);
                }
                break;
            case R.layout.row_lot_item_premium:
                if ("layout/row_lot_item_premium_0".equals(tag)) {
                    return new RowLotItemPremiumBinding(component, view);
                }
                break;
            case R.layout.row_past_auction_item:
                if ("layout/row_past_auction_item_0".equals(tag)) {
                    return new RowPastAuctionItemBinding(component, view);
                }
                break;
            case R.layout.view_address_fields:
                if ("layout/view_address_fields_0".equals(tag)) {
                    return new ViewAddressFieldsBinding(component, view);
                }
                break;
            case R.layout.view_auction_live_now:
                if ("layout/view_auction_live_now_0".equals(tag)) {
                    return new ViewAuctionLiveNowBinding(component, view);
                }
                break;
            case R.layout.view_auctioninfo_footer:
                if ("layout/view_auctioninfo_footer_0".equals(tag)) {
                    return new ViewAuctioninfoFooterBinding(component, view);
                }
                break;
            case R.layout.view_bidder_registration_addcard:
                if ("layout/view_bidder_registration_addcard_0".equals(tag)) {
                    return new ViewBidderRegistrationAddcardBinding(component, view);
                }
                break;
            case R.layout.view_filter_viewmode:
                if ("layout/view_filter_viewmode_0".equals(tag)) {
                    return new ViewFilterViewmodeBinding(component, view);
                }
                break;
            case R.layout.view_identification_references:
                if ("layout/view_identification_references_0".equals(tag)) {
                    return new ViewIdentificationReferencesBinding(component, view);
                }
                break;
            case R.layout.view_item_artist:
                if ("layout/view_item_artist_0".equals(tag)) {
                    return new ViewItemArtistBinding(component, view);
                }
                break;
            case R.layout.view_item_artist_premium:
                if ("layout/view_item_artist_premium_0".equals(tag)) {
                    return new ViewItemArtistPremiumBinding(component, view);
                }
                break;
            case R.layout.view_item_creditcard:
                if ("layout/view_item_creditcard_0".equals(tag)) {
                    return new ViewItemCreditcardBinding(component, view);
                }
                break;
            case R.layout.view_item_placebid:
                if ("layout/view_item_placebid_0".equals(tag)) {
                    return new ViewItemPlacebidBinding(component, view);
                }
                break;
            case R.layout.view_item_placebid_premium:
                if ("layout/view_item_placebid_premium_0".equals(tag)) {
                    return new ViewItemPlacebidPremiumBinding(component, view);
                }
                break;
            case R.layout.view_live_now:
                if ("layout/view_live_now_0".equals(tag)) {
                    return new ViewLiveNowBinding(component, view);
                }
                break;
            case R.layout.view_overlay_jump_to_lot:
                if ("layout/view_overlay_jump_to_lot_0".equals(tag)) {
                    return new ViewOverlayJumpToLotBinding(component, view);
                }
                break;
            case R.layout.view_preferred_payment_method:
                if ("layout/view_preferred_payment_method_0".equals(tag)) {
                    return new ViewPreferredPaymentMethodBinding(component, view);
                }
                break;
            case R.layout.view_profile:
                if ("layout/view_profile_0".equals(tag)) {
                    return new ViewProfileBinding(component, view);
                }
                break;
            case R.layout.view_register:
                if ("layout/view_register_0".equals(tag)) {
                    return new ViewRegisterBinding(component, view);
                }
                break;
            case R.layout.view_sellprocess_contact:
                if ("layout/view_sellprocess_contact_0".equals(tag)) {
                    return new ViewSellprocessContactBinding(component, view);
                }
                break;
            case R.layout.view_sellprocess_description:
                if ("layout/view_sellprocess_description_0".equals(tag)) {
                    return new ViewSellprocessDescriptionBinding(component, view);
                }
                break;
            case R.layout.view_sellprocess_dimensions:
                if ("layout/view_sellprocess_dimensions_0".equals(tag)) {
                    return new ViewSellprocessDimensionsBinding(component, view);
                }
                break;
            case R.layout.view_signin:
                if ("layout/view_signin_0".equals(tag)) {
                    return new ViewSigninBinding(component, view);
                }
                break;
            case R.layout.view_signin_v2:
                if ("layout/view_signin_v2_0".equals(tag)) {
                    return new ViewSigninV2Binding(component, view);
                }
                break;
            case R.layout.view_time_left:
                if ("layout/view_time_left_0".equals(tag)) {
                    return new ViewTimeLeftBinding(component, view);
                }
                break;
            default:
                return null;
        }
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUT_IDS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BR_NAMES.get(localId);
    }
}
