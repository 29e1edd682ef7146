/*
 * Shows message templates grouped by template class, loaded from a server, and lets the user add,
 * rename and delete classes, add templates, and pick a template to send. RefreshActivity fetches
 * everything once and fills mClass and mTemplate. initListT then rebuilds one expandable list per
 * class from those two structures. The create, rename and delete actions for classes and templates
 * each build a request entity with ZmHttpRequest and post it to the getMsg_tpls() base URL plus a
 * path. On success each one patches mClass or mTemplate in place and calls initListT again, so the
 * screen always reflects the local model rather than a fresh fetch.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.ActionBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.TemplateGroupAdapter;
import com.obmevia.zhanggui.ui.adapter.TemplateTAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.CustomExpandableListView;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.Screen;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mClass fixes the order of the on-screen sections, and mTemplate supplies each section's rows
 * keyed by class id, so both must be updated together for initListT to find a list for every
 * class.
 */
@SuppressLint("InflateParams") 
@SuppressWarnings("deprecation")
public class TemplateActivity extends ActivityBase {
	
	/**
	 * Created lazily by showCustomProgrssDialog and set back to null by hideCustomProgressDialog,
	 * so every show after a hide builds a new dialog.
	 */
	private LProgrssDialog m_customProgrssDialog;
	ImageView iv_back,imageView1;
	private TextView titleTextView;
	private Screen mScreen;
	/**
	 * pop (new class) is built once in initTopView and popList once after loading. popRenameClass,
	 * popAddT and popModifyT are rebuilt each time their dialog is opened.
	 */
	private PopupWindow pop,popModifyT,popAddT,popRenameClass,popList;
	/**
	 * Shared action menu for group headers; its three text views get fresh listeners on every
	 * header click, so the menu always acts on the header clicked last.
	 */
	private PopupWindow popUserItem;
	private TextView tv_1,tv_2,tv_3;
	/**
	 * add_TClass lives in pop; et_addTInClass and et_renameT are reassigned whenever popAddT or
	 * popRenameClass is rebuilt.
	 */
	private EditText add_TClass,et_addTInClass,et_renameT; 
	/**
	 * Class beans carry the class name, the reserved flag and the template class id, in server
	 * order.
	 */
	private ArrayList<ActionBean> mClass = new ArrayList<ActionBean>();//模板类型
	/**
	 * Key is a class id as a string; the value is that class's template beans. An extra "his" key
	 * holds history entries. Template beans keep their template_id in the template_class_id field,
	 * which modifyT and delT match on.
	 */
	private HashMap<String, ArrayList<ActionBean>> mTemplate = new HashMap<String, ArrayList<ActionBean>>();//模板
	List<Map<String, String>> sms_group1 = new ArrayList<Map<String, String>>();//模板
	List<List<Map<String, String>>> sms_child1 = new ArrayList<List<Map<String, String>>>();
	/**
	 * Rows for the class picker, each with "names" and "id"; appended to by initListTClassPop and
	 * not cleared there.
	 */
	List<Map<String, String>> list_t = new ArrayList<Map<String, String>>();//模板类型列表
	/**
	 * Radio image of the row last picked in the class picker, so the previous pick can be reset to
	 * radio0.
	 */
	protected ImageView currentGroupImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// titleTextView must be found before initPagerView sets its text. initTopView creates
		// mScreen, which later popup sizing reads, and popItemInit creates popUserItem and
		// tv_1..tv_3 that header clicks rely on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_activity_view);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		initPagerView();
		RefreshActivity();
		initTopView();
		popItemInit();
		// Records a page-view event for this screen.
		MobclickAgent.onEvent(this, "view_template_list_page");
	}


	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent needs onResume and onPause paired to time the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * titleList gives page titles and viewList the page views to the adapter below, by position.
	 */
	private List<String> titleList;
	private List<View> viewList = null;
	
	/**
	 * Sets the title text and builds a PagerAdapter whose pages and titles come from viewList and
	 * titleList.
	 */
	public void initPagerView(){
		titleTextView.setText(this.getString(R.string.template_title));
		
		// getItemPosition returns POSITION_NONE so every page is re-instantiated on
		// notifyDataSetChanged. Views removed in destroyItem are kept in a pool.
		new PagerAdapter(){
			//保存显示view实例的Array
			private SparseArray<View> mPageViews = new SparseArray<View>();
			//用来缓存pager中被destroy掉的view（该view被存在Array中）
			private List<View> mPageViewPool = new ArrayList<View>();
			//按位置返回页面view
			protected View getView(View root, int id) {
				// The result comes only from viewList by position; the root argument does not
				// change it.
				return viewList.get(id);
			}
			@Override
			public int getItemPosition(Object object) {
				//返回POSITION_NONE，刷新时重新调用instantiateItem
				return POSITION_NONE;
			}
			//方法决定pager view是否显示的是该对象（一般都是这么写）
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A view is taken from the pool first. The page actually added comes from viewList
				// and is recorded under its position so destroyItem can find it again.
				View pageView = pullViewFromPool();
				View currentTab = getView(pageView, position);
				mPageViews.put(position, currentTab);
				container.addView(currentTab);
				return currentTab;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is found by position in mPageViews rather than from the object
				// argument, then pooled before being removed from the container.
				View view = mPageViews.get(position);
				pushViewToPool(view);
				container.removeView(view);
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}
			
			// Returns the first pooled view and removes it from the pool, or null when the pool is
			// empty.
			private View pullViewFromPool() {
				View view = null;
				Iterator<View> i = mPageViewPool.iterator();
				if (i.hasNext()) {
					view = (View) i.next();
				}
				if (view != null) {
					mPageViewPool.remove(view);
				}
				return view;
			}
			
			private void pushViewToPool(View view) {
				// The contains check keeps a view from entering the pool twice when the same
				// position is destroyed again.
				if (!mPageViewPool.contains(view)) {
					mPageViewPool.add(view);
				}
			}
		};
	}
	
	public void showListTClassPop(){
	}
	
	@SuppressWarnings("deprecation")
	private void popItemInit(){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.pop_template_t_item, null);

		// The last argument makes the popup focusable, so it takes key events such as back.
		popUserItem = new PopupWindow(viewPop, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow only dismisses on outside touches when it has a background, so an empty
		// BitmapDrawable is set.
		popUserItem.setBackgroundDrawable(new BitmapDrawable(this.getResources(),(Bitmap) null));
		popUserItem.setOutsideTouchable(true);
		popUserItem.setFocusable(true);
		
		// tv_1 renames, tv_2 deletes and tv_3 adds a template; their listeners are attached in
		// initELV's group click handler.
		tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);
		tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
	}
		
	/**
	 * Id of the class chosen in the picker; it is reset to "" when the picker closes, so OK
	 * without a pick sends nothing.
	 */
	public String currentGroupId = "";
	/**
	 * Builds the class-picker popup after data has loaded, listing every class in mClass with a
	 * radio image per row.
	 */
	private void initListTClassPop(){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.template_list_pop, null);
		
		// The popup is 300 px narrower and 600 px shorter than the screen; for a 1080 x 1920
		// screen it is 780 x 1320.
		int width = mScreen.getWidth()-300;
		int height = mScreen.getHeight()-600;
		popList = new PopupWindow(viewPop,width,height, true);
		
		popList.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				currentGroupId = "";
			}
		});
		
		ListView lv_group = (ListView) viewPop.findViewById(R.id.lv_group);
		// One row per class, in mClass order; the id goes into a hidden view so the click handler
		// can read it back.
		for(int i=0;i<mClass.size();i++){//模板类型列表数据
			ActionBean classBean = mClass.get(i);
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("names", classBean.getClassName());
			maps.put("id", classBean.getTemplate_class_id());
			list_t.add(maps);
		}
		TemplateGroupAdapter adapter = new TemplateGroupAdapter(TemplateActivity.this, list_t, 
				R.layout.template_group_item, new String[]{"names","id"}, new int[]{R.id.tv_user_group_name,R.id.tv_user_group_id});
		lv_group.setAdapter(adapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int arg2, long arg3) {
				// The id is read from the row's tv_user_group_id view rather than derived from the
				// position.
				TextView tv_user_group_id = (TextView) view.findViewById(R.id.tv_user_group_id);
				currentGroupId = tv_user_group_id.getText().toString();
				
				// Only one radio shows as selected: the previous row's image goes back to radio0
				// before the new one becomes radio1.
				if(currentGroupImageView!=null){
					currentGroupImageView.setImageResource(R.drawable.radio0);
				}
				ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
				iv1.setImageResource(R.drawable.radio1);
				currentGroupImageView = iv1;
			}
		});
		
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popList.dismiss();
			}
		});
		
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts only when a class was picked; the text saved as the new template is
				// currentHisSms.
				if(currentGroupId!=null&&!currentGroupId.isEmpty()){
					addT(currentGroupId,currentHisSms);
				}
				popList.dismiss();
			}
		});
		
		// Focusable with a transparent background so outside touches and back both close the
		// picker.
		popList.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		popList.setBackgroundDrawable(dw);
	}
	
	/**
	 * Text handed to addT when a class is confirmed in the picker.
	 */
	public String currentHisSms = "";
	/**
	 * Cleared the first time page 1 is selected in PageChangeListener.
	 */
	public boolean isFirstNM = true;
	private void initListHis(){
	}
	
	@SuppressWarnings("deprecation")
	private void initListT(){
		LinearLayout scrollview = (LinearLayout) findViewById(R.id.scrollView1);
		// Old lists are removed first so a rebuild replaces the sections instead of stacking them.
		scrollview.removeAllViewsInLayout();
		for(int i=0;i<mClass.size();i++){
			List<Map<String, String>> sms_group = new ArrayList<Map<String, String>>();//模板
			List<List<Map<String, String>>> sms_child = new ArrayList<List<Map<String, String>>>();	
			ActionBean classBean = mClass.get(i);
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("names", classBean.getClassName());
			maps.put("id", classBean.getTemplate_class_id());
			// The reserved flag is carried into each header's hidden tv_reserved view, where the
			// group click decides whether rename and delete are offered.
			maps.put("res", classBean.getReserved());
			sms_group.add(maps);
			
			String id = classBean.getTemplate_class_id();
			// Every class in mClass needs an entry in mTemplate; RefreshActivity and the
			// class-create callback both put one, possibly empty.
			ArrayList<ActionBean> mBeanList = mTemplate.get(id);	 
			List<Map<String, String>> child = new ArrayList<Map<String, String>>();
			for(int j=0;j<mBeanList.size();j++){
				ActionBean ab = mBeanList.get(j);
				Map<String, String> m = new HashMap<String, String>();
				m.put("item", ab.getContent());
				// Under "id" a child row holds the template's own id, because template beans store
				// template_id in this field.
				m.put("id", ab.getTemplate_class_id());
				m.put("res", ab.getReserved());
				child.add(m);
			}
			sms_child.add(child);
			
			CustomExpandableListView elv = initELV(sms_group,sms_child);
			// Each list has exactly one group, so expanding group 0 shows all templates of that
			// class.
			elv.expandGroup(0);
			elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View view,
						int groupPosition, int childPosition, long id) {
					// The template text is read back from the row's items view; returning false
					// leaves default child click handling in place.
					TextView  content = (TextView) view.findViewById(R.id.items);
					gotoSMSByContent(content.getText().toString());
					return false;
				}
			});
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,ListView.LayoutParams.WRAP_CONTENT);
			scrollview.addView(elv,params);
		}
		TextView tv_space = new TextView(this);
		// A 600 px empty TextView at the bottom leaves space after the last section.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,600);
		scrollview.addView(tv_space,params);
	}
	
	/**
	 * Wraps one class's group and child data in a TemplateTAdapter and a CustomExpandableListView.
	 * The group click handler opens the shared popUserItem menu and always consumes the click.
	 */
	private CustomExpandableListView initELV(List<Map<String, String>> list,List<List<Map<String, String>>> list1){
		List<Map<String, String>> sms_group = list;
		List<List<Map<String, String>>> sms_child = list1;
		// Keys map to views in order: "names", "id", "res" to txt1, tv_id, tv_reserved for the
		// header, and "item", "id", "res" to items, tv_id, tv_reserved for each template row.
		TemplateTAdapter expand = new TemplateTAdapter(this, sms_group, R.layout.template_t_group, 
						new String[]{"names","id","res"}, new int[]{R.id.txt1,R.id.tv_id,R.id.tv_reserved}, 
						sms_child, R.layout.template_t_child, new String[]{"item","id","res"}, new int[]{R.id.items,R.id.tv_id,R.id.tv_reserved});
		CustomExpandableListView elv_sms = new CustomExpandableListView(this,null);
		elv_sms.setAdapter(expand);
		// No group indicator and zero-height dividers; the shadow_center drawable is the list
		// background.
		elv_sms.setGroupIndicator(null);
		elv_sms.setDividerHeight(0);
		elv_sms.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shadow_center));
		
		elv_sms.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View arg1,
					int arg2, long arg3) {
			    TextView tv_reserved = (TextView) arg1.findViewById(R.id.tv_reserved);
			    // A header without a tv_reserved view swallows the click and shows no menu.
			    if(tv_reserved==null){
			    	return true;
			    }else{
			    	// Reserved "1" hides rename and delete and leaves only "add template"; any
			    	// other value, such as "0", shows all three.
			    	if(tv_reserved.getText().toString().equals("1")){
			    		tv_1.setVisibility(View.GONE);
			    		tv_2.setVisibility(View.GONE);
			    	}else{
			    		tv_1.setVisibility(View.VISIBLE);
			    		tv_2.setVisibility(View.VISIBLE);
			    		// Listeners are rebound on each header click and capture arg1, so they
			    		// read the id and name of the header just clicked.
			    		tv_1.setOnClickListener(new View.OnClickListener() {//重命名
							@Override
							public void onClick(View v) {
					        	popUserItem.dismiss();
					        	TextView tv_id = (TextView) arg1.findViewById(R.id.tv_id);
					        	TextView txt1 = (TextView) arg1.findViewById(R.id.txt1);
					        	// RenameTemplateClass builds popRenameClass, so it must run before
					        	// showAtLocation below.
					        	RenameTemplateClass(tv_id.getText().toString(),txt1.getText().toString());
							 	LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
						        popRenameClass.showAtLocation(layout_main, Gravity.FILL, 0, 0);
						        // kbShow waits one second before toggling the keyboard, giving the
						        // popup time to appear.
						        kbShow(et_renameT);
							}
						});
			    		tv_2.setOnClickListener(new View.OnClickListener() {//删除
							@Override
							public void onClick(View v) {
								popUserItem.dismiss();
					        	TextView tv_id = (TextView) arg1.findViewById(R.id.tv_id);
					        	DelTemplateClass(tv_id.getText().toString());
							}
						});
			    	}
		        	// Bound for every header, reserved or not, so templates can be added to any
		        	// class.
		        	tv_3.setOnClickListener(new View.OnClickListener() {//新增模板
						@Override
						public void onClick(View v) {
							popUserItem.dismiss();
							TextView tv_id = (TextView) arg1.findViewById(R.id.tv_id);
							AddTemplateInClass(tv_id.getText().toString());
							LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
					        // The popup sits at y = status bar height; since its height is the
					        // screen minus the status bar, it covers the rest of the screen.
					        popAddT.showAtLocation(layout_main, Gravity.NO_GRAVITY , 0,getStatusBarHeight());
							kbShow(et_addTInClass);
						}
					});
		        	
		        	// The menu opens next to the header's tv_new view, shifted 30 px left and 80
		        	// px up.
		        	popUserItem.showAsDropDown(arg1.findViewById(R.id.tv_new),-30,-80);
			    }
				// Returning true consumes the click, so tapping a header never collapses or
				// expands its list.
				return true;
			}
		});
		
		return elv_sms;
	}
	
	/**
	 * Saves the chosen text as the current SMS in AccountPreferences. It then either starts
	 * SMSActivity or finishes, depending on how many activities run in the top task.
	 */
	public void gotoSMSByContent(String content){
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		// Falls back to a new AccountPreferences when no instance exists yet; the same pattern
		// repeats before every request.
		if(accountPreferences==null)
			accountPreferences = new AccountPreferences(this);
		accountPreferences.setCurrent_sms(content);
		Intent i = new Intent(this, SMSActivity.class);//主页面为空时才进行新建
        // If no activity resolves the intent, cmpName is null, the task check is skipped and
        // startActivity is called.
        ComponentName cmpName = i.resolveActivity(getPackageManager());
        
        boolean bIsExist=false;
        if(cmpName!=null)
        {
                ActivityManager am=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks(1) returns at most the single most recent task.
                List<ActivityManager.RunningTaskInfo> taskInfoList=am.getRunningTasks(1);
                for(ActivityManager.RunningTaskInfo taskInfo:taskInfoList){
                        // With numRunning 3 or more this activity finishes; with 2 a new
                        // SMSActivity is started with style "action".
                        if(taskInfo.numRunning>=3)
                        {
                                bIsExist=true;
                                break;
                        }
                }
        }
        if(bIsExist==false){
        	i.putExtra("style", "action");
        	startActivity(i);
        }else{
    		finish();
        }
	}
	
	private void initTopView() {
		// mScreen is created here and later read for popup sizes in initListTClassPop,
		// AddTemplateInClass and EditTemplate.
		mScreen = new Screen(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TemplateActivity.this.finish();
			}
		});
		
	    // pop must exist before imageView1's click listener can show or dismiss it.
	    initAddTClassPop();
		
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the new-class popup; on showing, the keyboard is requested for
				// add_TClass.
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
			        pop.showAtLocation(layout_main, Gravity.FILL, 0, 0);
			        UIUtils.callSoftInput(add_TClass);
				}
			}
		});
	}
	
	/**
	 * Toggles the soft keyboard one second later on a one-shot Timer thread. The timer cancels
	 * itself after firing so its thread ends. toggleSoftInput flips the state, so an already
	 * visible keyboard would be hidden.
	 */
	private void kbShow(final EditText et) {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				InputMethodManager m = (InputMethodManager) et.getContext().getSystemService(TemplateActivity.this.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);
	}
	
	private void initAddTClassPop(){
       LayoutInflater inflaterPop = LayoutInflater.from(TemplateActivity.this);
       View viewPop = inflaterPop.inflate(R.layout.add_t_class_pop, null);
       pop = new PopupWindow(viewPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
       add_TClass = (EditText) viewPop.findViewById(R.id.et_add_group);
       // The field is cleared on every focus change, gained or lost.
       add_TClass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			editText.setText("");
		}
	   });
       Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
       btnCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			add_TClass.setText("");
			pop.dismiss();
		}
       });
       Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
       btnOK.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = add_TClass.getText().toString();
			// Empty input shows a toast and leaves the popup open; otherwise the popup closes
			// before the request is sent.
			if(name==null || name.equals("") || name==""){
				Toast.makeText(TemplateActivity.this, "请输入模板类型", Toast.LENGTH_SHORT).show();
				return;
			}
			pop.dismiss();
			StringEntity entity;
			try {
				// If building the entity throws, the message is shown and no request is sent.
				entity = ZmHttpRequest.setTClassRequest(name);
			} catch (Exception e) {
				TemplateActivity.this.showToast("请求错误:"+e.getMessage());
				return;
			}
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(TemplateActivity.this);
			AccountPreferences accountPreferences = AccountPreferences.getInstance();
			if(accountPreferences==null)
				accountPreferences = new AccountPreferences(TemplateActivity.this);
			String mUri = accountPreferences.getMsg_tpls()+"/class/create";
			LoadDatahandler o = new LoadDatahandler() {
				@Override
				public void onSuccess(int statusCode, String content, String errorCode) {
					TemplateActivity.this.showToast("新建模板类型成功!");
					try {
						// Expects data.template_class with class, reserved and template_class_id.
						JSONObject jsonData = new JSONObject(content);
						JSONObject jsonMain = (JSONObject) jsonData.get("data");
						JSONObject template_class = (JSONObject) jsonMain.get("template_class");
						ActionBean bean = new ActionBean();
						bean.setClassName(template_class.getString("class"));
						bean.setReserved(template_class.get("reserved").toString());
						bean.setTemplate_class_id(template_class.get("template_class_id").toString());
						// The class is appended last and gets an empty template list under its id,
						// so initListT finds a list for it.
						mClass.add(bean);
						ArrayList<ActionBean> listBean = new ArrayList<ActionBean>();
						mTemplate.put(template_class.get("template_class_id").toString(), listBean);
						initListT();
					} catch (Exception e) {
						TemplateActivity.this.showToast("获取模板类型数据失败:"+e.getMessage());
					}
				}
				@Override
				public void onFailure(String nerworkContent, String description) {
					super.onFailure(nerworkContent, description);
					TemplateActivity.this.showToast("新建模板类型失败:"+description);
				}
			};
			mRequstClient.postjson(TemplateActivity.this, mUri, entity, new LoadCacheResponsehandler(o));
		}
       });
       pop.setOutsideTouchable(true);
       pop.setFocusable(true);
       ColorDrawable dw = new ColorDrawable(0);
       pop.setBackgroundDrawable(dw);
	}
	
	/**
	 * Builds a fresh popRenameClass prefilled with the current name and a cursor at the end; the
	 * caller shows it. On success only the matching bean's name is changed.
	 */
	public void RenameTemplateClass(final String id,String classname){//重命名模板分类
       LayoutInflater inflaterPop = LayoutInflater.from(TemplateActivity.this);
       View viewPop = inflaterPop.inflate(R.layout.rename_t_class_pop, null);
       popRenameClass = new PopupWindow(viewPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
       Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
       btnCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popRenameClass.dismiss();
		}
       });
       
       et_renameT = (EditText) viewPop.findViewById(R.id.et_add_group);
       et_renameT.setText(classname);
       et_renameT.setSelection(classname.length());
       et_renameT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			if(hasFocus){
				UIUtils.callSoftInput(editText);
			}
		}
	   });
       
       Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
       btnOK.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = et_renameT.getText().toString();
			if(name==null || name.equals("") || name==""){
				Toast.makeText(TemplateActivity.this, "请输入模板类型名", Toast.LENGTH_SHORT).show();
				return;
			}
			popRenameClass.dismiss();
			StringEntity entity;
			try {
				entity = ZmHttpRequest.renameTClassRequest(id,name);
			} catch (Exception e) {
				TemplateActivity.this.showToast("请求错误:"+e.getMessage());
				return;
			}
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(TemplateActivity.this);
			AccountPreferences accountPreferences = AccountPreferences.getInstance();
			if(accountPreferences==null)
				accountPreferences = new AccountPreferences(TemplateActivity.this);
			String mUri = accountPreferences.getMsg_tpls()+"/class/modify";
			LoadDatahandler o = new LoadDatahandler() {
				@Override
				public void onSuccess(int statusCode, String content, String errorCode) {
					TemplateActivity.this.showToast("修改模板类型成功!");
					try {
						JSONObject jsonData = new JSONObject(content);
						JSONObject jsonMain = (JSONObject) jsonData.get("data");
						JSONObject template_class = (JSONObject) jsonMain.get("template_class");
						// The bean is matched by the id in the response, and only the first match
						// is renamed.
						for(int i=0;i<mClass.size();i++){
							ActionBean bean = mClass.get(i);
							if(bean.getTemplate_class_id().equals(template_class.get("template_class_id").toString())){
								bean.setClassName(template_class.getString("class"));
								break;
							}
						}
						initListT();
					} catch (Exception e) {
						TemplateActivity.this.showToast("获取模板类型数据失败:"+e.getMessage());
					}
				}
				@Override
				public void onFailure(String nerworkContent, String description) {
					super.onFailure(nerworkContent, description);
					TemplateActivity.this.showToast("修改模板类型失败:"+description);
				}
			};
			mRequstClient.postjson(TemplateActivity.this, mUri, entity, new LoadCacheResponsehandler(o));
		}
       });
       popRenameClass.setOutsideTouchable(true);
       popRenameClass.setFocusable(true);
       ColorDrawable dw = new ColorDrawable(0);
       popRenameClass.setBackgroundDrawable(dw);
	}
	
	/**
	 * Shows a confirmation dialog; delTClass runs only on the positive button.
	 */
	public void DelTemplateClass(final String id){//删除模板分类
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除模板类型会将该类型下的所有模板一并删除,确认删除该模板类型吗？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delTClass(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
		
	/**
	 * Posts the class id to the delete path. On success the first matching bean is removed from
	 * mClass and the list rebuilt. The mTemplate entry for that id is left as it is. On failure
	 * the list is rebuilt too.
	 */
	protected void delTClass(final String id) {
		StringEntity entity;
		try {
			entity = ZmHttpRequest.delTClassRequest(id);
		} catch (Exception e) {
			this.showToast("请求错误:"+e.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(TemplateActivity.this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences==null)
			accountPreferences = new AccountPreferences(TemplateActivity.this);
		String mUri = accountPreferences.getMsg_tpls()+"/class/delete";
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String errorCode) {
				TemplateActivity.this.showToast("删除模板类型成功!");
				for(int i=0;i<mClass.size();i++){
					ActionBean bean = mClass.get(i);
					// The match uses the id passed in, not anything from the response.
					if(bean.getTemplate_class_id().equals(id)){
						mClass.remove(bean);
						break;
					}
				}
				initListT();
			}
			@Override
			public void onFailure(String nerworkContent, String description) {
				super.onFailure(nerworkContent, description);
				TemplateActivity.this.showToast("删除模板类型失败:"+description);
				initListT();
			}
		};
		mRequstClient.postjson(TemplateActivity.this, mUri, entity, new LoadCacheResponsehandler(o));
	}
	
	/**
	 * Builds popAddT with full screen width and the screen height minus the status bar; the caller
	 * shows it. Saving validates the text, sends it with addT and closes the popup without waiting
	 * for the response.
	 */
	public void AddTemplateInClass(final String id){//新增模板
       LayoutInflater inflaterPop = LayoutInflater.from(TemplateActivity.this);
       View viewPop = inflaterPop.inflate(R.layout.add_t_pop, null);
       popAddT = new PopupWindow(viewPop, mScreen.getWidth(), mScreen.getHeight()-getStatusBarHeight(), true);
       ImageView iv_back = (ImageView) viewPop.findViewById(R.id.iv_back);
       iv_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popAddT.dismiss();
		}
      });
       
      et_addTInClass = (EditText) viewPop.findViewById(R.id.et_add_group);
      et_addTInClass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			if(hasFocus){
				UIUtils.callSoftInput(editText);
			}
		}
	  });
       
      TextView tv_save = (TextView) viewPop.findViewById(R.id.tv_save);
      tv_save.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = et_addTInClass.getText().toString();
			if(name==null || name.equals("") || name==""){
				Toast.makeText(TemplateActivity.this, "请输入模板内容", Toast.LENGTH_SHORT).show();
				return;
			}
			addT(id,name);
			popAddT.dismiss();
		}
     });
      
     popAddT.setOutsideTouchable(true);
     popAddT.setFocusable(true);
     ColorDrawable dw = new ColorDrawable(0);
     popAddT.setBackgroundDrawable(dw);
	}
	
	/**
	 * Posts the class id and the template text to the template create path. On success it appends
	 * the parsed template to that class's list in mTemplate and rebuilds.
	 */
	protected void addT(final String id,final String name) {
		StringEntity entity;
		try {
			entity = ZmHttpRequest.addTRequest(id,name);
		} catch (Exception e) {
			this.showToast("请求错误:"+e.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(TemplateActivity.this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences==null)
			accountPreferences = new AccountPreferences(TemplateActivity.this);
		String mUri = accountPreferences.getMsg_tpls()+"/template/create";
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String errorCode) {
				TemplateActivity.this.showToast("新建模板成功!");
				try {
					JSONObject jsonData = new JSONObject(content);
					JSONObject jsonMain = (JSONObject) jsonData.get("data");
					JSONObject template = (JSONObject) jsonMain.get("template");
					ActionBean bean = new ActionBean();
					bean.setContent(template.getString("content"));
					bean.setReserved(template.get("reserved").toString());
					// template_id goes into the template_class_id field; modifyT and delT find
					// templates by this value.
					bean.setTemplate_class_id(template.get("template_id").toString());
					// Looked up by the class id given to addT, so the class must already have an
					// entry in mTemplate.
					ArrayList<ActionBean> listBean = mTemplate.get(id);
					listBean.add(bean);
					initListT();
				} catch (Exception e) {
					TemplateActivity.this.showToast("获取模板数据失败:"+e.getMessage());
				}
			}
			@Override
			public void onFailure(String nerworkContent, String description) {
				super.onFailure(nerworkContent, description);
				TemplateActivity.this.showToast("新建模板失败:"+description);
			}
		};
		mRequstClient.postjson(TemplateActivity.this, mUri, entity, new LoadCacheResponsehandler(o));
	}
	
	/**
	 * Unlike AddTemplateInClass, this builds popModifyT and also shows it below the status bar,
	 * then toggles the keyboard after a second.
	 */
	public void EditTemplate(final String id,String content){//修改模板
	    LayoutInflater inflaterPop = LayoutInflater.from(TemplateActivity.this);
	    View viewPop = inflaterPop.inflate(R.layout.modify_t_pop, null);
	    popModifyT = new PopupWindow(viewPop, mScreen.getWidth(), mScreen.getHeight()-getStatusBarHeight(), true);
	    ImageView iv_back = (ImageView) viewPop.findViewById(R.id.iv_back);
	    iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popModifyT.dismiss();
			}
	     });
	    
	    final EditText add_group = (EditText) viewPop.findViewById(R.id.et_add_group);
	    add_group.setText(content);
	    add_group.setSelection(content.length());
	    add_group.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				if(hasFocus){
					UIUtils.callSoftInput(editText);
				}
			}
	     });
	       
	   TextView tv_save = (TextView) viewPop.findViewById(R.id.tv_save);
	   tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = add_group.getText().toString();
				if(name==null || name.equals("") || name==""){
					Toast.makeText(TemplateActivity.this, "请输入模板名", Toast.LENGTH_SHORT).show();
					return;
				}
				// The request is queued and the popup closes at once; errors appear only as a
				// toast.
				modifyT(id,name);
				popModifyT.dismiss();
			}
	    });
	      
	      popModifyT.setOutsideTouchable(true);
	      ColorDrawable dw = new ColorDrawable(0);
	      popModifyT.setBackgroundDrawable(dw);
	      LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
	      popModifyT.showAtLocation(layout_main, Gravity.NO_GRAVITY , 0,getStatusBarHeight());
	      kbShow(add_group);
	}
	
	/**
	 * Posts the template id and new text. On success it updates local beans with the text it sent,
	 * not with anything from the response.
	 */
	protected void modifyT(final String id,final String name) {
		StringEntity entity;
		try {
			entity = ZmHttpRequest.modifyTRequest(id,name);
		} catch (Exception e) {
			this.showToast("请求错误:"+e.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(TemplateActivity.this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences==null)
			accountPreferences = new AccountPreferences(TemplateActivity.this);
		String mUri = accountPreferences.getMsg_tpls()+"/template/modify";
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String errorCode) {
				TemplateActivity.this.showToast("修改模板成功!");
				// Every list is scanned, "his" included; history beans never get a template id in
				// RefreshActivity, so the null check skips them. Each list stops at its first
				// match.
				Iterator<String> iterator = mTemplate.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					ArrayList<ActionBean> listbean = mTemplate.get(key);
					for(int j=0;j<listbean.size();j++){
						ActionBean bean = listbean.get(j);
						if(bean.getTemplate_class_id()!=null && bean.getTemplate_class_id().equals(id)){
							bean.setContent(name);
							break;
						}
					}
				}
				initListT();
			}
			@Override
			public void onFailure(String nerworkContent, String description) {
				super.onFailure(nerworkContent, description);
				TemplateActivity.this.showToast("修改模板失败:"+description);
			}
		};
		mRequstClient.postjson(TemplateActivity.this, mUri, entity, new LoadCacheResponsehandler(o));
	}
	
	/**
	 * Shows a confirmation dialog; delT runs only on the positive button.
	 */
	public void DelTemplate(final String id){//删除模板
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除该模板吗？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delT(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
		
	/**
	 * Posts the template id to the delete path; on success the first matching bean in each list is
	 * removed.
	 */
	protected void delT(final String id) {
		StringEntity entity;
		try {
			entity = ZmHttpRequest.delTRequest(id);
		} catch (Exception e) {
			this.showToast("请求错误:"+e.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(TemplateActivity.this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences==null)
			accountPreferences = new AccountPreferences(TemplateActivity.this);
		String mUri = accountPreferences.getMsg_tpls()+"/template/delete";
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String errorCode) {
				TemplateActivity.this.showToast("删除模板成功!");
				Iterator<String> iterator = mTemplate.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					ArrayList<ActionBean> listbean = mTemplate.get(key);
					for(int j=0;j<listbean.size();j++){
						ActionBean bean = listbean.get(j);
						if(bean.getTemplate_class_id()!=null && bean.getTemplate_class_id().equals(id)){
							// Breaking right after remove keeps the index loop from continuing
							// over shifted elements.
							listbean.remove(bean);
							break;
						}
					}
				}
				initListT();
			}
			@Override
			public void onFailure(String nerworkContent, String description) {
				super.onFailure(nerworkContent, description);
				TemplateActivity.this.showToast("删除模板失败:"+description);
			}
		};
		mRequstClient.postjson(TemplateActivity.this, mUri, entity, new LoadCacheResponsehandler(o));
	}
	
	/**
	 * Shows a non-cancelable progress dialog and GETs the getReports() URI. The response supplies
	 * data.msg_history for the "his" list and data.msg_tpl_classes for mClass plus one template
	 * list per class. The dialog is hidden on success, on a parse error and on a network failure.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	protected void RefreshActivity() {
		showCustomProgrssDialog("");
		RequstClient mRequstClient = new RequstClient();
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences==null)
			accountPreferences = new AccountPreferences(this);
		String uri = accountPreferences.getReports();
		
		mRequstClient.setNormalAuth(TemplateActivity.this);
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String errorCode) {
				// Both maps are cleared first, so a refresh replaces the model instead of adding
				// to it.
				mTemplate.clear();
				mClass.clear();
				ArrayList<ActionBean> listBean = new ArrayList<ActionBean>();
				try {
					JSONObject jsonData = new JSONObject(content);
					JSONObject jsonMain = (JSONObject) jsonData.get("data");
					JSONArray jsonHistoryList = jsonMain.getJSONArray("msg_history");
					JSONArray jsonList = jsonMain.getJSONArray("msg_tpl_classes");
					for (int i = 0; i < jsonHistoryList.length(); i++) {
						ActionBean bean = new ActionBean();
						JSONObject action = (JSONObject) jsonHistoryList.get(i);
						bean.setContent(action.get("content").toString());
						// For history entries the time is kept in the className field and the text
						// in content.
						bean.setClassName(action.get("time").toString());
						listBean.add(bean);
					}
					mTemplate.put("his", listBean);
					listBean = new ArrayList<ActionBean>();
					for (int i = 0; i < jsonList.length(); i++) {
						ActionBean bean = new ActionBean();
						JSONObject action = (JSONObject) jsonList.get(i);
						bean.setClassName(action.get("class").toString());
						bean.setReserved(action.get("reserved").toString());
						bean.setTemplate_class_id(action.get("template_class_id").toString());
						// icon_url is optional; the other keys must be present or parsing throws
						// and the catch shows a toast.
						if(action.has("icon_url")){
							bean.setIcon(action.get("icon_url").toString());
						}
						mClass.add(bean);
						JSONArray jsonTList = action.getJSONArray("templates");
						listBean = new ArrayList<ActionBean>();
						for(int j = 0;j < jsonTList.length();j++){
							ActionBean mBean = new ActionBean();
							JSONObject mAction = (JSONObject) jsonTList.get(j);
							mBean.setReserved(mAction.get("reserved").toString());
							mBean.setTemplate_class_id(mAction.get("template_id").toString());
							mBean.setContent(mAction.get("content").toString());
							listBean.add(mBean);
						}
						// Each class's templates are stored under its template_class_id, the same
						// key initListT and addT look up.
						mTemplate.put(action.get("template_class_id").toString(), listBean);
					}
				    // The lists are built only after both maps are filled; the picker is built
				    // after mClass is complete.
				    initListT();
				    initListTClassPop();
					hideCustomProgressDialog();
				} catch (Exception e) {
					hideCustomProgressDialog();
					TemplateActivity.this.showToast("获取模板数据失败:"+e.getMessage());
				}
			}
			@Override
			public void onFailure(String nerworkContent, String description) {
				super.onFailure(nerworkContent, description);
				hideCustomProgressDialog();
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(o));
	}
	
	/**
	 * Creates the dialog when none exists and shows it as non-cancelable, so back cannot close it
	 * while loading.
	 */
	final void showCustomProgrssDialog(String prompt) {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		}
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}
	
	/**
	 * The reference is dropped after dismissing, so the next show creates a new dialog.
	 */
	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
	/**
	 * On page 1 the add-class button imageView1 is hidden and isFirstNM is cleared; on page 0 the
	 * button shows again; other pages leave it unchanged.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			if(arg0 == 1){
				if(isFirstNM){
					isFirstNM = false;
				}
				imageView1.setVisibility(View.GONE);
			}else if(arg0 == 0){
				imageView1.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Reads the platform's status_bar_height dimension in pixels. getIdentifier returns 0 when it
	 * is missing, and then the result stays 0. For example, with a 75 px bar, a 1920 px screen
	 * gives popups 1845 px tall.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    result = this.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
