package com.fentedex.extendedipscanner.scan;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;

import java.util.ArrayList;

/**
 * Shows ScannedItem cards and reports clicks on them to an ItemClickListener.
 */
public class ScannedItemsAdapter extends RecyclerView.Adapter<ScannedItemsAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy. Changes made by the activity show only after it calls
     * a notify method.
     */
    private ArrayList<ScannedItem> mScannedItems;
    private final ItemClickListener mItemClickListener;

    /**
     * An interface that receives onClick messages.
     * Implemented by the parent activity or fragment
     */
    public interface ItemClickListener {
        void onItemClickListener(ScannedItem scannedItem);
    }

    public ScannedItemsAdapter(ArrayList<ScannedItem> scannedItems, ItemClickListener listener) {
        mScannedItems = scannedItems;
        mItemClickListener = listener;
    }

    /**
     * Inflates the CardView layout of an item
     * and wraps it into a {@link ViewHolder}
     *
     * @param viewGroup The parent ViewGroup the new View will be added to
     * @param viewType receiving the viewType as an integer
     * @return A new ViewHolder with the inflated CardView in it
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the view itself.
        CardView cv = (CardView) layoutInflater.inflate(R.layout.card_scanned_item, viewGroup, false);
        return new ViewHolder(cv);
    }

    /**
     * Called by RecyclerView to display the data at the specified position
     * We take the item from mScannedItems at the current position
     * then apply its values to children Views of the CardView layout.
     *
     * @param cardHolder the ViewHolder which should be updated to represent the contents of the item at the given position in the data set
     * @param position item position
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder cardHolder, int position) {
        CardView cardView = cardHolder.cardView;
        ScannedItem scannedItem = mScannedItems.get(position);

        ImageView infoImage = cardView.findViewById(R.id.info_image);
        infoImage.setImageResource(scannedItem.imageResourceId);
        // The vendor name doubles as the accessibility description of the icon.
        infoImage.setContentDescription(scannedItem.vendor);

        ((TextView)cardView.findViewById(R.id.value_scanned_item_ip)).setText(scannedItem.ipAddress);
        ((TextView)cardView.findViewById(R.id.value_scanned_item_mac)).setText(scannedItem.macAddress);
        ((TextView)cardView.findViewById(R.id.value_scanned_item_vendor)).setText(scannedItem.vendor);
    }

    /**
     * Return the current size of the data set
     *
     * @return int - how many items mScannedItems array list has
     */
    @Override
    public int getItemCount() {
        return mScannedItems.size();
    }

    /**
     * Provides a reference to the card view of each data item
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // The card view of the item
        private CardView cardView;

        ViewHolder(@NonNull CardView v) {
            super(v);
            cardView = v;
            // One listener is set per holder, and the item is resolved at click time rather than
            // at bind time.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so it follows items that earlier swipes
            // have shifted. A card that is being removed has no position, and its tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            ScannedItem scannedItem = mScannedItems.get(position);
            mItemClickListener.onItemClickListener(scannedItem);
        }
    }
}
