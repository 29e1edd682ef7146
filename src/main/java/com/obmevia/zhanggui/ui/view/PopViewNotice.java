/*
 * Shows a full-screen confirmation popup with a title, a subtitle, and cancel and ok buttons whose
 * texts callers set. Each button reports to the OnOkClickListener and then hides the popup, while
 * a tap on the root view only informs the OnParentClickListener and leaves the popup open. It
 * extends PopupWindow directly, does its own window setup in initPopView, and keeps the context it
 * was given rather than the application context.
 */
package com.obmevia.zhanggui.ui.view;

import android.annotation.SuppressLint;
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

public class PopViewNotice extends PopupWindow implements View.OnClickListener{

    private Context context;

    @Bind(R.id.btn_cancel)
    TextView btn_cancel;
    @Bind(R.id.btn_ok)
    TextView btn_ok;
    @Bind(R.id.tv_back)
    TextView tv_title;
    @Bind(R.id.tv_sub_title)
    TextView tv_sub_title;


    private OnOkClickListener onOkClickListener;
    private OnParentClickListener onParentClickListener;
    /**
     * Kept as a field because initViews attaches the root click handler to it after binding.
     */
    private View conentView;


    @SuppressLint("InflateParams")
    public PopViewNotice(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pop_common_notice, null);
        setContentView(conentView);
        ButterKnife.bind(this, conentView);
        initPopView();
        initViews();
    }

    /**
     * MATCH_PARENT in both directions makes the window cover its parent's window. Focusable lets
     * it take input, and the background color comes from ColorUtils.getpopWindowBg.
     */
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
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        // The root handler does not hide the popup; with no OnParentClickListener set, a tap on
        // the root outside the buttons does nothing.
        conentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onParentClickListener != null){
                    onParentClickListener.onParentClick();
                }
            }
        });
    }


    /**
     * Toggles: calling it while the popup is visible dismisses it.
     */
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


    public void setTitle(String title) {
        this.tv_title.setText(title);
    }

    public void setSubTitle(String subTitle) {
        this.tv_sub_title.setText(subTitle);
    }

    public void setBtnCancel(String str) {
        this.btn_cancel.setText(str);
    }

    /**
     * GONE takes the button out of the layout rather than just hiding it, so the other views can
     * use its space.
     */
    public void setBtnCancelVisible(boolean isVisible) {
        btn_cancel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setBtnOk(String str) {
        this.btn_ok.setText(str);
    }


    @Override
    public void onClick(View v) {
        // Both buttons notify the listener first and hide afterward; with a null listener they
        // only hide.
        switch (v.getId()) {
            case R.id.btn_cancel://取消
                if(onOkClickListener != null){
                    onOkClickListener.onCancelClick();
                }
                hide();

                break;
            case R.id.btn_ok://确定
                if(onOkClickListener != null){
                    onOkClickListener.onOkClick();
                }
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * One listener serves both buttons, so an implementer must provide both callbacks.
     */
    public interface OnOkClickListener {
        void onCancelClick();
        void onOkClick();
    }
    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }


    public interface OnParentClickListener {
        void onParentClick();
    }
    public void setOnParentClickListener(OnParentClickListener onParentClickListener) {
        this.onParentClickListener = onParentClickListener;
    }
}
