/*
 * Lets the user pick up to ten photos from the device's media store and returns their file paths
 * to the calling activity. onCreate binds an empty adapter, then initData loads and sorts the
 * photos on the HttpTaskManager worker and groups them by calendar day. Back on mHandler, the
 * groups go into the adapter and initOKView wires the confirm button. That button takes the
 * adapter's selection and checks its size, then a worker collects the paths into picPathList
 * before setResult and finish. Dialog updates from worker threads are posted through mHandler.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.ui.adapter.AddPhotoListAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.HttpTaskManager;
import com.obmevia.zhanggui.ui.view.LoadingDialog;
import com.obmevia.zhanggui.util.ImageUtils;
import com.obmevia.zhanggui.util.PhotoInfo;
import com.obmevia.zhanggui.util.StringUtils;
import com.obmevia.zhanggui.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddPhotoListActivity extends ActivityBase {

	private ListView photoListView;
	private AddPhotoListAdapter photoListAdapter;

	private HttpTaskManager httpManager = HttpTaskManager.getInstance();

	private LoadingDialog loadingDialog = null;
	/**
	 * Gallery position from the launching intent's "galleryposition" extra, 0 when absent.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_list);
		this.photoListView = (ListView) this.findViewById(R.id.photoListView);
		ArrayList<ArrayList<PhotoInfo>> tmpPhotoListDataSource = new ArrayList<ArrayList<PhotoInfo>>();
		// picPathList must exist before the OK button can be pressed, because the click handler
		// clears it before filling it.
		this.picPathList = new ArrayList<String>();
		this.photoListAdapter = new AddPhotoListAdapter(this, tmpPhotoListDataSource);
		this.photoListView.setAdapter(this.photoListAdapter);
		this.loadingDialog = new LoadingDialog(this);
		this.position = this.getIntent().getIntExtra("galleryposition", 0);
		this.findViewById(R.id.addPhotolistBackImageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddPhotoListActivity.this.finish();
			}
		});
		this.initData();
	}

	private void initData() {
		if (null != this.loadingDialog) {
			this.loadingDialog.setTitile("正在获取照片...");
			this.loadingDialog.show();
		}

		this.httpManager.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PhotoInfo> localImageList = ImageUtils.queryMediaContentProvider(getApplicationContext());
				Log.i("msg", "localImagelist.size  = " + localImageList.size());
				// Newest first, so photos from the same day sit next to each other and the
				// grouping loop only has to compare each photo with the next one.
				Collections.sort(localImageList, descComparator);
				final ArrayList<ArrayList<PhotoInfo>> tmpPhotoListDataSource = new ArrayList<ArrayList<PhotoInfo>>();

				ArrayList<PhotoInfo> tmpPhotoList = null;
				try {

					for (int i = 0, len = localImageList.size(); i < len; i++) {

						if (null == tmpPhotoList) {
							tmpPhotoList = new ArrayList<PhotoInfo>();
						}
						// getTime is treated as seconds; multiplying by 1000L gives milliseconds
						// in long arithmetic before formatting to a day string.
						String old = StringUtils.convertSecondsToYYMMDDString(localImageList.get(i).getTime() * 1000L);
						// Inserting at index 0 reverses the newest-first order, so each day group
						// ends up oldest first.
						tmpPhotoList.add(0, localImageList.get(i));
						// On the last photo get(i + 1) throws IndexOutOfBoundsException, and that
						// closes the final group; an empty list never enters the loop and leaves
						// the data source empty. Example with days [a:D2, b:D1, c:D1]: i=0 gives
						// [a] and closes it, i=1 opens [b], i=2 makes [c, b] and the throw adds
						// it, giving [[a], [c, b]].
						String now = StringUtils.convertSecondsToYYMMDDString(localImageList.get(i + 1).getTime() * 1000L);

						if (!old.equals(now)) {
							tmpPhotoListDataSource.add(tmpPhotoList);
							tmpPhotoList = null;
						}
					}

				} catch (IndexOutOfBoundsException e) {
					// reached the last photo: the current day group is complete
					tmpPhotoListDataSource.add(tmpPhotoList);
				} catch (Exception e) {
				} finally {
					// The data source is swapped and notified together on the main thread, so the
					// list never sees new rows before notifyDataSetChanged.
					AddPhotoListActivity.this.mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != AddPhotoListActivity.this.loadingDialog) {
								AddPhotoListActivity.this.loadingDialog.dismiss();
							}

							AddPhotoListActivity.this.photoListAdapter.setDataSource(tmpPhotoListDataSource);
							AddPhotoListActivity.this.photoListAdapter.notifyDataSetChanged();
							AddPhotoListActivity.this.initOKView();

						}
					});

				}

			}
		});

	}

	/**
	 * Called only from the posted load result, so the confirm button has no listener until the
	 * photo groups are in the adapter.
	 */
	private void initOKView() {

		this.findViewById(R.id.addPhotolistOKImageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<PhotoInfo> infoList = AddPhotoListActivity.this.photoListAdapter
						.getSelectedPhotoList();
				// Oldest first, so the returned paths follow capture time.
				Collections.sort(infoList, ascComparator);
				final int count = infoList.size();

				if (0 == count) {
					ToastUtil.show(AddPhotoListActivity.this, "未选择照片:)");
					return;
				} else if (count > 10) {
					ToastUtil.show(AddPhotoListActivity.this, "选的照片有点多哦，少选一点吧:)");
					return;
				}

				AddPhotoListActivity.this.loadingDialog.setTitile("正在处理照片 " + 0 + "/" + count);
				AddPhotoListActivity.this.loadingDialog.show();
				// Seconds since the epoch at the moment of confirmation.
				AddPhotoListActivity.this.lastAddTime = System.currentTimeMillis() / 1000;
				// Cleared on the UI thread before the worker refills it, so a second confirmation
				// does not append to earlier paths.
				AddPhotoListActivity.this.picPathList.clear();
				AddPhotoListActivity.this.httpManager.submit(new Runnable() {
					@Override
					public void run() {

						try {
							for (int i = 0; i < count; i++) {
								PhotoInfo resultInfo = infoList.get(i);
								final String pathString = resultInfo.getPath();
								Log.d("StringUtils", "pathString .... =" + pathString);
								AddPhotoListActivity.this.picPathList.add(pathString);
								// Shows the zero-based index, so the last update reads
								// count-1/count, e.g. 2/3 for three photos.
								final String msg = "正在处理照片 " + i + "/" + count;
								AddPhotoListActivity.this.mHandler.post(new Runnable() {
									@Override
									public void run() {
										AddPhotoListActivity.this.loadingDialog.setTitile(msg);
									}
								});
							}

							// Used only as result data through setResult; the named activity class
							// is not started here.
							Intent intent = new Intent(AddPhotoListActivity.this, MoneyMissionDetailActivity.class);
							intent.putStringArrayListExtra("picPathList", AddPhotoListActivity.this.picPathList);
							AddPhotoListActivity.this.setResult(Activity.RESULT_OK, intent);
							AddPhotoListActivity.this.finish();

						} catch (Exception e) {
							AddPhotoListActivity.this.mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(AddPhotoListActivity.this, "添加失败，请重试");
								}
							});
						} finally {
							// Posted from finally so the dialog closes both after success and
							// after the failure toast.
							AddPhotoListActivity.this.mHandler.post(new Runnable() {
								@Override
								public void run() {
									AddPhotoListActivity.this.loadingDialog.dismiss();
								}
							});

						}
					}

				});
			}
		});

	}

	private long lastAddTime;
	private CommonPreferenceDAO preferenceDAO;
	ArrayList<String> picPathList;

	/**
	 * Puts larger getTime values, the newer photos, first; initData sorts the loaded list with it.
	 */
	private Comparator<PhotoInfo> descComparator = new Comparator<PhotoInfo>() {

		@Override
		public int compare(PhotoInfo lhs, PhotoInfo rhs) {
			return (lhs.getTime() > rhs.getTime()) ? -1 : ((lhs.getTime() == rhs.getTime()) ? 0 : 1);
		}

	};

	/**
	 * Opposite order to descComparator, applied to the selection returned on confirm.
	 */
	private Comparator<PhotoInfo> ascComparator = new Comparator<PhotoInfo>() {

		@Override
		public int compare(PhotoInfo lhs, PhotoInfo rhs) {
			return (lhs.getTime() < rhs.getTime()) ? -1 : ((lhs.getTime() == rhs.getTime()) ? 0 : 1);
		}

	};

}
