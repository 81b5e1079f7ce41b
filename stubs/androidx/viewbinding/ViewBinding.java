// Stand-in for androidx.viewbinding.ViewBinding (not served here): the type every generated
// binding class implements, written from those classes' use of it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
