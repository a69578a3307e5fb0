/*
 * Runs one betting screen where the user builds a list of number-and-points bids for a single game
 * and submits them as one request. onCreate reads the game and type from the launching intent and
 * loads the allowed numbers for the type. It also fetches the wallet balance and starts a
 * countdown to today's open time. Adding and submitting are allowed only while the device clock is
 * before that open time. Submitting runs confirmBids, then showBidSummary, then
 * verifyTimeThenSubmit (which checks the server clock), then placeBids, and these steps share the
 * bids list and the bidArray and bidTotal fields.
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
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import app.bid.FilterableAdapter;
import app.bid.Suggestion;

import app.chart.JsonArrayRequest;
import app.chart.JsonHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.melvora.lexa4803.GameType3;
import com.melvora.lexa4804.Dashboard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

import app.chart.SessionHelper;
import util.AutoTimeChecker;
import app.chart.NetworkUtil;

/**
 * Also acts as the BidRemoveListener for its own BidAdapter, so row deletions in the list call
 * back into removeBid here.
 */
public class GameGaliDesawar extends AppCompatActivity
		implements BidRemoveListener {

	/**
	 * Filled from the launching intent's extras in onCreate; each stays an empty string when the
	 * intent carries no extras at all.
	 */
	String gameId = "";
	String gameTitle = "";
	/**
	 * Used as an "HH:mm:ss" time joined to a "yyyy-MM-dd" date, so it must have that shape or
	 * every isTimeAfter check fails and bidding is treated as closed.
	 */
	String openTime = "";
	String closeTime = "";
	String typeId = "";
	String typeTitle = "";
	/**
	 * Parsed with Integer.parseInt as a drawable resource id; an empty value hides the icon
	 * instead.
	 */
	String typeIcon = "";

	TextView walletBadge;

	SwipeRefreshLayout swipeRefresh;
	TextView offlineText;

	TextView dateText;
	private FilterableAdapter numberAdapter;
	/**
	 * Numbers accepted for the current type, filled by loadNumbers and checked by findNumber; it
	 * is replaced with a fresh empty list each time loadNumbers starts.
	 */
	private ArrayList<Suggestion>
			numbers = new ArrayList<>();
	/**
	 * Parsed wallet value used for the badge and the summary dialog; it keeps its previous value
	 * when the server's amount cannot be parsed.
	 */
	double balance = 0;
	/**
	 * Raw amount string from the wallet response; confirmBids parses this one, not balance, for
	 * the funds check.
	 */
	String availableAmount = "";
	List<Bid> bids = new ArrayList<>();
	Button submitButton;
	ProgressBar submitProgress;
	boolean connected;
	Button addBidButton;

	LinearLayout bidListLayout;
	RecyclerView bidList;
	BidAdapter bidAdapter;

	ImageView gameIcon;

	EditText pointsInput;

	AutoCompleteTextView numberInput;

	LinearLayout inputLayout;

	/**
	 * Holds "find" when the typed number matches a loaded suggestion, otherwise an empty string.
	 */
	String numberFound = "";
	/**
	 * Set by confirmBids and read later by showBidSummary and by placeBids' getParams, so
	 * confirmBids must run before either.
	 */
	String bidArray = "";
	String bidTotal = "";
	String userId;
	/**
	 * Kept so startCountdown can cancel the earlier timer before it starts a new one.
	 */
	CountDownTimer countDownTimer;

	TextView balanceText;

	@SuppressLint("ClickableViewAccessibility") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives SessionHelper the application context, presumably so getAuthHeaders can work in
		// the requests below.
		SessionHelper.setAppContext(getApplicationContext());
		setContentView(R.layout.game_gali_desawar);

		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		SharedPreferences sp = getSharedPreferences("teraSession",
				Context.MODE_PRIVATE);
		// The session store's user id is the only value kept; it is sent with the wallet and bid
		// requests.
		userId = sp.getString("uId", "");
		sp.getString("uFullName", "");
		sp.getString("uUserName", "");
		sp.getString("uMobile", "");
		sp.getString("uEmail", "");
		sp.getString("uRCode", "");
		sp.getString("uProfile", "");

		swipeRefresh =
				findViewById(R.id.swipeRefresh);
		swipeRefresh.setColorSchemeColors(
				Color.RED, Color.GREEN, Color.BLUE,
				Color.CYAN);

		offlineText =
				findViewById(
						R.id.offlineText);

		// Without extras, every game field keeps its empty default, and the title below shows just
		// ", ".
		if (getIntent().getExtras() != null) {
			gameId = getIntent().getStringExtra("gameId");
			gameTitle =
					getIntent().getStringExtra(
							"gameTitle");
			openTime =
					getIntent().getStringExtra(
							"gameOpen");
			closeTime =
					getIntent().getStringExtra(
							"gameClose");
			typeId = getIntent().getStringExtra("typeId");
			typeTitle =
					getIntent().getStringExtra(
							"typeTitle");
			typeIcon = getIntent().getStringExtra(
					"typeIcon");
		}
		TextView gameTitleText = findViewById(
				R.id.gameTitle);
		gameTitleText.setText(gameTitle + ", " + typeTitle);
		gameTitleText.setSelected(true);
		TextView timeLeftText =
				findViewById(
						R.id.timeLeft);
		balanceText =
				findViewById(R.id.balanceText);


		// Device time formatted in the default locale for the date label; server and comparison
		// dates use separate numeric patterns.
		Date currentTime = Calendar.getInstance().getTime();
		SimpleDateFormat df =
				new SimpleDateFormat("MMM, dd  yyyy",
						Locale.getDefault());
		String date = df.format(currentTime);

		bidListLayout = findViewById(
				R.id.bidListLayout);
		addBidButton = findViewById(R.id.addBid);

		bidList = findViewById(
				R.id.bidList);
		bidList.setLayoutManager(
				new LinearLayoutManager(this,
						LinearLayoutManager.VERTICAL,
						false));
		// The adapter receives this same list instance, so adding to or removing from bids changes
		// what the adapter shows.
		bids = new ArrayList<>();
		bidAdapter = new BidAdapter(this,
				bids, this);
		bidList.setAdapter(bidAdapter);

		gameIcon = findViewById(
				R.id.gameIcon);

		pointsInput = findViewById(
				R.id.pointsInput);

		inputLayout = findViewById(
				R.id.inputLayout);

		numberInput = findViewById(
				R.id.numberInput);
		// A threshold of 1 makes suggestions appear after the first typed character.
		numberInput.setThreshold(1);


		if (!typeIcon.isEmpty()) {
			gameIcon.setImageResource(
					Integer.parseInt(typeIcon));
			gameIcon.setVisibility(View.VISIBLE);
		} else {
			gameIcon.setVisibility(View.GONE);
		}

		// Returning false lets the normal touch handling (focus, cursor) run as well; the listener
		// only asks for the soft keyboard in addition.
		pointsInput.setOnTouchListener(
				new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						showKeyboard(pointsInput);
						return false;
					}
				});

		numberInput.setOnTouchListener(
				new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						showKeyboard(numberInput);
						return false;
					}
				});

		// The three type ids each cap the input length and pick which number list to load: one
		// character for "27" and "28", two for "29". Any other type id sets no length filter and
		// loads no numbers, so findNumber rejects every entry for it.
		if (typeId.equalsIgnoreCase("27")) {
			inputLayout.setWeightSum(1);
			InputFilter[] filters =
					new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(
					1);
			numberInput.setFilters(filters);
			loadNumbers("Left%20Digit");
		} else if (typeId.equalsIgnoreCase("28")) {
			inputLayout.setWeightSum(1);
			InputFilter[] filters =
					new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(
					1);
			numberInput.setFilters(filters);
			loadNumbers("Right%20Digit");
		} else if (typeId.equalsIgnoreCase("29")) {
			inputLayout.setWeightSum(1);
			InputFilter[] filters =
					new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(
					2);
			numberInput.setFilters(filters);
			loadNumbers("Jodi");
		}
		inputLayout.setWeightSum(1);



		dateText = findViewById(R.id.dateText);
		submitButton = findViewById(R.id.submitBid);
		submitProgress = findViewById(
				R.id.submitProgress);
		// Counts down from the device's current time to today's open time; when it finishes, the
		// bid buttons are refreshed into their closed state.
		startCountdown(timeLeftText,
				now(), today() + " " + openTime);
		dateText.setText((date));
		swipeRefresh.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// A pull-to-refresh re-checks connectivity and, when online, re-runs the
						// button state, balance and number-list loads.
						connected = NetworkUtil.isOnline(getBaseContext());
						if (connected) {
							offlineText.setVisibility(View.GONE);
							updateBidButtons();

							loadBalance(userId);

							// the number list request stops the refresh indicator itself
							if (typeId.equalsIgnoreCase("27")) {
								InputFilter[] filters =
										new InputFilter[1];
								filters[0] =
										new InputFilter.LengthFilter(1);
								numberInput.setFilters(filters);
								loadNumbers("Left%20Digit");
								return;
							} else if (typeId.equalsIgnoreCase("28")) {
								InputFilter[] filters =
										new InputFilter[1];
								filters[0] =
										new InputFilter.LengthFilter(1);
								numberInput.setFilters(filters);
								loadNumbers("Right%20Digit");
								return;
							} else if (typeId.equalsIgnoreCase("29")) {
								InputFilter[] filters =
										new InputFilter[1];
								filters[0] =
										new InputFilter.LengthFilter(2);
								numberInput.setFilters(filters);
								loadNumbers("Jodi");
								return;
							}

						} else {
							offlineText.setVisibility(View.VISIBLE);
						}
						// Reached when offline or when the type id matches none of the three, and
						// the indicator is stopped at once even though loadBalance may still be
						// running.
						swipeRefresh.setRefreshing(false);
					}
				});
		connected = NetworkUtil.isOnline(getBaseContext());
		if (!connected) {
			offlineText.setVisibility(View.VISIBLE);
			swipeRefresh.setRefreshing(false);
		} else {
			offlineText.setVisibility(View.GONE);
			// Posting defers the first button update and balance request until the refresh layout
			// has been laid out.
			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					updateBidButtons();
					loadBalance(userId);
				}
			});
		}
		submitButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both click handlers repeat the device-clock check, because the buttons
						// stay enabled until the countdown finishes or a refresh calls
						// updateBidButtons.
						boolean betAllowed = isTimeAfter(
								now(),
								today() + " " + openTime);
						if (!betAllowed) {
							Toast.makeText(GameGaliDesawar.this,
									"Bidding window is closed",
									Toast.LENGTH_SHORT).show();
						} else {
							confirmBids();
						}
					}
				});

		addBidButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean betAllowed = isTimeAfter(
								now(),
								today() + " " + openTime);
						if (!betAllowed) {
							Toast.makeText(GameGaliDesawar.this,
									"Bidding window is closed",
									Toast.LENGTH_SHORT).show();
						} else {
							addBid();
						}
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wallet_menu, menu);
		final MenuItem item =
				menu.findItem(
						R.id.walletItem);
		item.setVisible(true);
		// The wallet item uses a custom action view, which does not route its clicks through the
		// menu, so its click listener calls onOptionsItemSelected directly.
		View actionView = item.getActionView();
		walletBadge =
				actionView.findViewById(R.id.walletBadge);
		// walletBadge is null until this point, so a balance that arrived earlier is shown here.
		updateBalanceView();
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(item);
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only android.R.id.home has a case. It opens GameType3 with the game extras but not the
		// type extras, and every item then falls through to super.
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent =
						new Intent(
								GameGaliDesawar.this,
								GameType3.class);
				intent.putExtra("gameId", gameId);
				intent.putExtra("gameTitle",
						gameTitle);
				intent.putExtra("gameOpen",
						openTime);
				intent.putExtra("gameClose",
						closeTime);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		int autoTime;
		try {
			// Reads the system "automatic date and time" setting; a value of 0 means it is off,
			// and then the activity is handed to AutoTimeChecker.
			autoTime = Settings.Global.getInt(
					getContentResolver(),
					Settings.Global.AUTO_TIME);
			if (autoTime==0){
				new AutoTimeChecker(this);
			}

		} catch (Settings.SettingNotFoundException e) {
			//Do Nothing
		}
	}

	/**
	 * Always formats with US symbols and at least one decimal digit, so 70 becomes "70.0" and
	 * 1234.56 becomes "1234.6", whatever the device locale.
	 */
	public String formatPoints(double value) {
		String formattedValue;
		try {
			DecimalFormatSymbols symbols =
					new DecimalFormatSymbols(
							Locale.US);
			DecimalFormat formatter =
					new DecimalFormat(
							"##0.0", symbols);
			formattedValue = formatter.format(value);
		} catch (NumberFormatException e) {
			formattedValue = "" + value;
		}
		return formattedValue;
	}

	/**
	 * Drops the fraction through longValue before formatting, so 99.9 shows as "99"; the grouping
	 * separator comes from the default locale.
	 */
	public static String formatAmount(Number value) {
		long longValue = value.longValue();
		DecimalFormat formatter =
				new DecimalFormat("#,##,###");
		return formatter.format(longValue);
	}

	/**
	 * Posts type=wallet and the user id with the session's auth headers, then puts the result in
	 * availableAmount, balance, the balance label and the badge.
	 */
	private void loadBalance(final String uId) {
		final String WALLET_CHECK =
				"https://app-server.example/api/check_avail_amount.php";
		Request<String> request =
				new StringRequest(
						Request.Method.POST,
						WALLET_CHECK,
						new Response.Listener<String>() {
							@Override
							public void onResponse(
									String response) {
								try {
									JSONObject object =
											new JSONObject(
													response);
									if (object.has(
											"avail_amount")) {
										availableAmount =
												object.getString(
														"avail_amount");
										// A JSON null, or the literal text "null", becomes an
										// empty string; parsing that then fails, so the label
										// stays at ₹0.0 and balance is left unchanged.
										if (availableAmount == null
												|| availableAmount.equalsIgnoreCase("null")) {
											availableAmount = "";
										}
										balanceText.setText(
												"Balance : ₹0.0");
										try {
											balance =
													Double.parseDouble(
															availableAmount);
											balanceText.setText(
													"Balance : ₹"
															+ formatAmount(balance));

										} catch (NumberFormatException e) {
										}
										// The refresh indicator is stopped only when the response
										// has avail_amount or the request fails; a response
										// without the key, or a JSON parse error, leaves it
										// spinning.
										swipeRefresh.setRefreshing(false);
										updateBalanceView();
									}
								} catch (
										JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						swipeRefresh.setRefreshing(false);
					}
				}) {
					@Override
					public Map<String, String>
					getHeaders() {
						return SessionHelper.getAuthHeaders();
					}

					@Override
					protected Map<String, String>
					getParams() {
						Map<String, String> params =
								new HashMap<>();
						params.put("type", "wallet");
						params.put("user_id", uId);
						return params;
					}
				};
		// retry rethrows the error, so Volley makes no second attempt, and each attempt may wait
		// up to 5,000,000 ms.
		request.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 5000000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 5000000;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});
		Volley.newRequestQueue(getBaseContext()).add(request);
	}

	/**
	 * Adds up the points strings of all bids, skipping empty or unparseable ones, and returns the
	 * sum as a double's text: bids of "10" and "20" give "30.0".
	 */
	private String computeBidTotal() {
		double sum = 0;
		for (Bid b : bids) {
			String amt = b.getPoints();
			if (!amt.isEmpty()) {
				try {
					sum += Double.parseDouble(amt);
				} catch (NumberFormatException e) {
				}
			}
		}
		return "" + sum;
	}

	/**
	 * Builds "number-points|" for each bid, keeping the trailing bar, so bids (5, 10) and (7, 20)
	 * give "5-10|7-20|"; an empty list gives "".
	 */
	private String buildBidArray() {
		StringBuilder sbArray = new StringBuilder();
		for (Bid bid : bids) {
			sbArray.append(
					bid.getNumber()).append(
					"-").append(
					bid.getPoints()).append(
					"|");
		}
		String bidsArray = "";
		if (!bids.isEmpty())
			bidsArray = "" + sbArray;
		return bidsArray;
	}

	@SuppressLint("SetTextI18n")
	private void showBidSummary() {
		final Dialog dialog =
				new Dialog(this);

		dialog.setContentView(
				R.layout.bid_summary_dialog);
		dialog.setCancelable(false);

		TextView txtGameName =
				dialog.findViewById(
						R.id.gameTitle);
		TextView txtTotalItems =
				dialog.findViewById(
						R.id.totalBids);
		TextView txtTotalPoints =
				dialog.findViewById(
						R.id.totalPoints);
		TextView tvMainWallet =
				dialog.findViewById(
						R.id.walletBalance);
		TextView txtAfterWallet =
				dialog.findViewById(
						R.id.walletAfter);

		SharedPreferences
				preferences =
				getSharedPreferences("orgDetails",
						Context.MODE_PRIVATE);
		// The price per point comes from the "orgDetails" store and defaults to "1"; text that
		// cannot be parsed makes the rate 0, so the cost shows as 0.
		String pointPrice =
				preferences.getString("point_price",
						"1");

		double finalBidTotal = 0.0;
		try {
			finalBidTotal = Double.parseDouble(bidTotal);
		} catch (NumberFormatException e) {
		}

		double rate = 0.0;
		try {
			rate = Double.parseDouble(pointPrice);
		} catch (NumberFormatException e) {
		}
		// With a price of 1, a bidTotal of "30.0" and a balance of 100, this gives a cost of 30
		// and a remaining balance of 70, shown as "30.0" and "70.0".
		double totalPoints = rate * finalBidTotal;
		double currentBalance = 0.0;
		try {
			// The value is rebuilt from the double balance, not from availableAmount, so the
			// dialog can differ from the figure confirmBids checked.
			currentBalance =
					Double.parseDouble(String.valueOf(balance));
		} catch (NumberFormatException e) {
		}
		double remainingBalance =
				currentBalance - totalPoints;
		txtGameName.setText(gameTitle + " (" + typeTitle + ")");
		txtTotalItems.setText("" + bids.size());
		txtTotalPoints.setText(" " + formatPoints(totalPoints));
		tvMainWallet.setText(" " + formatPoints(currentBalance));
		txtAfterWallet.setText(" " + formatPoints(remainingBalance));

		Button btnCancelBid =
				dialog.findViewById(
						R.id.cancelBid);
		Button btnConfirmBid =
				dialog.findViewById(
						R.id.confirmBid);
		btnConfirmBid.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						verifyTimeThenSubmit();
					}
				});

		btnCancelBid.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.getWindow().setBackgroundDrawableResource(
				R.color.dialogBackground);

		dialog.show();
	}

	/**
	 * Takes the button and progress bar to toggle as parameters, and records today's date under
	 * "uLDate" in the session store before sending.
	 */
	private void placeBids(Button submitBidButton,
	                       ProgressBar bidProgress) {

		submitBidButton.setVisibility(View.GONE);
		bidProgress.setVisibility(View.VISIBLE);

		SimpleDateFormat
				df =
				new SimpleDateFormat("dd-MMM-yyyy");
		String dateTime = df.format(new Date());

		SharedPreferences
				settings =
				getSharedPreferences("teraSession",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor
				editor =
				settings.edit();
		editor.putString("uLDate", dateTime);
		editor.apply();

		final String BID_URL =
				"https://app-server.example/api/game_gd.php";
		Request<String> request =
				new StringRequest(
						Request.Method.POST, BID_URL,
						new Response.Listener<String>() {
							@Override
							public void onResponse(
									final String response) {
								JsonHolder
										parser =
										new JsonHolder(
												response);
								JSONObject object =
										parser.getJson();
								try {
									submitBidButton.setVisibility(View.VISIBLE);
									bidProgress.setVisibility(View.GONE);
									// The server replies with "error" set to the string "false" on
									// success; in that case the activity relaunches its own intent
									// to start again with an empty bid list.
									if (object.getString(
											"error").equals
											("false")) {
										Toast.makeText(
												GameGaliDesawar.this,
												object.getString(
														"msg"),
												Toast.LENGTH_SHORT).show();
										startActivity(getIntent());

									} else {
										Toast.makeText(
												GameGaliDesawar.this,
												object.getString(
														"msg"),
												Toast.LENGTH_SHORT).show();
									}
									// The balance is reloaded after every outcome (success, server
									// error, unparseable reply or network failure) so the wallet
									// shows any deduction.
									loadBalance(
											userId);
								} catch (JSONException e) {

									loadBalance(
											userId);
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						submitBidButton.setVisibility(View.VISIBLE);
						bidProgress.setVisibility(View.GONE);
						loadBalance(
								userId);
					}
				}) {
					@Override
					public Map<String, String>
					getHeaders() {
						return SessionHelper.getAuthHeaders();
					}

					@Override
					protected Map<String, String>
					getParams() {
						// getParams runs when Volley sends the request, so it reads bidArray as
						// confirmBids last set it. The window is sent as midnight to closeTime.
						Map<String, String> params =
								new HashMap<>();
						params.put("type", "start");
						params.put("u_id", userId);
						params.put("g_id", gameId);
						params.put("from_time",
								"00:00:00");
						params.put("to_time",
								closeTime);
						params.put("game_name",
								gameTitle);
						params.put("sub_game",
								typeTitle);
						params.put("bid_array",
								bidArray);
						return params;
					}
				};
		// As with the other requests, retry rethrows, so the bid is posted at most once, with each
		// attempt allowed up to 50,000 ms.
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
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});
		Volley.newRequestQueue(this).add(request);
	}

	/**
	 * Repeats the open-time check against the server's clock, so a changed device clock cannot
	 * reopen bidding. It runs only after the user confirms the summary dialog.
	 */
	private void verifyTimeThenSubmit() {
		submitButton.setVisibility(View.GONE);
		submitProgress.setVisibility(View.VISIBLE);
		final String GET_TIME =
				"https://app-server.example/api/date_time.php";
		Request<String> request =
				new StringRequest(
						Request.Method.POST, GET_TIME,
						new Response.Listener<String>() {
							@Override
							public void onResponse(
									String response) {
								try {
									JSONObject jsonObject =
											new JSONObject(
													response);
									if (jsonObject.has(
											"date") && jsonObject.has(
											"time")) {
										String serverDate =
												jsonObject.getString(
														"date");
										String serverTime =
												jsonObject.getString(
														"time");
										// The date from the server is joined to both its own time
										// and openTime, so the comparison is made on the server's
										// date in the "yyyy-MM-dd HH:mm:ss" form isTimeAfter
										// expects.
										String serverDateTime =
												(serverDate + " "
														+ serverTime).trim();
										String openDateTime =
												(serverDate + " "
														+ openTime).trim();

										boolean betAllowed =
												isTimeAfter(
														serverDateTime,
														openDateTime);
										// Only a reply carrying both "date" and "time" reaches
										// this choice; a malformed reply or a network error shows
										// the closed dialog.
										if (betAllowed) {
											placeBids(
													submitButton,
													submitProgress);
										} else {
											showBidClosedDialog();
										}

									}
								} catch (JSONException e) {
									showBidClosedDialog();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showBidClosedDialog();
					}
				}) {
					@Override
					public Map<String, String>
					getHeaders() {
						return SessionHelper.getAuthHeaders();
					}

					@Override
					protected Map<String, String>
					getParams() {
						return new HashMap<>();
					}
				};
		request.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 5000000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 5000000;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});
		Volley.newRequestQueue(getBaseContext()).add(request);
	}

	/**
	 * Non-cancelable alert whose only button opens the Dashboard, so dismissing it always leaves
	 * this screen.
	 */
	private void showBidClosedDialog() {
		new AlertDialog.Builder(this,
				R.style.alertDialog)
				.setTitle("App Alert!")
				.setMessage("Bid Time Closed")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent i =
										new Intent(
												GameGaliDesawar.this,
												Dashboard.class);
								startActivity(i);
								overridePendingTransition(
										R.anim.enter_anim,
										R.anim.exit_anim);
							}
						}).setCancelable(false).show();
	}

	/**
	 * Checks the typed number and points and appends one Bid. It shows a toast and refocuses the
	 * offending field at the first failing check.
	 */
	private void addBid() {
		SharedPreferences
				preferences =
				getSharedPreferences("orgDetails",
						Context.MODE_PRIVATE);
		// The minimum stake comes from "orgDetails" with a default of "10"; unparseable text makes
		// the minimum 0.
		String minPoints =
				preferences.getString("point_minimum",
						"10");
		String numberTyped =
				numberInput.getText().toString().trim();
		String pointsTyped =
				pointsInput.getText().toString().trim();
		numberFound = findNumber(numberTyped, numbers);
		double pointsValue = 0.00;
		try {
			// Unparseable points stay at 0, which fails the minimum check when the minimum is
			// positive: "abc" against a minimum of 10 is rejected.
			pointsValue = Double.parseDouble(pointsTyped);
		} catch (NumberFormatException e) {
		}
		double min = 0.00;
		try {
			min = Double.parseDouble(minPoints);
		} catch (NumberFormatException e) {
		}
		if (numberTyped.isEmpty()) {
			Toast.makeText(GameGaliDesawar.this,
					"Enter Digits",
					Toast.LENGTH_SHORT).show();
			numberInput.setCursorVisible(true);
			numberInput.requestFocus();
		} else if (typeId.equalsIgnoreCase("3") &&
				numberTyped.length() != 1) {
			Toast.makeText(GameGaliDesawar.this,
					"Invalid Digits",
					Toast.LENGTH_SHORT).show();
			numberInput.setCursorVisible(true);
			numberInput.requestFocus();
		} else if (typeId.equalsIgnoreCase("4") &&
				numberTyped.length() != 2) {
			Toast.makeText(GameGaliDesawar.this,
					"Invalid Digits",
					Toast.LENGTH_SHORT).show();
			numberInput.setCursorVisible(true);
			numberInput.requestFocus();
		} else if (typeId.equalsIgnoreCase("5") &&
				numberTyped.length() != 2) {
			Toast.makeText(GameGaliDesawar.this,
					"Invalid Digits",
					Toast.LENGTH_SHORT).show();
			numberInput.setCursorVisible(true);
			numberInput.requestFocus();
		} else if (typeId.equalsIgnoreCase("8") &&
				numberTyped.length() != 3) {
			Toast.makeText(GameGaliDesawar.this,
					"Invalid Digits",
					Toast.LENGTH_SHORT).show();
			numberInput.setCursorVisible(true);
			numberInput.requestFocus();
		} else if (typeId.equalsIgnoreCase("9") &&
				numberTyped.length() != 3) {
			Toast.makeText(GameGaliDesawar.this,
					"Invalid Digits",
					Toast.LENGTH_SHORT).show();
			numberInput.setCursorVisible(true);
			numberInput.requestFocus();
		} else if (typeId.equalsIgnoreCase("10") &&
				numberTyped.length() != 3) {
			Toast.makeText(GameGaliDesawar.this,
					"Invalid Digits",
					Toast.LENGTH_SHORT).show();
			numberInput.setCursorVisible(true);
			numberInput.requestFocus();
		} else {
			// A number absent from the loaded list is rejected even with valid points; before
			// loadNumbers finishes the list is empty, so every number fails.
			if (!numberFound.isEmpty()) {
				if (pointsTyped.isEmpty()) {
					Toast.makeText(
							GameGaliDesawar.this,
							"Enter Points",
							Toast.LENGTH_SHORT).show();
					pointsInput.setCursorVisible(true);
					pointsInput.requestFocus();
				} else if (pointsValue < min) {
					Toast.makeText(
							GameGaliDesawar.this,
							"Points should be greater than " + minPoints,
							Toast.LENGTH_SHORT).show();
					pointsInput.setCursorVisible(true);
					pointsInput.requestFocus();
				} else {
					pointsInput.setText("");
					numberInput.setText("");
					// Stores the typed strings as they were entered, and a fresh adapter is set on
					// each add.
					bids.add(new Bid(numberTyped, pointsTyped,
							""));
					bidAdapter = new BidAdapter(this,
							bids, GameGaliDesawar.this);
					bidList.setAdapter(bidAdapter);
					bidList.setVisibility(View.VISIBLE);
					bidListLayout.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(
						GameGaliDesawar.this,
						"Invalid Digits",
						Toast.LENGTH_LONG).show();
				numberInput.setCursorVisible(true);
				numberInput.requestFocus();
			}
		}
	}

	/**
	 * Refreshes bidArray and bidTotal from the current bids, then opens the summary only when
	 * there is at least one bid and the cost fits the wallet.
	 */
	private void confirmBids() {
		bidArray = "";
		bidTotal = "";
		bidArray = buildBidArray();
		bidTotal = computeBidTotal();
		SharedPreferences
				preferences =
				getSharedPreferences("orgDetails",
						Context.MODE_PRIVATE);
		String pointPrice =
				preferences.getString("point_price",
						"1");
		double bidPoints = 0.0;
		try {
			bidPoints = Double.parseDouble(bidTotal);
		} catch (NumberFormatException e) {
		}
		double rate = 0.0;
		try {
			rate = Double.parseDouble(pointPrice);
		} catch (NumberFormatException e) {
		}
		double totalPoints = rate * bidPoints;
		double currentBalance = 0.0;
		try {
			// An empty or "null" amount parses to 0 here, so any bid with a positive cost is
			// reported as low balance until the wallet loads.
			currentBalance =
					Double.parseDouble(availableAmount);
		} catch (NumberFormatException e) {
		}
		if (bids.size() == 0) {
			Toast.makeText(GameGaliDesawar.this,
					"No Bid Added",
					Toast.LENGTH_SHORT).show();
		} else if (totalPoints >
				currentBalance) {
			Toast.makeText(GameGaliDesawar.this,
					"Low points in wallet!",
					Toast.LENGTH_SHORT).show();
		} else {
			showBidSummary();
		}
	}

	/**
	 * Requests the accepted numbers for one sub-game, with the value passed in already
	 * URL-encoded, and attaches them to numberInput as suggestions.
	 */
	private void loadNumbers(String subGame) {
		numbers = new ArrayList<>();
		String url =
				"https://app-server.example/api/number_master.php?sub_game=" + subGame;

		Request<JSONArray> request =
				new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
					@SuppressLint("SetTextI18n")
					@Override
					public void onResponse(JSONArray response) {
						// An entry without a "number" key is skipped, and the rest are still
						// added.
						for (int i = 0; i < response.length(); i++) {
							try {
								JSONObject obj =
										response.getJSONObject(i);
								String number =
										obj.getString("number");
								numbers.add(new Suggestion(number));
							} catch (
									JSONException e) {
								e.printStackTrace();
							}
						}
						numberAdapter =
								new FilterableAdapter(GameGaliDesawar.this,
										R.layout.suggestion_item, numbers);
						numberInput.setAdapter(numberAdapter);
						swipeRefresh.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						swipeRefresh.setRefreshing(false);
					}
				});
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
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});
		Volley.newRequestQueue(this).add(request);
	}

	/**
	 * Enables both buttons while the device clock is before today's open time; otherwise it
	 * disables them, dims them and changes their labels.
	 */
	private void updateBidButtons() {
		boolean betAllowed =
				isTimeAfter(now(), today() + " " + openTime);
		if (!betAllowed) {
			addBidButton.setEnabled(false);
			submitButton.setEnabled(false);
			addBidButton.setBackground(getResources().getDrawable(R.drawable.button_inactive));
			submitButton.setBackground(getResources().getDrawable(R.drawable.button_inactive));
			addBidButton.setText("Bidding Closed");
			submitButton.setText("Bidding Closed");
		} else {
			addBidButton.setEnabled(true);
			submitButton.setEnabled(true);
			addBidButton.setText("Add Bid");
			submitButton.setText("Submit Bid");
			addBidButton.setBackground(getResources().getDrawable(R.drawable.button_active));
			submitButton.setBackground(getResources().getDrawable(R.drawable.button_active));
		}
	}

	/**
	 * Both helpers use the device clock and time zone, and produce the patterns that isTimeAfter
	 * parses.
	 */
	private String today() {
		return new SimpleDateFormat(
				"yyyy-MM-dd").format(new Date());
	}

	private String now() {
		return new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Returns true only when endTime is strictly later than startTime. For a start of 14:00:00 and
	 * an end of 15:30:00 on the same day it is true; equal times, or any text that fails to parse,
	 * give false.
	 */
	public static boolean isTimeAfter(
			String startTime, String endTime) {
		try {
			SimpleDateFormat format =
					new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
			return
					format.parse(endTime).after(
							format.parse(startTime));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The request is posted so it runs after the touch has given the field focus, and only for an
	 * enabled, focusable field.
	 */
	private void showKeyboard(EditText editText) {
		if (editText.isEnabled() && editText.isFocusable()) {
			editText.post(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm =
							(InputMethodManager) getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			});
		}
	}

	/**
	 * Case-insensitive linear search that returns "find" on the first match and "" otherwise,
	 * including for an empty list.
	 */
	private String findNumber(String number,
	                          List<Suggestion> suggestions) {
		String found = "";
		for (Suggestion suggestion : suggestions) {
			if (number.equalsIgnoreCase(suggestion.getText())) {
				found = "find";
				break;
			}
		}
		return found;
	}

	public void startCountdown(
			TextView counterText, String
			dateInit, String dateEnd) {
		// Any earlier timer is cancelled first, so a repeated call leaves only one timer updating
		// the label.
		counterText.setText("00s");
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		Date startDate = null;
		Date endDate = null;
		SimpleDateFormat sdf =
				new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
		try {
			startDate = sdf.parse(dateInit);
			endDate = sdf.parse(dateEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long difference =
				endDate.getTime() - startDate.getTime();

		// Splitting the gap into days, hours, minutes and seconds and then summing them gives the
		// gap truncated to whole seconds. For example, 3,725,400 ms becomes 1 h, 2 min and 5 s,
		// which is 3,725,000 ms.
		long seconds =
				(difference / 1000) % 60;
		long minutes =
				(difference / (1000 * 60)) % 60;
		long hours =
				(difference / (1000 * 60 * 60)) % 24;
		long days =
				(difference / (1000 * 60 * 60 * 24));

		// When the open time has already passed, every part is negative or zero, because Java
		// division and remainder keep the sign. A non-positive total makes CountDownTimer call
		// onFinish right away.
		long totalTimeInMillis =
				TimeUnit.DAYS.toMillis(days)
						+ TimeUnit.MINUTES.toMillis(
						minutes) + TimeUnit.HOURS.toMillis(
						hours) + TimeUnit.SECONDS.toMillis(
						seconds);
		countDownTimer = new CountDownTimer(
				totalTimeInMillis, 1000) {
			@Override
			public void onFinish() {
				runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								updateBidButtons();
							}
						});
			}

			@Override
			public void onTick(long millisUntilFinished) {
				long hrs =
						TimeUnit.MILLISECONDS.toHours(
								millisUntilFinished);
				long min =
						TimeUnit.MILLISECONDS.toMinutes(
								millisUntilFinished)
								- TimeUnit.HOURS.toMinutes(
								TimeUnit.MILLISECONDS.toHours(
										millisUntilFinished));
				String display = "";
				if (hrs > 0) {
					display =
							String.format("%02dh %02dm %02ds",
									TimeUnit.MILLISECONDS.toHours(
											millisUntilFinished),
									TimeUnit.MILLISECONDS.toMinutes(
											millisUntilFinished)
											- TimeUnit.HOURS.toMinutes(
											TimeUnit.MILLISECONDS.toHours(
													millisUntilFinished)),
									TimeUnit.MILLISECONDS.toSeconds(
											millisUntilFinished)
											- TimeUnit.MINUTES.toSeconds(
											TimeUnit.MILLISECONDS.toMinutes(
													millisUntilFinished)));

				} else if (min > 0) {
					display =
							String.format("%02dm %02ds",
									TimeUnit.MILLISECONDS.toMinutes(
											millisUntilFinished)
											- TimeUnit.HOURS.toMinutes(
											TimeUnit.MILLISECONDS.toHours(
													millisUntilFinished)),
									TimeUnit.MILLISECONDS.toSeconds(
											millisUntilFinished)
											- TimeUnit.MINUTES.toSeconds(
											TimeUnit.MILLISECONDS.toMinutes(
													millisUntilFinished)));
				} else {
					display =
							String.format("%02ds",
									TimeUnit.MILLISECONDS.toSeconds(
											millisUntilFinished)
											- TimeUnit.MINUTES.toSeconds(
											TimeUnit.MILLISECONDS.toMinutes(
													millisUntilFinished)));
				}
				counterText.setText(display);
			}
		}.start();
	}

	@Override
	public void removeBid(int index) {
		bids.remove(index);
		bidAdapter.notifyItemRemoved(index);
		bidAdapter.notifyDataSetChanged();
		int visibility = View.VISIBLE;
		if (bids.size() == 0) {
			visibility = View.GONE;
		}
		bidListLayout.setVisibility(visibility);
		bidList.setVisibility(visibility);
	}

	@Override
	public void onBackPressed() {
		Intent intent =
				new Intent(GameGaliDesawar.this,
						GameType3.class);
		intent.putExtra("gameId", gameId);
		intent.putExtra("gameTitle", gameTitle);
		intent.putExtra("gameOpen", openTime);
		intent.putExtra("gameClose", closeTime);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_anim,
				R.anim.exit_anim);
	}

	/**
	 * Does nothing until the menu has created walletBadge. A zero balance hides the badge;
	 * otherwise it shows the whole-number amount, and a visibility that already matches is not set
	 * again.
	 */
	private void updateBalanceView() {
		if (walletBadge != null) {
			if (balance == 0) {
				if (walletBadge.getVisibility() == View.GONE) return;
				walletBadge.setVisibility(View.GONE);
			} else {
				walletBadge.setText(formatAmount(balance));
				if (walletBadge.getVisibility() == View.VISIBLE) return;
				walletBadge.setVisibility(View.VISIBLE);
			}
		}
	}
}
