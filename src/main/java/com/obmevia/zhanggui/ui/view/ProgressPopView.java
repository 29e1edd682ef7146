/*
 * Shows a full-screen popup with a single line of text that callers set through setContent. The
 * constructor inflates the layout, binds tv_content, and applies the same window setup as
 * PopViewNotice: full size, focusable, and a background color from ColorUtils. show toggles
 * visibility, and hide dismisses only when the popup is visible.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;

public class ProgressPopView extends PopupWindow {

    @Bind(R.id.tv_content)
    TextView tv_content;

    public ProgressPopView(Context context) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.progress_view, null);
        setContentView(conentView);
        ButterKnife.bind(this, conentView);
        initPopView();
        initViews();
    }

    private void initPopView() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(ColorUtils.getpopWindowBg());
        this.setBackgroundDrawable(dw);

    }

    private void initViews() {

    }


    public void show(View parent) {
        if (!isShowing()) {

            showAtLocation(parent, Gravity.FILL, 0, 0);
        }else {
            dismiss();
        }
    }


    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Relies on the binding done in the constructor; it can be called before or after show, and a
     * null string leaves the text empty.
     */
    public void setContent(String content) {
        tv_content.setText(content);
    }
}
