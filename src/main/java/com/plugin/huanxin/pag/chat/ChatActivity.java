/*
 * Shows a one-to-one text chat and sends typed text. onCreate opens or creates the conversation
 * for the userId extra, sets up the title bar, then lists the messages. The first draw and each
 * send go through refreshMessages, which re-reads the conversation, marks it read and redraws.
 * MessageAdapter reads the shared messages field and tells the partner's messages from one's own
 * by sender, taking avatars from HuanXinHelper and HXParamsManager.
 */
package com.plugin.huanxin.pag.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.kbmapp.doctor.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.HuanXinHelper;
import com.plugin.huanxin.pag.other.CommentActivity;
import com.plugin.huanxin.pag.other.PrescriptionActivity;

import java.util.ArrayList;
import java.util.List;

import me.nereo.imagechoose.ImageLoaderManager;

/**
 * The text chat with the userId extra, titled with user_name. The doctor side reaches the
 * patient's prescriptions from the title bar, the patient side the rating of the doctor.
 */
public class ChatActivity extends Activity {

    /**
     * The partner's chat id; getView also compares senders against it to decide which messages
     * were received.
     */
    private String toChatUsername;
    private EMConversation conversation;
    /**
     * refreshMessages replaces this list rather than filling it; the adapter reads the field on
     * each call, so it always sees the latest list.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        toChatUsername = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
        // The last argument creates the conversation when none exists, so a first chat still gets
        // a non-null conversation to read and mark.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(EaseConstant.CHATTYPE_SINGLE), true);
        initTitleBar();

        // The adapter must exist before refreshMessages runs, since that method notifies it.
        messageAdapter = new MessageAdapter();
        ((ListView) findViewById(R.id.message_list)).setAdapter(messageAdapter);
        refreshMessages();
        final EditText etMessage = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etMessage.getText().toString();
                // Empty text sends nothing and leaves the field as it is.
                if (!TextUtils.isEmpty(content)) {
                    EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
                    etMessage.setText("");
                    // Re-reads the conversation so the list redraws with what it now holds.
                    refreshMessages();
                }
            }
        });
    }

    private void initTitleBar() {
        EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra("user_name"));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This is 0 when the caller passed no doctor_id, and either button then forwards 0.
        final int otherId = getIntent().getIntExtra("doctor_id", 0);
        if (HXParamsManager.getInstance().getRoleType() == HXParamsManager.ROLE_TYPE_DOCTOR) {
            // On the doctor side doctor_id carries the patient's uid.
            titleBar.setRightText("处方");
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatActivity.this, PrescriptionActivity.class);
                    // The prescription screen gets the other party's id and the same name shown in
                    // the title.
                    intent.putExtra(PrescriptionActivity.TO_CHAT_USER_ID, otherId);
                    intent.putExtra(PrescriptionActivity.TO_CHAT_USERNICK, getIntent().getStringExtra("user_name"));
                    startActivity(intent);
                }
            });
        } else {
            titleBar.setRightText("评价");
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatActivity.this, CommentActivity.class);
                    // The rating screen is keyed by the same doctor_id value this chat was opened
                    // with.
                    intent.putExtra("doctor_id", otherId);
                    startActivity(intent);
                }
            });
        }
    }

    private void refreshMessages() {
        messages = conversation.getAllMessages();
        // Marking all messages read clears the unread count that the conversation list shows for
        // this chat.
        conversation.markAllMessagesAsRead();
        messageAdapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view in the row is set below; a reused row never keeps
            // another message's avatar, text or alignment.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, parent, false);
            }
            EMMessage message = getItem(position);
            // A message counts as received only when its sender is the chat partner. Anything
            // else, including the user's own sent messages, is drawn on the end side with the
            // user's own avatar.
            boolean received = toChatUsername.equals(message.getFrom());
            // The partner's avatar is whatever URL was last set in HuanXinHelper, read again on
            // every redraw.
            String avatarUrl = received ? HuanXinHelper.getInstance().getChatingAvatarUrl()
                    : HXParamsManager.getInstance().getAvatorUrl();
            ImageLoaderManager.getInstances().loadImage(avatarUrl,
                    (ImageView) convertView.findViewById(R.id.iv_avatar), R.drawable.icon_image_default_little);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            tvMessage.setText(message.getBody().getMessage());
            tvMessage.setGravity(received ? android.view.Gravity.START : android.view.Gravity.END);
            return convertView;
        }
    }
}
