package com.melvora.lexa4804;

import com.naya.devamapp.R;

/**
 * Lists the notice board, one row of title and text each; pull-to-refresh reloads them.
 */
public class NoticeBorad extends Notification {

    @Override
    protected String listUrl() {
        // Must return the same title-and-description array the parent parses. Only the address and
        // title differ.
        return "http://backend.example/api/notice_board.php";
    }

    @Override
    protected String listTitle() {
        return getString(R.string.notice_board);
    }
}
