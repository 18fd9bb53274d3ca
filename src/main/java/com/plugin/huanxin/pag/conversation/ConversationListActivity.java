package com.plugin.huanxin.pag.conversation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the consultation list; the list reloads when it comes back to the front after a chat.
 */
public class ConversationListActivity extends FragmentActivity {

    private CustomConversationListFragment conversationListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationListFragment = new CustomConversationListFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversationListFragment).commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        conversationListFragment.refresh();
    }
}
