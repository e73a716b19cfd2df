// Stand-in for androidx's view-binding interface (artifact viewbinding, not served here), which
// the data-binding runtime's ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
