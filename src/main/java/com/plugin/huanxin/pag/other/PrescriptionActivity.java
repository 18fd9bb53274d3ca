/*
 * Lists the prescriptions for the current doctor and one patient, and lets the doctor upload
 * another. initData posts the doctor's uid and token with the patient id from the intent. A
 * non-empty prescriptions array fills a PrescriptionAdapter and an empty one shows the empty view.
 * The title bar's right action starts UploadPrescriptionActivity for a result with the same
 * patient extras, and an OK result reruns initData so the list reloads.
 */
package com.plugin.huanxin.pag.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.BaseActivity;
import com.plugin.huanxin.pag.Constant;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.Net.OnVolleyDataHandleListener;
import com.plugin.huanxin.pag.Net.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
  
    private ListView mLvPrescription;
    private PrescriptionAdapter prescriptionAdapter;
    private LinearLayout emptyView;
    /**
     * Extra keys also used for the upload screen, which gets the patient's nickname and id under
     * these names.
     */
    public static final String TO_CHAT_USERNICK = "to_chat_usernick";
    public static final String TO_CHAT_USER_ID = "to_chat_user_id";
    /**
     * Request code for the upload screen; only this code together with RESULT_OK triggers a
     * reload.
     */
    public static final int TO_REFRESH = 1001;
      
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
  
        setContentView(R.layout.em_activity_prescription);
        initTitleBar();
        initView();
        // Must run after initView, because the response writes into the list and the empty view.
        initData();
          
    }  
      
    private void initView() {  
        mLvPrescription = (ListView) findViewById(R.id.prescription_list);
        mLvPrescription.setOnItemClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
    }  
  
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing id gives -1, which is still sent as uid "-1".
            int patientId = getIntent().getIntExtra(TO_CHAT_USER_ID, -1);
            Map<String, String> paramMap = new HashMap<String, String>();
            String uid = HXParamsManager.getInstance().getUid();
            String token = HXParamsManager.getInstance().getToken();
            // The logged-in user's uid goes out as doctor_id and the patient's id as uid.
            paramMap.put("doctor_id", uid);
            paramMap.put("token", token);
            paramMap.put("uid", String.valueOf(patientId));
            RequestManager.startRequest(Constant.URL_GET_PRESCRIPTION_LIST,
                    paramMap, false, prescriptionResponseListener());
        }
    }

    @SuppressWarnings("unchecked")
    private OnVolleyDataHandleListener prescriptionResponseListener() {
        return new OnVolleyDataHandleListener() {
            @Override
            public void onDataHandleSuccess(Map<String, Object> dataMap) {
                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) dataMap.get("prescriptions");
                // Each non-empty load builds a new adapter and hides the empty view. An empty load
                // shows the empty view and leaves any earlier adapter set.
                if (mapList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    prescriptionAdapter =
                            new PrescriptionAdapter(PrescriptionActivity.this, mapList);
                    mLvPrescription.setAdapter(prescriptionAdapter);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDataHandleFailed(String errorCode, String errorMsg) {

            }

            @Override
            public void onDataHandleExtra(String extraStr) {

            }
        };
    }

    private void initTitleBar() {
        EaseTitleBar easeTitleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        easeTitleBar.setRightLayoutText("上传药方");
        easeTitleBar.setRightTextColor(getResources().getColor(R.color.color_online));
        easeTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrescriptionActivity.this, UploadPrescriptionActivity.class);
                intent.putExtra(TO_CHAT_USERNICK, getIntent().getStringExtra(TO_CHAT_USERNICK));
                // Forwards the same -1 default when the id extra is absent.
                intent.putExtra(TO_CHAT_USER_ID, getIntent().getIntExtra(TO_CHAT_USER_ID, -1));
                startActivityForResult(intent, TO_REFRESH);
            }
        });
        easeTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
    }  

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == TO_REFRESH) {
            initData();
        }
    }
}
