package android.databinding;

/**
 * The app's binding component. Every binding adapter the layouts use
 * (com.fentazo.auctions.automation.bindings.ViewBindingAdapters) is static, so it needs no getter.
 */
public interface DataBindingComponent {
}
