/*
 * Loads unit types on a background task and shows them in the grid. The task asks the server for
 * the list, parses the JSON reply into mUnitTypeList and posts a message to the handler, which
 * builds or refreshes the adapter on the activity's thread. A spinning progress icon runs from
 * initView until the first successful load hides it. initView must run before initData, because
 * the handler uses the views it looks up.
 */
package com.alnedex.vfain.utils.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.alnedex.abstractcode.Lite;
import com.alnedex.abstractcode.im.chatclient.LiteChat;
import com.alnedex.abstractcode.net.OnResultByteLisenter;
import com.alnedex.model.GlobalVariable.GlobalField;
import com.alnedex.model.im.entity.DataKeyValue;
import com.alnedex.model.im.entity.JsonMessage;
import com.alnedex.model.work.entity.UnitType;
import com.alnedex.vfain.BaseActivity;
import com.alnedex.vfain.R;
import com.alnedex.vfain.utils.TitleBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that loads the unit types from the server and shows them as an icon grid; tapping an item
 * returns its type code to the caller under UNIT_CODE.
 */
public class UnitChoose extends BaseActivity implements AdapterView.OnItemClickListener{

    private GridView unitTypeList;
    /**
     * The network callback appends to this list, and the adapter renders the same list object, so
     * notifyDataSetChanged shows new items without rebuilding anything; onItemClick also indexes
     * into it by grid position.
     */
    private List<UnitType> mUnitTypeList = new ArrayList<>();
    private UnitChooseAdapter adapter;

    public static final String UNIT_CODE = "unitTypeCode";

    private static final int UNIT_TYPE_DATA = 1;
    private static final int GET_UNIT_TYPE_DATA_FAILED = 2;

    private ImageView mProgress;
    private ObjectAnimator animator;

    /**
     * Created when the activity is constructed, so it is bound to that thread's looper; the
     * network callback only posts message codes here and never touches views itself.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UNIT_TYPE_DATA:
                    // Only the view is hidden; the rotation animator keeps its state until
                    // onDestroy cancels it.
                    mProgress.setVisibility(View.GONE);
                    // The first success creates the adapter over mUnitTypeList; later successes
                    // only notify, because the adapter already holds that same list.
                    if (adapter == null) {
                        adapter = new UnitChooseAdapter(getApplicationContext(), R.layout.item_unit_choose, mUnitTypeList);
                        unitTypeList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    break;

                case GET_UNIT_TYPE_DATA_FAILED:
                    // Failure only shows a short toast; the list and the progress icon are left as
                    // they are.
                    Toast.makeText(getApplicationContext(),R.string.get_unit_type_failed,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmerSiveStatusBar(R.color.app_color);
        setContentView(R.layout.activity_unit_choose);
        // This order matters: initData's success path needs unitTypeList and mProgress, which
        // initView assigns.
        initView();
        initData();
    }

    private void initView(){
        new TitleBuilder(this)
                .setLeftIco(R.drawable.back_image)
                .setTitleText("单位类型选择")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        unitTypeList = (GridView) findViewById(R.id.unit_type_list);
        mProgress = (ImageView) findViewById(R.id.unit_refresh);
        // Linear 0 to 360 degree rotation, repeated forever, one full turn every 500 ms.
        animator = ObjectAnimator.ofFloat(mProgress, "rotation", 0f, 360f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(500);
        animator.start();
        unitTypeList.setOnItemClickListener(this);
    }

    private void initData(){

        Runnable getUnitType = new Runnable() {
            @Override
            public void run() {
                // The current user's id from the chat client config is what packRequestParams
                // packs into the request.
                String uuid = LiteChat.chatClient.getConfig(DataKeyValue.KEY_USER_ID);
                RequestParams params = Lite.httpNetRequest.packRequestParams(uuid);
                String url = GlobalField.APP_SERVER_URL + "securityapp/realtimemonitoring/getOrgType.do?";
                Lite.httpNetRequest.sendPacket(url, params, new OnResultByteLisenter<ResponseInfo<Object>>() {
                    @Override
                    public void onResultBytes(ResponseInfo<Object> info) {
                        if (info != null) {
                            // A null response or null result posts no message, so neither the grid
                            // nor a toast appears.
                            String result = info.result == null ? null : info.result.toString();
                            if (result != null) {
                                JsonMessage msg = JSON.parseObject(result, JsonMessage.class);
                                // The success flag is compared as the string "true"; any other
                                // value posts the failure message.
                                if (msg.getSuccess().equals("true")) {
                                    List<UnitType> ret = JSON.parseArray(msg.getRows().toString(), UnitType.class);
                                    // If the rows parse to null, no message is posted at all.
                                    if (ret != null) {
                                        for (UnitType t : ret) {
                                            t.setUnitTypeName(t.getUnitTypeName());
                                        }
                                        // Items are appended rather than replacing the list, so a
                                        // second successful load would add to the first.
                                        mUnitTypeList.addAll(ret);
                                        handler.sendEmptyMessage(UNIT_TYPE_DATA);
                                    }
                                } else {
                                    handler.sendEmptyMessage(GET_UNIT_TYPE_DATA_FAILED);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResultError(ResponseInfo<Object> responseInfo, Exception e) {
                        // Transport errors end in the same failure toast as a reply whose success
                        // flag is not "true".
                        handler.sendEmptyMessage(GET_UNIT_TYPE_DATA_FAILED);
                    }
                });
            }
        };

        Lite.tasks.postRunnable(getUnitType);
    }

    @Override
    protected void onDestroy() {
        // Stops the endlessly repeating rotation before the activity is torn down.
        animator.cancel();
        super.onDestroy();
    }

    /**
     * Returns the tapped unit type's code to the caller and closes the chooser.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The grid position maps directly to mUnitTypeList, because the adapter renders that list
        // in order.
        setResult(RESULT_OK, new Intent().putExtra(UNIT_CODE, mUnitTypeList.get(position).getUnitTypeCode()));
        finish();
    }
}
