/*
 * Lets a user rate a doctor and leave text, then posts both to the comment endpoint. A radio group
 * maps four choices to ratings 3 down to 0, kept in commentRating, and the first button is checked
 * at start. Submit requires non-empty text and a non-zero doctor_id extra. It sends doctor id,
 * content, uid, token and rating, and the activity closes only on a success response.
 */
package com.plugin.huanxin.pag.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.BaseActivity;
import com.plugin.huanxin.pag.Constant;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.Net.OnVolleyDataHandleListener;
import com.plugin.huanxin.pag.Net.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Starts at 0, the same value the unsatisfactory choice sends.
     */
    private int commentRating = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_comment);
        initTitleBar();
        TextView tvCommentSubmit = (TextView) findViewById(R.id.tv_comment_submit);
        final EditText tvCommentContent = (EditText) findViewById(R.id.id_feedback_content);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_rg_comment);
        // The listener is set before the first button is checked, so that initial check already
        // goes through onCheckedChanged and sets commentRating.
        radioGroup.setOnCheckedChangeListener(this);
        ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
        tvCommentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = tvCommentContent.getText().toString();
                // Only an empty string is rejected; text of spaces alone is sent.
                if (!TextUtils.isEmpty(content)) {
                    commentSubmit(content);
                }else{
                    Toast.makeText(CommentActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void commentSubmit(String content) {
        // 0 is both the default and the blocking value: with no doctor_id extra the click sends
        // nothing and shows no message.
        int doctorId = getIntent().getIntExtra("doctor_id", 0);
        if (doctorId != 0) {
            String uid = HXParamsManager.getInstance().getUid();
            String token = HXParamsManager.getInstance().getToken();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("doctor_id", String.valueOf(doctorId));
            paramMap.put("content", content);
            paramMap.put("uid", uid);
            paramMap.put("token", token);
            paramMap.put("rating", String.valueOf(commentRating));
            // The rating is sent as text; choosing satisfied, for example, sends "2".
            RequestManager.startRequest(Constant.URL_COMMENT_DOCTOR, paramMap, false, commentDoctorResponseListener());
        }
    }

    private OnVolleyDataHandleListener commentDoctorResponseListener() {
        return new OnVolleyDataHandleListener() {
            @Override
            public void onDataHandleSuccess(Map<String, Object> dataMap) {
                Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            // On failure the activity stays open with the typed text still in place, so the user
            // can submit again.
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
        easeTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Scans for the child whose id equals checkedId. Ids outside the four cases leave
        // commentRating unchanged.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) { // 找到那个被选中
                switch (checkedId) {
                    case R.id.id_comment_very_satisfied:
                        commentRating = 3;
                        break;
                    case R.id.id_comment_satisfied:
                        commentRating = 2;
                        break;
                    case R.id.id_comment_general:
                        commentRating = 1;
                        break;
                    case R.id.id_comment_unsatisfactory:
                        commentRating = 0;
                        break;
                }
                ((RadioButton)group.getChildAt(i)).setChecked(true);

            }
        }
    }
}
