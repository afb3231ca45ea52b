package com.syvovik.queqselfservice.listener;

/**
 * Callback through which a click on an item reports that item's integer position.
 */
public interface QueueListener {

    void onClickItemSelected(int position);
}
