/*
 * Shows a full-screen popup with five filter choices, each offered both as a row and as a radio
 * button, and reports the choice as an index from 0 to 4. The constructor inflates the layout,
 * binds the views and connects every row and button to onClick, which calls the registered
 * OnItemClickListener and then hides the popup. setFilter uses the same 0 to 4 numbering to mark
 * which radio button is checked, so a caller can show the current filter before calling show.
 */
package com.obmevia.zhanggui.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class PopViewEventFilter extends PopViewBase implements View.OnClickListener{

    private Context context;
    /**
     * Optional; when it is null, a choice still hides the popup but nobody is told which index was
     * picked.
     */
    private OnItemClickListener onItemClickListener;

    @Bind(R.id.rl_all)
    RelativeLayout rl_all;
    @Bind(R.id.rl_inshop)
    RelativeLayout rl_inshop;
    @Bind(R.id.rl_returned_member)
    RelativeLayout rl_returned_member;
    @Bind(R.id.rl_loss)
    RelativeLayout rl_loss;
    @Bind(R.id.rl_vip)
    RelativeLayout rl_vip;

    @Bind(R.id.rb_all)
    RadioButton rb_all;
    @Bind(R.id.rb_inshop)
    RadioButton rb_inshop;
    @Bind(R.id.rb_returned_member)
    RadioButton rb_returned_member;
    @Bind(R.id.rb_loss)
    RadioButton rb_loss;
    @Bind(R.id.rb_vip)
    RadioButton rb_vip;


    @SuppressLint("InflateParams")
    public PopViewEventFilter(Context context) {
        super();
        // Only the application context is kept, while the inflater comes from the context that was
        // passed in.
        this.context = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; a tap on the root view that no child consumes hides the
        // popup.
        View conentView = inflater.inflate(R.layout.pop_shop_filter, null);
        conentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setContentView(conentView);
        // Binding must come after inflation and before initViews, which dereferences the bound
        // fields and would throw NullPointerException if they were still null.
        ButterKnife.bind(this,conentView);
        initPopView();
        initViews();
    }

    private void initViews() {
        rl_all.setOnClickListener(this);
        rl_inshop.setOnClickListener(this);
        rl_returned_member.setOnClickListener(this);
        rl_loss.setOnClickListener(this);
        rl_vip.setOnClickListener(this);


        rb_all.setOnClickListener(this);
        rb_inshop.setOnClickListener(this);
        rb_returned_member.setOnClickListener(this);
        rb_loss.setOnClickListener(this);
        rb_vip.setOnClickListener(this);
    }


    /**
     * Acts as a toggle: a second call while the popup is visible dismisses it instead of showing
     * it again. Gravity.FILL with zero offsets places the popup across the parent's window.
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


    @Override
    public void onClick(View v) {
        // Rows and radio buttons share cases, so tapping either member of a pair gives the same
        // result. For example, a tap on rl_loss or rb_loss calls onOkClick(3) and then hides. The
        // listener runs before hide, so isShowing is still true while it runs.
        switch (v.getId()) {
            case R.id.rl_all:
            case R.id.rb_all:
                if(onItemClickListener != null){
                    onItemClickListener.onOkClick(0);
                }
                hide();
                break;
            case R.id.rl_inshop:
            case R.id.rb_inshop:
                if(onItemClickListener != null){
                    onItemClickListener.onOkClick(1);
                }
                hide();
                break;
            case R.id.rl_returned_member:
            case R.id.rb_returned_member:
                if(onItemClickListener != null){
                    onItemClickListener.onOkClick(2);
                }
                hide();
                break;
            case R.id.rl_loss:
            case R.id.rb_loss:
                if(onItemClickListener != null){
                    onItemClickListener.onOkClick(3);
                }
                hide();
                break;
            case R.id.rl_vip:
            case R.id.rb_vip:
                if(onItemClickListener != null){
                    onItemClickListener.onOkClick(4);
                }
                hide();
                break;
            default:
                break;
        }
    }


    /**
     * Receives the index of the chosen filter, 0 for the all row through 4 for the vip row, in the
     * same order as the cases in onClick.
     */
    public interface OnItemClickListener {
        void onOkClick(int temp);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * For a type from 0 to 4, checks exactly one radio button and unchecks the other four; any
     * other value changes nothing and leaves the previous marks in place.
     */
    public void setFilter(int type){
        switch (type){
            case 0:
                setCheck(true,false,false,false,false);
                break;
            case 1:
                setCheck(false,true,false,false,false);
                break;
            case 2:
                setCheck(false,false,true,false,false);
                break;
            case 3:
                setCheck(false,false,false,true,false);
                break;
            case 4:
                setCheck(false,false,false,false,true);
                break;
            default:
                break;
        }
    }


    /**
     * Arguments follow the same order as the indexes: all, inshop, returned member, loss, vip.
     */
    private void setCheck(boolean allshop,boolean inshop,boolean returned,boolean loss,boolean vip){
        rb_all.setChecked(allshop);
        rb_inshop.setChecked(inshop);
        rb_returned_member.setChecked(returned);
        rb_loss.setChecked(loss);
        rb_vip.setChecked(vip);
    }

}
