/*
 * The header's state line; it adds nothing to LoadingLayout beyond package-private construction.
 */
package net.youmi.android.a.a.refresh.view;

import android.content.Context;

class HeaderLayout extends LoadingLayout {

    HeaderLayout(Context context) {
        super(context);
    }
}
