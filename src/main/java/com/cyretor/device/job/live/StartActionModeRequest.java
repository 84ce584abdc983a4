package com.cyretor.device.job.live;

/**
 * Class to start the action mode on tapping and holding on
 * an item
 */
public class StartActionModeRequest {
    /**
     * Names the list whose action mode should start.
     */
    private final ItemList itemList;

    public StartActionModeRequest(ItemList itemList) {
        this.itemList = itemList;
    }

    public ItemList getItemList() {
        return itemList;
    }
}
