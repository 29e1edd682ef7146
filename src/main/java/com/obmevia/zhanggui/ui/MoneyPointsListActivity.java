/*
 * Shows the signed-in user's withdrawal records as a list, and opens a detail screen when a row is
 * tapped. onCreate starts GetDataTask, whose empty background step hands control back to the UI
 * thread, where getDataAndRefreshList shows a progress dialog and posts a request built from the
 * account id. The success callback turns the JSON "data" array into one map per row for a
 * SimpleAdapter. The progress dialog field is shared state: show creates it lazily and hide
 * dismisses and clears it, so each result path calls hide.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyPointsListActivity extends ActivityBase {

    /**
     * Null whenever no dialog is showing, because hideCustomProgressDialog clears it and the next
     * show builds a new one.
     */
    private LProgrssDialog m_customProgrssDialog;
    private ListView listView1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.money_my_points_list);

        listView1 = (ListView) this.findViewById(R.id.listView1);

        new GetDataTask().execute();

        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void getDataAndRefreshList() {

        showCustomProgrssDialog();

        RequstClient mRequstClient = new RequstClient();

        // Falls back to a new AccountPreferences bound to this activity when getInstance returns
        // null, so getAid still has a source.
        AccountPreferences ap = AccountPreferences.getInstance();
        if (null == ap) {
            ap = new AccountPreferences(this);
        }
        // For an account id of 42 the path becomes "/user/credits/transfer?userId=42&_version=2"
        // after the base from getMoneyUrl(0); the parameters travel in the query string even
        // though the request is a post.
        String reqURL = mRequstClient.getMoneyUrl(0) + "/user/credits/transfer?userId="
                + ap.getAid() + "&_version=2";
        LoadDatahandler dataHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(int number, String data, String statusStr) {

                try {
                    JSONObject jsondata = new JSONObject(data);
                    if (jsondata.has("data")) {
                        JSONArray jdata = jsondata.getJSONArray("data");

                        // An empty array shows the no-records toast and returns early, so no
                        // adapter is set; the dialog is hidden here because the hide call below is
                        // skipped.
                        if (jdata.length() == 0) {
                            Toast.makeText(MoneyPointsListActivity.this, "您暂无提现明细!", Toast.LENGTH_SHORT).show();
                            hideCustomProgressDialog();
                            return;
                        }

                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < jdata.length(); i++) {
                            // A record missing any field read below with a getX call throws a
                            // JSONException, which drops the whole list into the catch block, not
                            // just this row.
                            JSONObject jo = (JSONObject) jdata.get(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("title", "提现");
                            item.put("alipay", jo.getString("alipay"));
                            item.put("credit", jo.getString("credit"));
                            // Only codes 0 to 4 get a label; any other value adds no "status" key,
                            // and SimpleAdapter then shows tv_4 as empty.
                            int status = jo.getInt("status");
                            switch (status) {
                            case 0:
                                item.put("status", "待审核");
                                break;
                            case 1:
                                item.put("status", "审核通过");
                                break;
                            case 2:
                                item.put("status", "审核不通过");
                                break;
                            case 3:
                                item.put("status", "打款完成");
                                break;
                            case 4:
                                item.put("status", "打款失败");
                                break;
                            }

                            // The amount is divided by 100 before display, so 1250 gives "12.5元"
                            // and 1200 gives "12.0元", because Double concatenation always keeps a
                            // decimal.
                            Double money = jo.getDouble("money");
                            money = money / 100;
                            item.put("money", money + "元");
                            item.put("applyDate", StringUtils.getDateFromLong1(jo.getLong("applyDate"), "yyyy-MM-dd HH:mm"));
                            item.put("opDate", StringUtils.getDateFromLong1(jo.getLong("opDate"), "yyyy-MM-dd HH:mm"));

                            list.add(item);

                        }

                        // Keys and view ids pair by position: title to tv_1, applyDate to tv_2,
                        // money to tv_3, status to tv_4, opDate to tv_5, alipay to tv_6, credit to
                        // tv_7, so both arrays must be reordered together.
                        SimpleAdapter adapter = new SimpleAdapter(MoneyPointsListActivity.this, list, R.layout.money_point_item,
                                new String[] { "title", "applyDate", "money", "status", "opDate", "alipay", "credit" }, new int[] { R.id.tv_1,
                                        R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7 });

                        listView1.setAdapter(adapter);
                        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                // Reads the texts shown in the tapped row's views rather than the
                                // list data, so the extras carry already formatted strings: arg1
                                // credit, arg2 money, arg3 alipay, arg4 status, arg5 applyDate,
                                // arg6 opDate.
                                TextView tv3 = (TextView) arg1.findViewById(R.id.tv_3);
                                TextView tv4 = (TextView) arg1.findViewById(R.id.tv_4);
                                TextView tv2 = (TextView) arg1.findViewById(R.id.tv_2);
                                TextView tv5 = (TextView) arg1.findViewById(R.id.tv_5);
                                TextView tv6 = (TextView) arg1.findViewById(R.id.tv_6);
                                TextView tv7 = (TextView) arg1.findViewById(R.id.tv_7);
                                Intent intent  = new Intent(MoneyPointsListActivity.this, MoneyPointsDetailActivity.class);
                                intent.putExtra("arg1", tv7.getText().toString());
                                intent.putExtra("arg2", tv3.getText().toString());
                                intent.putExtra("arg3", tv6.getText().toString());
                                intent.putExtra("arg4", tv4.getText().toString());
                                intent.putExtra("arg5", tv2.getText().toString());
                                intent.putExtra("arg6", tv5.getText().toString());
                                startActivity(intent);
                            }
                        });

                    } else {

                        Toast.makeText(MoneyPointsListActivity.this, "您暂无提现明细!", Toast.LENGTH_SHORT).show();

                    }
                    // Reached after a filled list or a missing "data" key, so the dialog closes on
                    // both paths.
                    hideCustomProgressDialog();
                } catch (Exception e) {
                    // Any parse or formatting error ends here, showing the exception message and
                    // leaving the list unchanged.
                    Toast.makeText(MoneyPointsListActivity.this, "信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    hideCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                // The dialog is hidden first so the screen is not left blocked, then the base
                // handler deals with the error.
                hideCustomProgressDialog();
                super.onFailure(error, message);
            }

        };
        mRequstClient.post(reqURL, new LoadMoneyResponsehandler(dataHandler));

    }

    /**
     * Its background step does nothing, so the task only delays the load until onPostExecute runs
     * on the UI thread, where the dialog and the request are started.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 这里更新数据
            getDataAndRefreshList();
            super.onPostExecute(result);
        }
    }

    /**
     * Reuses an existing dialog; the second null check covers the factory returning null. The
     * dialog is made non-cancelable so the back key cannot dismiss it while loading.
     */
    final void showCustomProgrssDialog() {
        if (null == m_customProgrssDialog) {
            m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
        }

        if (null != m_customProgrssDialog) {
            m_customProgrssDialog.show();
            m_customProgrssDialog.setCancelable(false);
        }
    }

    /**
     * Clearing the field makes a repeated hide call do nothing and makes the next show create a
     * fresh dialog.
     */
    final void hideCustomProgressDialog() {
        if (null != m_customProgrssDialog) {
            m_customProgrssDialog.dismiss();
            m_customProgrssDialog = null;
        }
    }

}
