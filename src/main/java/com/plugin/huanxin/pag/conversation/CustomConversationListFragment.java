/*
 * Shows the current user's consultation list. A patient sees doctors and a doctor sees users,
 * fetched from a server endpoint chosen by role and chat type. onActivityCreated checks the stored
 * parameters and sets the title. login() then makes sure a chat session exists and loads local
 * conversations before getConversationListData sends the request. The response listener turns each
 * row map into a CustomEMConversation, pairs it with the chat SDK's local conversation for that
 * username, and installs a new ConversationAdapter. Tapping a row marks its messages read and
 * opens ChatActivity, and refresh() queues one reload through the handler.
 */
package com.plugin.huanxin.pag.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.Constant;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.HuanXinHelper;
import com.plugin.huanxin.pag.Net.CommonUtil;
import com.plugin.huanxin.pag.Net.OnVolleyDataHandleListener;
import com.plugin.huanxin.pag.Net.RequestManager;
import com.plugin.huanxin.pag.chat.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomConversationListFragment extends Fragment {

    private ListView listView;
    private ConversationAdapter conversationAdapter;
    private EaseTitleBar mTitleBar;
    private LinearLayout mLlLoading;
    private ImageView mIvLoading;
    /**
     * The handler's only reload message; refresh() sends it and the switch below acts on it.
     */
    private static final int MSG_REFRESH = 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * refresh messages and the posted login-error runnable run on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                {
                    // Reloads from the server and pushes the rows into the current adapter, when
                    // an earlier load made one. The response listener still installs a fresh
                    // adapter after this callback returns.
                    getConversationListData(new GetConversationListCallback() {
                        @Override
                        public void onDataHandleSuccess(final List<CustomEMConversation> customEMConversations) {
                            if (conversationAdapter != null) {
                                conversationAdapter.refreshData(customEMConversations);
                            }
                        }
                    });
                }
                break;
                default:
                    break;
                }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_custom_conversation_list, container, false);
        listView = (ListView) view.findViewById(R.id.conversation_list);
        mTitleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        mLlLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
        mIvLoading = (ImageView) view.findViewById(R.id.iv_loading);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values come from the shared HXParamsManager singleton, where -1 means unset. The
        // fragment throws here rather than start without an endpoint to request.
        final int roleType = HXParamsManager.getInstance().getRoleType();
        final int chatType = HXParamsManager.getInstance().getChatType();
        if (roleType == -1 || chatType == -1) {
            throw new NullPointerException("参数异常");
        }
        // The title comes first, then login, which shows the spinner and ends by issuing the list
        // request.
        initTitlebar(chatType);
        login();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // conversationAdapter is assigned by the first successful response, and the list
                // has no rows to tap before that.
                final CustomEMConversation customEMConversation = conversationAdapter.getItem(position);

                final String easemobUsername = customEMConversation.getEasemobUsername();
                String nickName = customEMConversation.getDoctorName();
                int creatAtTime = customEMConversation.getCreateAt();
                // Unread state is cleared before notifyDataSetChanged so the redrawn row already
                // reflects it.
                customEMConversation.getmEmConversation().markAllMessagesAsRead();
                conversationAdapter.notifyDataSetChanged();
                // start chat acitivity
                if(easemobUsername.equals(EMClient.getInstance().getCurrentUser())) {
                    // Reached when the row's chat username equals the session user; no chat is
                    // opened in that case.
                    Toast.makeText(getActivity(), "cannot chat with yourself", Toast.LENGTH_LONG).show();
                }else{
                    // ChatActivity gets the peer's chat id, display name, the row's create_at
                    // value and its doctor id as extras. The avatar URL is handed over through
                    // HuanXinHelper instead of the intent.
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra(EaseConstant.EXTRA_USER_ID, easemobUsername);
                    intent.putExtra("user_name", nickName);
                    intent.putExtra("consult_buy_time", creatAtTime);
                    intent.putExtra("doctor_id", customEMConversation.getDoctorId());
                    HuanXinHelper.getInstance().setChatingAvatarUrl(customEMConversation.getAvatarUrl());
                    startActivity(intent);
                }
            }
        });
    }

    private void initTitlebar(int chatType) {
        // Any chat type other than CHAT_TYPE_IM gets the second title, just as
        // getConversationListData treats every non-IM type as video.
        if (chatType == HXParamsManager.CHAT_TYPE_IM) {
            mTitleBar.setTitle("图文咨询");
        } else {
            mTitleBar.setTitle("视频咨询");
        }

        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * An existing connected session of the stored user is reused. Otherwise it logs in with the
     * stored name and password; a failed login stops the spinner and says so. In both paths local
     * conversations are loaded before the list request, so getConversation can attach existing
     * history.
     */
    private void login() {
        final String easemobUserName = HXParamsManager.getInstance().getEasemobUserName();
        final String pwd = HXParamsManager.getInstance().getPwd();
        // The spinner starts before either branch. It is closed by the response listener or by the
        // login error path.
        startLoading();
        // A session is reused only when all three hold: an earlier login, a live connection, and
        // the stored name equal to the current user. A different stored user forces a fresh login.
        if (EMClient.getInstance().isLoggedInBefore() && EMClient.getInstance().isConnected()
                && easemobUserName.equals(EMClient.getInstance().getCurrentUser())) {
            // ** manually load all local groups and conversation
            EMClient.getInstance().chatManager().loadAllConversations();
            getConversationListData(null);

        } else {
            EMClient.getInstance().login(easemobUserName, pwd, new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    EMClient.getInstance().chatManager().loadAllConversations();
                    getConversationListData(null);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    // Posted through the handler so that hiding the spinner and showing the toast
                    // run on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                            Toast.makeText(mLlLoading.getContext(), "登录失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }


    private void startLoading() {
        mLlLoading.setVisibility(View.VISIBLE);
        // One full turn about the view's centre (pivot 0.5 of its own width and height), 700 ms
        // per turn at a linear rate. It repeats without end until clearAnimation stops it.
        RotateAnimation mRotateImageAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateImageAnimation.setInterpolator(new LinearInterpolator());
        mRotateImageAnimation.setDuration(700);
        mRotateImageAnimation.setRepeatCount(Animation.INFINITE);
        mRotateImageAnimation.setRepeatMode(Animation.RESTART);
        // Clears any running animation before the new one starts.
        mIvLoading.clearAnimation();
        mIvLoading.startAnimation(mRotateImageAnimation);
    }

    private void closeLoading() {
        // Guarded by visibility, so a second call finds the layout gone and does nothing.
        if (mLlLoading.getVisibility() == View.VISIBLE) {
            mLlLoading.setVisibility(View.GONE);
            mIvLoading.clearAnimation();
        }
    }

    /**
     * Chooses the endpoint and id parameter from role and chat type, then builds the listener with
     * the same two values so the response is read with matching keys. callback may be null: login
     * passes null and the refresh handler passes one.
     */
    private void getConversationListData(GetConversationListCallback callback) {
        int roleType = HXParamsManager.getInstance().getRoleType();
        int chatType = HXParamsManager.getInstance().getChatType();
        if (roleType == -1 || chatType == -1) {
            throw new NullPointerException("参数异常");
        }
        // Assigned only in the patient or doctor branches below.
        String url = null;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", HXParamsManager.getInstance().getToken());
        // Patients send their uid and get doctors; doctors send the same uid as doctor_id and get
        // users. Example: ROLE_TYPE_DOCTOR with CHAT_TYPE_IM selects URL_GET_CONSULT_IM_USERS.
        if (roleType == HXParamsManager.ROLE_TYPE_PATIENT) { // 用户
            paramMap.put("uid", HXParamsManager.getInstance().getUid());
            if (chatType == HXParamsManager.CHAT_TYPE_IM) { // im
                url = Constant.URL_GET_CONSULT_IM_DOCTORS;
            } else { // video
                url = Constant.URL_GET_CONSULT_VIDEO_DOCTORS;
            }
        } else if (roleType == HXParamsManager.ROLE_TYPE_DOCTOR) { // 医生
            paramMap.put("doctor_id", HXParamsManager.getInstance().getUid());
            if (chatType == HXParamsManager.CHAT_TYPE_IM) { // im
                url = Constant.URL_GET_CONSULT_IM_USERS;
            } else { // video
                url = Constant.URL_GET_CONSULT_VIDEO_USERS;
            }
        }
        RequestManager.startRequest(url, paramMap,false, imResponseListener(roleType, chatType, callback));
    }

    private OnVolleyDataHandleListener imResponseListener(final int roleType, final int chatType, final GetConversationListCallback callback) {
        return new OnVolleyDataHandleListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataHandleSuccess(Map<String, Object> dataMap) {
                // Every outcome closes the spinner: success, failure and extra all call
                // closeLoading.
                closeLoading();
                List<?> mapList;
                // Any role other than patient reads the users key, matching the doctor branch of
                // the request.
                if (roleType == HXParamsManager.ROLE_TYPE_PATIENT) {
                    mapList = (List<Object>) dataMap.get("doctors");
                }else {
                    mapList = (List<Object>) dataMap.get("users");
                }
                if (mapList != null) {
                    List<CustomEMConversation> customEMConversations = new ArrayList<>();
                    for (int i = 0; i < mapList.size(); i++) {
                        Object object = mapList.get(i);
                        // Entries that are not maps are skipped, so the built list can be shorter
                        // than the response array.
                        if (object instanceof Map) {
                            Map doctorMap = (Map) object;
                            String doctor_name = "";
                            String easemob_username;
                            int consult_id;
                            int doctor_id;
                            int create_time;
                            // The same fields carry the peer. For a patient they are the doctor's
                            // name and doctor_id; for a doctor they are the user's nickname and
                            // uid.
                            if (roleType == HXParamsManager.ROLE_TYPE_PATIENT) {
                                // String.valueOf turns a missing key into the text "null" rather
                                // than a null reference.
                                doctor_name = String.valueOf(doctorMap.get("doctor_name"));
                                doctor_id = CommonUtil.getIntFromObject(doctorMap.get("doctor_id"));
                            } else {
                                doctor_name = String.valueOf(doctorMap.get("nickname"));
                                doctor_id = CommonUtil.getIntFromObject(doctorMap.get("uid"));
                            }
                            easemob_username = String.valueOf(doctorMap.get("easemob_username"));
                            consult_id = CommonUtil.getIntFromObject(doctorMap.get("consult_id"));
                            create_time = CommonUtil.getIntFromObject(doctorMap.get("create_at"));
                            String avatar_url = String.valueOf(doctorMap.get("avatar_url"));
                            // The true flag has the SDK create an empty single-chat conversation
                            // when none exists locally. As a result every row holds a conversation
                            // that the click handler can mark read.
                            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(easemob_username, EaseCommonUtils.getConversationType(EaseConstant.CHATTYPE_SINGLE), true);
                            CustomEMConversation customEMConversation = new CustomEMConversation();
                            customEMConversation.setAvatarUrl(avatar_url);
                            customEMConversation.setConsultId(consult_id);
                            customEMConversation.setDoctorId(doctor_id);
                            customEMConversation.setDoctorName(doctor_name);
                            customEMConversation.setmEmConversation(conversation);
                            customEMConversation.setEasemobUsername(easemob_username);
                            customEMConversation.setCreateAt(create_time);
                            customEMConversations.add(customEMConversation);
                        }
                    }
                    // The callback runs before the new adapter is built, so a refresh first writes
                    // the rows into the old adapter.
                    if (callback != null) {
                        callback.onDataHandleSuccess(customEMConversations);
                    }
                    // Each successful load replaces the adapter, and the item click listener reads
                    // rows from this field.
                    conversationAdapter = new ConversationAdapter(getActivity(), customEMConversations);
                    listView.setAdapter(conversationAdapter);
                }
            }

            @Override
            public void onDataHandleFailed(String errorCode, String errorMsg) {
                closeLoading();

            }

            @Override
            public void onDataHandleExtra(String extraStr) {
                closeLoading();
            }
        };
    }

    public void refresh() {
        // At most one reload waits in the queue; calls made while one is pending are dropped.
        if (!handler.hasMessages(MSG_REFRESH)) {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Hook for a caller that wants the parsed rows. It is invoked only on success, always with a
     * non-null list.
     */
    private interface GetConversationListCallback{
        void onDataHandleSuccess(List<CustomEMConversation> customEMConversations);
    }
}
