package app.bid;

/**
 * Called by BidAdapter when a bid row's delete control is tapped.
 */
public interface BidRemoveListener {

    /**
     * index is the row's current adapter position and may be -1 (RecyclerView.NO_POSITION).
     */
    void removeBid(int index);
}
