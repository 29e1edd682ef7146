/*
 * A centred text line whose wording follows the pull-to-refresh State.
 */
package net.youmi.android.a.a.refresh.view;

import android.content.Context;
import android.widget.TextView;

/** The header's state line, shown above the content while pulling. */
public class LoadingLayout extends TextView {

    public LoadingLayout(Context context) {
        super(context);
        // 16 dp of padding on every side, converted to pixels by truncation; at density 3 that is
        // 48 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(android.view.Gravity.CENTER);
        setState(State.RESET);
    }

    void setState(State state) {
        switch (state) {
            case RELEASE_TO_REFRESH:
                setText("松开刷新");
                break;
            case REFRESHING:
                setText("正在刷新…");
                break;
            // RESET and PULL_TO_REFRESH both land here and show the pull prompt.
            default:
                setText("下拉刷新");
                break;
        }
    }
}
