/*
 * Shows a paged list of wallet transactions in a RecyclerView, where a null entry in the list is
 * drawn as a loading row with a spinner. Each non-null Contact is read field by field: the website
 * field picks "Credit" or "Debit", the region field sets the status text and colour, the company
 * field holds the amount, and the postcode field holds an image file name that is loaded from the
 * server. A scroll listener calls the load-more callback once the last row is visible, then blocks
 * further calls until the owner calls resetLoading after adding the next page.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.naya.devamapp.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.FullImageView;

import app.bid.Contact;

public class TransactionAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<Contact> items;
    /**
     * Set through setOnLoadMoreListener; the scroll listener skips the call while this is null but
     * still marks loading as started.
     */
    private OnLoadMoreListener loadMoreListener;
    /**
     * Stays true from the load-more trigger until resetLoading is called, so scrolling at the
     * bottom cannot fire the callback more than once per page.
     */
    private boolean isLoading;
    private int totalItemCount, lastVisiblePosition;

    public TransactionAdapter(Context context, RecyclerView recyclerView, List<Contact> items) {
        this.context = context;
        this.items = items;
        Activity activity = (Activity) context;
        // Assumes the RecyclerView already has a LinearLayoutManager; the cast and the scroll
        // callbacks depend on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Fires once the last visible index reaches the end, e.g. 20 items with the last
                // visible position 19 gives 20 <= 20.
                if (!isLoading && totalItemCount <= (lastVisiblePosition + 1)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Each run of ASCII letters becomes an initial capital followed by lower case, e.g. "SUCCESS"
     * -> "Success" and "in process" -> "In Process"; any other characters are copied through
     * unchanged by appendTail.
     */
    private String capitalizeWords(String string) {
        Pattern wordsToCapture = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = wordsToCapture.matcher(string);
        StringBuffer capitalizeBuffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(capitalizeBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(capitalizeBuffer).toString();
    }

    /**
     * Returns an empty string when the input does not match fromFormat, so the date view ends up
     * blank rather than throwing.
     */
    private static String reformatDate(String fromFormat, String toFormat, String dateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(toFormat, Locale.getDefault());
        String date = "";
        try {
            date = outputFormat.format(inputFormat.parse(dateStr));
        } catch (ParseException e) {
        }
        return date;
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder in the list is type 1 (loading row); any real item is type 0.
        return items.get(position) == null ? 1 : 0;
    }

    /**
     * Caches the views of one transaction row so binding does not repeat findViewById.
     */
    public class WalletViewHolder extends RecyclerView.ViewHolder {
        TextView serialText, titleText, subtitleText, amountText, descriptionText, dateText, statusText, typeText;
        ImageView imageView;

        WalletViewHolder(View itemView) {
            super(itemView);
            serialText = itemView.findViewById(R.id.serial_number);
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subtitle);
            amountText = itemView.findViewById(R.id.amount);
            descriptionText = itemView.findViewById(R.id.description);
            statusText = itemView.findViewById(R.id.status);
            dateText = itemView.findViewById(R.id.date);
            CardView cardView = itemView.findViewById(R.id.card_view);
            typeText = itemView.findViewById(R.id.type_text);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_wallet, parent, false);
            return new WalletViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WalletViewHolder) {
            final Contact item = items.get(position);

            WalletViewHolder viewHolder = (WalletViewHolder) holder;
            viewHolder.serialText.setText(item.getName() + "");
            viewHolder.titleText.setText(item.getAddress());
            viewHolder.subtitleText.setText(item.getPhone());
            viewHolder.descriptionText.setText(item.getEmail());
            // The item's title field is expected in "yyyy-MM-dd HH:mm:ss" and is shown as day,
            // short month name and year.
            String shownDate = reformatDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", item.getTitle());
            viewHolder.dateText.setText(shownDate);
            // Any value other than "cr" or "dr" leaves the type text as it was when the view was
            // last bound.
            if (item.getWebsite().equals("cr")) {
                viewHolder.typeText.setText("Credit");
            } else if (item.getWebsite().equals("dr")) {
                viewHolder.typeText.setText("Debit");
            }
            if (item.getWebsite().equals("cr") && item.getRegion().equals("success")) {
                // Double.parseDouble throws on a non-numeric amount, and nothing here catches it.
                // formatDecimal then gives one decimal place, e.g. "250" -> "250.0".
                double amount = Double.parseDouble((item.getCompany()));
                viewHolder.amountText.setText(formatDecimal(amount) + "");
                viewHolder.amountText.setTextColor(context.getResources().getColor(R.color.credit_success));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.credit_success));
            }
            // A credit that is not "success" gets the amount text but no colour change.
            if (item.getWebsite().equals("cr") && !item.getRegion().equals("success")) {
                double amount = Double.parseDouble((item.getCompany()));
                viewHolder.amountText.setText(formatDecimal(amount) + "");
            }
            if (item.getWebsite().equals("dr") && item.getRegion().equals("success")) {
                double amount = Double.parseDouble((item.getCompany()));
                viewHolder.amountText.setText(formatDecimal(amount) + "");
                viewHolder.amountText.setTextColor(context.getResources().getColor(R.color.debit_success));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.debit_success));
            }
            if (item.getWebsite().equals("dr") && !item.getRegion().equals("success")) {
                double amount = Double.parseDouble((item.getCompany()));
                viewHolder.amountText.setText(formatDecimal(amount) + "");
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.debit_not_success));
            }
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(capitalizeWords(item.getRegion()));

            // The literal text "null" is treated the same as a missing image name.
            if (item.getPostcode() != null && !item.getPostcode().equalsIgnoreCase("null") && !item.getPostcode().equalsIgnoreCase("")) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                final String imageURL = "https://betting-app.example/back_end/upload/wallet/" + item.getPostcode();
                RequestOptions options = new RequestOptions();
                options.priority(Priority.HIGH);
                // Loads a 10% size thumbnail first, keeps the image in the disk cache and skips
                // the memory cache.
                Glide.with(context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).apply(options).thumbnail(0.10f).into(viewHolder.imageView);
            } else {
                viewHolder.imageView.setVisibility(View.GONE);
            }
            // The click listener is set on every bind, but a GONE image cannot be clicked, so the
            // dialog only opens for rows that have an image.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String imageURL = "https://betting-app.example/back_end/upload/wallet/" + item.getPostcode();
                    showImageDialog(imageURL);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Opens a cancelable dialog that fills the screen with the full image, loaded with the same
     * caching choices as the thumbnail.
     */
    private void showImageDialog(final String imgURL) {
        @SuppressLint("InflateParams")
        View view = View.inflate(context, R.layout.dialog_image_view, null);
        final Dialog imageDialog = new Dialog(context);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(view);
        imageDialog.setCancelable(true);
        FullImageView bigImage = imageDialog.findViewById(R.id.big_image);
        Glide.with(context).load(imgURL).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = imageDialog.getWindow();
        // Throws if the dialog has no window, before its attributes are read.
        Objects.requireNonNull(window);
        // The window's current attributes are copied first, so only the width and height are
        // changed to fill the screen.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        imageDialog.getWindow().setAttributes(lp);
        imageDialog.show();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public String formatDecimal(double decimal) {
        try {
            // US symbols force '.' as the decimal separator whatever the device locale is.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            // Pattern gives no grouping and exactly one decimal digit with half-even rounding,
            // e.g. 1234.56 -> "1234.6" and 7 -> "7.0".
            DecimalFormat myFormatter = new DecimalFormat("##0.0", symbols);
            return myFormatter.format(decimal);
        } catch (NumberFormatException nbe) {
            return Double.toString(decimal);
        }
    }

    /**
     * Must be called after a requested page has been added, or the scroll listener never asks for
     * more.
     */
    public void resetLoading() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
