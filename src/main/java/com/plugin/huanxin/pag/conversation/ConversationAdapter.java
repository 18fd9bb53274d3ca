/*
 * Backs the consultation list with a private copy of CustomEMConversation rows and draws each
 * row's name, avatar and unread badge from it. refreshData swaps in a new copy and redraws, so
 * changes to the caller's list show only after that call.
 */
package com.plugin.huanxin.pag.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.kbmapp.doctor.R;

import java.util.ArrayList;
import java.util.List;

import me.nereo.imagechoose.ImageLoaderManager;

/**
 * One row a consultation: the other party's avatar and name, and the unread count when there is
 * one.
 */
public class ConversationAdapter extends BaseAdapter {

    private Context context;
    private List<CustomEMConversation> conversations;

    public ConversationAdapter(Context context, List<CustomEMConversation> conversations) {
        this.context = context;
        // The list is copied so that later changes to the caller's list do not alter the rows
        // until refreshData is called.
        this.conversations = new ArrayList<>(conversations);
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public CustomEMConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
        }
        CustomEMConversation conversation = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(conversation.getDoctorName());
        // The count is read live from the chat conversation, so a chat marked read in the chat
        // screen shows 0 here on the next redraw.
        int unread = conversation.getmEmConversation().getUnreadMsgCount();
        TextView tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
        tvUnread.setText(String.valueOf(unread));
        // At 0 the badge is hidden rather than left alone, since a recycled row may still carry an
        // earlier row's badge; for example, 3 shows "3" and 0 hides it.
        tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        ImageLoaderManager.getInstances().loadImage(conversation.getAvatarUrl(),
                (ImageView) convertView.findViewById(R.id.iv_avatar), R.drawable.icon_image_default_little);
        return convertView;
    }

    public void refreshData(List<CustomEMConversation> conversations) {
        this.conversations = new ArrayList<>(conversations);
        notifyDataSetChanged();
    }
}
