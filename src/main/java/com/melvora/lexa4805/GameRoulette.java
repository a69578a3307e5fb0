/*
 * Lets the user collect roulette bids for one slot, each a number from 0 to 36 with points, and
 * submit them together. refresh checks the network, sets the buttons from the local closing time
 * and loads the wallet balance. addBid and removeBid edit the bids list that BidAdapter displays.
 * Submitting runs confirmBids, which builds bidArray and checks the cost against balance. A
 * summary dialog follows, then verifyTimeThenSubmit asks the server for its time before placeBids
 * posts. Every request goes through post with the session headers, and the balance is reloaded
 * after each submit answer.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bid.Bid;
import app.bid.BidAdapter;
import app.bid.BidRemoveListener;

import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.melvora.lexa4804.Dashboard;
import com.melvora.lexa4804.RouletteWheel;
import com.naya.devamapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Roulette bids for one open slot: a number 0-36 and points per bid, posted to
 * roulette_gaming.php until the slot's pre-close time (extra gameTime).
 */
public class GameRoulette extends AppCompatActivity
		implements BidRemoveListener {

	String gameId = "";
	String gameName = "";
	String openTime = "";
	String closeTime = "";
	/**
	 * Time of day the slot stops taking bids. isOpen and verifyTimeThenSubmit join it to a date
	 * and compare it with the current time.
	 */
	String gameTime = "";

	SwipeRefreshLayout swipeRefresh;
	TextView offlineText;
	TextView balanceText;
	/**
	 * Stays 0 until loadBalance receives an avail_amount. Until then, confirmBids refuses any bid
	 * list whose cost is above zero.
	 */
	double balance = 0;
	/**
	 * Shared with BidAdapter, which displays it and reports removals through removeBid.
	 */
	List<Bid> bids = new ArrayList<>();
	Button addBidButton;
	Button submitButton;
	ProgressBar submitProgress;

	LinearLayout bidListLayout;
	RecyclerView bidList;
	BidAdapter bidAdapter;

	EditText pointsInput;
	AutoCompleteTextView numberInput;

	/**
	 * Set by confirmBids as "number-points|" per bid and read by placeBids. Two bids, 7 for 50 and
	 * 32 for 20, give "7-50|32-20|".
	 */
	String bidArray = "";
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionHelper.setAppContext(getApplicationContext());
		setContentView(R.layout.game_gali_desawar);

		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Empty when the session holds no user id. The value is sent as user_id for the balance
		// and as u_id for the bids.
		userId = getSharedPreferences("teraSession",
				Context.MODE_PRIVATE).getString("uId", "");

		// The five slot fields are read only when the intent carries extras. Otherwise they keep
		// their empty defaults.
		if (getIntent().getExtras() != null) {
			gameId = getIntent().getStringExtra("gameId");
			gameName = getIntent().getStringExtra("gameName");
			openTime = getIntent().getStringExtra("gameOpen");
			closeTime = getIntent().getStringExtra("gameClose");
			gameTime = getIntent().getStringExtra("gameTime");
		}
		((TextView) findViewById(R.id.gameTitle)).setText(gameName);

		swipeRefresh = findViewById(R.id.swipeRefresh);
		swipeRefresh.setColorSchemeColors(
				Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
		offlineText = findViewById(R.id.offlineText);
		balanceText = findViewById(R.id.balanceText);
		bidListLayout = findViewById(R.id.bidListLayout);
		bidList = findViewById(R.id.bidList);
		bidList.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		bidAdapter = new BidAdapter(this, bids, this);
		bidList.setAdapter(bidAdapter);

		pointsInput = findViewById(R.id.pointsInput);
		numberInput = findViewById(R.id.numberInput);
		// Two characters are enough for every accepted number from 0 to 36. addBid checks the
		// range itself.
		numberInput.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(2)});
		addBidButton = findViewById(R.id.addBid);
		submitButton = findViewById(R.id.submitBid);
		submitProgress = findViewById(R.id.submitProgress);

		swipeRefresh.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				});
		// The first refresh is called directly, so no spinner is shown for it.
		refresh();

		addBidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is checked again on each click. The buttons' enabled state is only
				// updated by refresh, and the slot may close while the screen stays open.
				if (!isOpen()) {
					Toast.makeText(GameRoulette.this,
							"Bidding window is closed",
							Toast.LENGTH_SHORT).show();
				} else {
					addBid();
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOpen()) {
					Toast.makeText(GameRoulette.this,
							"Bidding window is closed",
							Toast.LENGTH_SHORT).show();
				} else {
					confirmBids();
				}
			}
		});
	}

	private void refresh() {
		if (NetworkUtil.isOnline(getBaseContext())) {
			offlineText.setVisibility(View.GONE);
			// The buttons follow the device clock. The server's clock is consulted only at submit
			// time.
			updateBidButtons();
			loadBalance();
		} else {
			offlineText.setVisibility(View.VISIBLE);
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Starts RouletteWheel in place of the default back action. This instance is not finished
		// here.
		startActivity(new Intent(GameRoulette.this, RouletteWheel.class));
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}

	/** True while now is before today's pre-close time. */
	private boolean isOpen() {
		// Both strings begin with a yyyy-MM-dd date from the device clock; gameTime is appended
		// exactly as passed in the intent.
		return GameGaliDesawar.isTimeAfter(now(), today() + " " + gameTime);
	}

	private void updateBidButtons() {
		boolean open = isOpen();
		addBidButton.setEnabled(open);
		submitButton.setEnabled(open);
		addBidButton.setText(open ? "Add Bid" : "Bidding Closed");
		submitButton.setText(open ? "Submit Bid" : "Bidding Closed");
		int background = open ? R.drawable.button_active : R.drawable.button_inactive;
		addBidButton.setBackgroundResource(background);
		submitButton.setBackgroundResource(background);
	}

	/**
	 * Checks run in order and stop at the first failure: empty number, number outside 0 to 36,
	 * empty points, then points below point_minimum (default "10"). A non-numeric number keeps -1
	 * and fails the range check, and non-numeric points parse to 0. For example, number "37" gives
	 * "Invalid Digits", and points "5" against a minimum of "10" are rejected.
	 */
	private void addBid() {
		String minPoints = getSharedPreferences("orgDetails", Context.MODE_PRIVATE)
				.getString("point_minimum", "10");
		String numberTyped = numberInput.getText().toString().trim();
		String pointsTyped = pointsInput.getText().toString().trim();
		int number = -1;
		try {
			number = Integer.parseInt(numberTyped);
		} catch (NumberFormatException e) {
		}
		if (numberTyped.isEmpty()) {
			Toast.makeText(this, "Enter Digits", Toast.LENGTH_SHORT).show();
		} else if (number < 0 || number > 36) {
			Toast.makeText(this, "Invalid Digits", Toast.LENGTH_SHORT).show();
		} else if (pointsTyped.isEmpty()) {
			Toast.makeText(this, "Enter Points", Toast.LENGTH_SHORT).show();
		} else if (parse(pointsTyped) < parse(minPoints)) {
			Toast.makeText(this, "Points should be greater than " + minPoints,
					Toast.LENGTH_SHORT).show();
		} else {
			numberInput.setText("");
			pointsInput.setText("");
			// The number is stored as its parsed value, so "07" is kept as "7". The points are
			// kept as typed.
			bids.add(new Bid("" + number, pointsTyped, ""));
			bidAdapter.notifyDataSetChanged();
			bidList.setVisibility(View.VISIBLE);
			bidListLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void removeBid(int index) {
		// BidAdapter supplies index through BidRemoveListener. The list views are hidden once no
		// bids remain.
		bids.remove(index);
		bidAdapter.notifyItemRemoved(index);
		if (bids.size() == 0) {
			bidListLayout.setVisibility(View.GONE);
			bidList.setVisibility(View.GONE);
		}
	}

	/**
	 * Unparsable text counts as 0; points, price and balance all go through this.
	 */
	private static double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The cost is the sum of points times point_price (default "1"). Points 50 and 20 at price 2
	 * cost 140, and with a balance of 100 the submit is refused. bidArray is built before the
	 * empty check, so it becomes "" when there are no bids.
	 */
	private void confirmBids() {
		StringBuilder sb = new StringBuilder();
		double total = 0;
		for (Bid bid : bids) {
			sb.append(bid.getNumber()).append("-").append(bid.getPoints()).append("|");
			total += parse(bid.getPoints());
		}
		bidArray = sb.toString();
		double price = parse(getSharedPreferences("orgDetails", Context.MODE_PRIVATE)
				.getString("point_price", "1"));
		double totalPoints = price * total;
		if (bids.size() == 0) {
			Toast.makeText(this, "No Bid Added", Toast.LENGTH_SHORT).show();
		} else if (totalPoints > balance) {
			Toast.makeText(this, "Low points in wallet!", Toast.LENGTH_SHORT).show();
		} else {
			showBidSummary(totalPoints);
		}
	}

	@SuppressLint("SetTextI18n")
	private void showBidSummary(double totalPoints) {
		// Not cancelable, so only the confirm or cancel button closes it. walletAfter shows the
		// balance minus the cost.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.bid_summary_dialog);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.gameTitle)).setText(gameName);
		((TextView) dialog.findViewById(R.id.totalBids)).setText("" + bids.size());
		((TextView) dialog.findViewById(R.id.totalPoints)).setText(" " + totalPoints);
		((TextView) dialog.findViewById(R.id.walletBalance)).setText(" " + balance);
		((TextView) dialog.findViewById(R.id.walletAfter)).setText(" " + (balance - totalPoints));
		dialog.findViewById(R.id.confirmBid).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissed before the time check so the progress indicator is visible
						// while the check runs.
						dialog.dismiss();
						verifyTimeThenSubmit();
					}
				});
		dialog.findViewById(R.id.cancelBid).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getWindow().setBackgroundDrawableResource(R.color.dialogBackground);
		dialog.show();
	}

	private void loadBalance() {
		// Sends type=wallet with the user id. The spinner stops on any answer, and balance changes
		// only when avail_amount is present.
		post("http://games.example/api/check_avail_amount.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						swipeRefresh.setRefreshing(false);
						try {
							JSONObject object = new JSONObject(response);
							if (object.has("avail_amount")) {
								balance = parse(object.getString("avail_amount"));
								balanceText.setText("Balance : ₹"
										+ GameGaliDesawar.formatAmount(balance));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						swipeRefresh.setRefreshing(false);
					}
				}, "type", "wallet", "user_id", userId);
	}

	private void verifyTimeThenSubmit() {
		// The submit button stays hidden until an answer arrives, so the same bids cannot be sent
		// twice in the meantime.
		submitButton.setVisibility(View.GONE);
		submitProgress.setVisibility(View.VISIBLE);
		post("http://games.example/api/date_time.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							String serverDate = object.getString("date");
							// Compares the server's own date and time with that date plus
							// gameTime, so this decision does not depend on the device clock.
							if (GameGaliDesawar.isTimeAfter(
									serverDate + " " + object.getString("time"),
									serverDate + " " + gameTime)) {
								placeBids();
								return;
							}
						} catch (JSONException e) {
						}
						// Reached when the server time is not before the closing time, or when the
						// reply lacks date or time or is not JSON. A network error ends in the
						// same dialog.
						showBidClosedDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showBidClosedDialog();
					}
				});
	}

	private void showBidClosedDialog() {
		// Restores the submit button that verifyTimeThenSubmit hid, before showing the alert.
		submitButton.setVisibility(View.VISIBLE);
		submitProgress.setVisibility(View.GONE);
		new AlertDialog.Builder(this, R.style.alertDialog)
				.setTitle("App Alert!")
				.setMessage("Bid Time Closed")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// OK opens Dashboard without finishing this activity.
								startActivity(new Intent(GameRoulette.this,
										Dashboard.class));
								overridePendingTransition(R.anim.enter_anim,
										R.anim.exit_anim);
							}
						}).setCancelable(false).show();
	}

	private void placeBids() {
		// Records the device date as dd-MMM-yyyy under uLDate before the bids are posted, whatever
		// the outcome.
		getSharedPreferences("teraSession", Context.MODE_PRIVATE).edit()
				.putString("uLDate",
						new SimpleDateFormat("dd-MMM-yyyy").format(new Date()))
				.apply();
		post("http://games.example/api/roulette_gaming.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						submitButton.setVisibility(View.VISIBLE);
						submitProgress.setVisibility(View.GONE);
						try {
							JSONObject object = new JSONObject(response);
							Toast.makeText(GameRoulette.this,
									object.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// Bids are cleared only when "error" is the text "false". If "msg" or
							// "error" is missing, the JSON error leaves the list as it was.
							if (object.getString("error").equals("false")) {
								bids.clear();
								bidAdapter.notifyDataSetChanged();
								bidListLayout.setVisibility(View.GONE);
								bidList.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
						}
						// The balance is reloaded after every answer, successful or not.
						loadBalance();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						submitButton.setVisibility(View.VISIBLE);
						submitProgress.setVisibility(View.GONE);
						loadBalance();
					}
				}, "type", "start", "u_id", userId, "g_id", gameId,
				"from_time", openTime, "to_time", closeTime,
				"game_name", gameName, "bid_array", bidArray);
	}

	/** POSTs the form fields (name, value, ...) with the session header. */
	private void post(String url, Response.Listener<String> listener,
	                  Response.ErrorListener errorListener, final String... fields) {
		Request<String> request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				// SessionHelper supplies the headers; onCreate gives it the application context
				// before any request is made.
				return SessionHelper.getAuthHeaders();
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// Fields are read as name/value pairs, and a trailing name without a value is
				// dropped because i + 1 must be in range. ("type", "wallet", "user_id", "u1")
				// gives type=wallet and user_id=u1.
				for (int i = 0; i + 1 < fields.length; i += 2) {
					params.put(fields[i], fields[i + 1]);
				}
				return params;
			}
		};
		request.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 50000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 50000;
			}

			@Override
			public void retry(VolleyError error) {
			}
		});
		// Each call creates a new Volley request queue for its one request.
		Volley.newRequestQueue(this).add(request);
	}

	/**
	 * Device clock and default time zone, in the same date pattern that starts now(), so the two
	 * strings in isOpen share one layout.
	 */
	private String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
