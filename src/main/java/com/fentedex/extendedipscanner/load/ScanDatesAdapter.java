package com.fentedex.extendedipscanner.load;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//Adapter, that handles all the information, displayed in each card on concrete date;
public class ScanDatesAdapter extends RecyclerView.Adapter<ScanDatesAdapter.ViewHolder> {

    //List containing all dates with saved scan results.
    private List<Date> mScanDates;

    //Variable responsible for formatting the incoming date into specific format.
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

    //Custom interface, implemented to be able to react on clicks on date from other activities
    public interface DateClickListener {
        /**
         * ScanDatesActivity implements this and receives the Date of the tapped card.
         */
        void onDateClickListener(Date date);
    }

    //Custom click listener, that will be called when user clicks on a specific date
    private final DateClickListener mDateClickListener;

    //Constructor of the adapter
    ScanDatesAdapter(List<Date> scanDates, DateClickListener listener) {
        // The list is stored as given, not copied; the caller's later removals show up here only
        // after it calls a notify method.
        mScanDates = scanDates;
        mDateClickListener = listener;
    }

    //ViewHolder for a single date card
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView cardView;

        //Constructor, that takes into account every card, that will be shown.
        ViewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
            // The whole card is the click target.
            this.cardView.setOnClickListener(this);
        }

        //Handle all the clicks.
        @Override
        public void onClick(View v) {
            //Getting the date of an item which was clicked.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Date currentDate = mScanDates.get(position);
            // The position is looked up at click time, so it accounts for rows removed after this
            // holder was bound. A row that is being removed has no position, and its tap is ignored.
            mDateClickListener.onDateClickListener(currentDate);
        }
    }

    //Inflating the layout for current item.
    @NonNull
    @Override
    public ScanDatesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the root of
        // card_loaded_date must be a CardView or this cast fails.
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_loaded_date, parent, false);

        return new ViewHolder(cardView);
    }

    //Put received values into the current card.
    @Override
    public void onBindViewHolder(@NonNull ScanDatesAdapter.ViewHolder holder, int position) {
        CardView cardView = holder.cardView;

        //Getting the current Date object from incoming list;
        Date currentDate = mScanDates.get(position);

        TextView dateTextView = cardView.findViewById(R.id.value_loaded_date);

        //Apply custom format to the date
        String formattedDate = mDateFormat.format(currentDate);

        //Set formatted date to the card
        dateTextView.setText(formattedDate);
    }

    //Getter that returns total number of items in the RecyclerView
    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the list handed to the constructor must be non-null.
        return mScanDates.size();
    }
}
