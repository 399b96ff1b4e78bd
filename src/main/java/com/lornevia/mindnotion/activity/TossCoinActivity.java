/*
 * Runs the coin toss before a match: the user picks a team in the spinner and taps heads or tails,
 * and flipCoin draws a random side, spins the coin image, then shows a dialog naming the toss
 * winner once the spin plus one second has passed. That dialog, or the picker opened by skipToss
 * that bypasses the flip, leads to SelectBattingOrBowlingDialog. Its OK runs
 * UpdateMatchTossDetailsAsyncTask, which posts the match id, winner id, bat/bowl choice and user
 * id. tossWinningTeamId, winningTeamName and battingOrBowling are filled in that order before the
 * task reads them, and the dialog field holds the last dialog built by any of the three dialog
 * methods. A reply whose status is not "0" opens ScoreBoardActivity with the same team and match
 * extras and closes this screen.
 */
package com.lornevia.mindnotion.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.farbod.labelledspinner.LabelledSpinner;
import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.util.MyBounceInterpolator;
import com.lornevia.mindnotion.util.Rotate3dAnimation;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class TossCoinActivity extends AppCompatActivity {

	private static final String COIN_SIDE = "coin side";
	private static final String HIST = "hist";
	private static final String SCORE = "score";
	private static final String HIGH_SCORE = "high score";
	private int DURATION = 3000;
	private Random random;
	/**
	 * Result of random.nextInt(2): 0 is tails and 1 is heads.
	 */
	private int coinSide;
	private ImageView coinImage;
	private Button tails;
	private Button heads;

	/**
	 * Drawable resource id of the face the coin shows now; animateCoin uses it to pick the
	 * starting face, and onSaveInstanceState saves it.
	 */
	private int curSide = R.drawable.heads;
    private String teamAName,teamBName;

	private LabelledSpinner teamSpinner;
    /**
     * The team ids, match id and tournament id come from the intent; the winner id and the "1"/"2"
     * bat/bowl choice are set by the dialogs and sent by the task.
     */
    private String teamANameID,teamBNameID, matchId, tournamentID, tossWinningTeamId,battingOrBowling;
    private SharedPreferences pref;
    private String winningTeamName;
    private RelativeLayout tcaRL;
    /**
     * Null until the first dialog is shown; each dialog method replaces it, and both the result
     * dialog's OK and onPostExecute act on whatever it holds at that moment.
     */
    private AlertDialog dialog=null;
    private LoadingView loadingView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toss_coin);

        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        Intent intent = getIntent();
        teamAName = intent.getStringExtra("teamAName");
        teamBName = intent.getStringExtra("teamBName");
        teamANameID = intent.getStringExtra("teamANameID");
        teamBNameID = intent.getStringExtra("teamBNameID");
        matchId=intent.getStringExtra("matchId");
        tournamentID=intent.getStringExtra("tournamentID");

		// Team A is first and team B second; every winner check later compares the selected name
		// against teamAName only.
		String[] teamName = {teamAName,teamBName};
		random = new Random();

		coinImage = (ImageView) findViewById(R.id.coin);
		tails = (Button) findViewById(R.id.tails);
		heads = (Button) findViewById(R.id.heads);

        teamSpinner = (LabelledSpinner) findViewById(R.id.teamSpinner);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.custom_spinner_item,teamName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teamSpinner.setCustomAdapter(adapter);

        tcaRL=(RelativeLayout)findViewById(R.id.tcaRL);

        // Overlay attached to the root layout; it is shown only while the toss details are being
        // posted.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tcaRL);


		// The face was saved as the decimal string of its resource id, so it is parsed back to an
		// int to set the image.
		if (savedInstanceState != null) {
			coinImage.setImageResource(Integer.parseInt(savedInstanceState
					.getCharSequence(COIN_SIDE).toString()));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the resource id as a string under COIN_SIDE for onCreate to restore.
		outState.putCharSequence(COIN_SIDE, String.valueOf(curSide));
	}

	/**
	 * Both call buttons are disabled while the coin spins and are turned back on only from the
	 * result dialog's OK or the skip dialog's submit.
	 */
	private void setButtonsEnabled(boolean value) {
		heads.setEnabled(value);
		tails.setEnabled(value);
	}

	// Start Making the Animation
	private long animateCoin(boolean sameSide) {
		// The rotation always starts from the face now shown and runs 0 to 180 degrees toward the
		// other face.
		Rotate3dAnimation animation;
		if (curSide == R.drawable.heads) {
			animation = new Rotate3dAnimation(coinImage, R.drawable.heads,
					R.drawable.tails, 0F, 180F, 0F, 0F, 0F, 0F);
		} else {
			animation = new Rotate3dAnimation(coinImage, R.drawable.tails,
					R.drawable.heads, 0F, 180F, 0F, 0F, 0F, 0F);
		}
		// sameSide is true when the coin already shows the drawn side, and the run count then
		// differs by one: 6 runs for the same side, 7 for a change.
		if (sameSide) {
			animation.setRepeatCount(5);
		} else {
			animation.setRepeatCount(6);
		}
        animation.setDuration(110);
		animation.setInterpolator(new LinearInterpolator());
		coinImage.startAnimation(animation);

		setButtonsEnabled(false);

		// Total spin time in ms, for example 110 * (5 + 1) = 660 for the same side or 110 * (6 +
		// 1) = 770 for a change; flipCoin waits this plus 1000 before showing the result.
		return animation.getDuration() * (animation.getRepeatCount() + 1);
	}


	// Programmatically called on button click.
	public void flipCoin(View view) {
		// Get the button id
		final int buttonId = ((Button) view).getId();
		// Drawn before curSide changes, so animateCoin can compare the new side with the face
		// still on screen.
		coinSide = random.nextInt(2);

		// Tails drawn; curSide is updated right after the spin starts, so the next flip begins
		// from tails.
		if (coinSide == 0) {
			long time = animateCoin(curSide == R.drawable.tails);
			curSide = R.drawable.tails;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// The selected team called heads and lost, so the other team wins; for
					// example, with team A selected, a tap on Heads and a draw of 0, team B wins.
					if (buttonId == R.id.heads) {
						// Names are compared ignoring case, so if both team names match that way,
						// this branch always treats the selection as team A.
						if (teamSpinner.getSpinner().getSelectedItem().toString().compareToIgnoreCase(teamAName)==0){
                            tossWinningTeamId = teamBNameID;
                            winningTeamName=teamBName;
                            showNotification("TAILS it is.. "+teamBName+" has won the toss");
                        }
                        else {
                            tossWinningTeamId = teamANameID;
                            winningTeamName=teamAName;
                            showNotification("TAILS it is.. "+teamAName+" has won the toss");
                        }
					} else {
                        if (teamSpinner.getSpinner().getSelectedItem().toString().compareToIgnoreCase(teamAName)==0){
                            tossWinningTeamId = teamANameID;
                            winningTeamName=teamAName;
                            showNotification("TAILS it is.. "+teamAName+" has won the toss");
                        }
                        else {
                            tossWinningTeamId = teamBNameID;
                            winningTeamName=teamBName;
                            showNotification("TAILS it is.. "+teamBName+" has won the toss");
                        }					}

				}

			}, time + 1000);

		} else {
			// Heads drawn; this mirrors the tails branch with the roles of the two buttons
			// swapped.
			long time = animateCoin(curSide == R.drawable.heads);
			curSide = R.drawable.heads;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Tails called on a heads result, so the team not selected in the spinner
					// wins.
					if (buttonId == R.id.tails) {
                        if (teamSpinner.getSpinner().getSelectedItem().toString().compareToIgnoreCase(teamAName)==0){
                            tossWinningTeamId = teamBNameID;
                            winningTeamName = teamBName;
                            showNotification("HEADS it is.. "+teamBName+" has won the toss");
                        }
                        else {
                            tossWinningTeamId = teamANameID;
                            winningTeamName = teamAName;
                            showNotification("HEADS it is.. "+teamAName+" has won the toss");
                        }
					} else {
                        if (teamSpinner.getSpinner().getSelectedItem().toString().compareToIgnoreCase(teamAName)==0){
                            tossWinningTeamId = teamANameID;
                            winningTeamName = teamAName;
                            showNotification("HEADS it is.. "+teamAName+" has won the toss");
                        }
                        else {
                            tossWinningTeamId = teamBNameID;
                            winningTeamName = teamBName;
                            showNotification("HEADS it is.. "+teamBName+" has won the toss");
                        }
					}
				}
			}, time + 1000);
		}

	}

	/**
	 * Lets the user name the toss winner directly; the dialog is not cancelable, so back and
	 * outside taps leave it open until submit moves on to the bat/bowl choice.
	 */
	public void skipToss(View view){
        View dialogView = getLayoutInflater().inflate(R.layout.toss_winner_dialog_box, null);

        String[] teamName = {teamAName,teamBName};
        // This local spinner hides the field of the same name; only the dialog's own selection
        // decides the winner here.
        final Spinner teamSpinner = (Spinner) dialogView.findViewById(R.id.teamTossWinnerSpinner);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,teamName);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teamSpinner.setAdapter(adapter1);

        Button tossWinnerSubmitBtn = (Button) dialogView.findViewById(R.id.tossWinnerSubmitBtn);
        tossWinnerSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same case-insensitive match against team A as in flipCoin; any other selection
                // gives team B.
                if (teamSpinner.getSelectedItem().toString().compareToIgnoreCase(teamAName)==0){
                    tossWinningTeamId = teamANameID;
                    winningTeamName = teamAName;
                }
                else {
                    tossWinningTeamId = teamBNameID;
                    winningTeamName = teamBName;
                }
                SelectBattingOrBowlingDialog();
                setButtonsEnabled(true);
            }
        });
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
    /**
     * Shows the toss result; OK closes it, opens the bat/bowl choice and turns the heads and tails
     * buttons back on.
     */
    private void showNotification(String message) {
        // The result comes a moment after the flip; a screen left or rotated meanwhile shows none.
        if (isDestroyed()) return;
        View dialogView = getLayoutInflater().inflate(R.layout.ok_button_dialog_box, null);
        Button okButton = (Button)dialogView.findViewById(R.id.okButton);
        TextView messageTV = (TextView)dialogView.findViewById(R.id.messageTV);
        messageTV.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog the field holds, which is this result dialog as long as no
                // other dialog has been built since.
                dialog.dismiss();

                SelectBattingOrBowlingDialog();
                setButtonsEnabled(true);
            }
        });
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        // Cancelable, so closing it with back or an outside tap skips the bat/bowl dialog and
        // leaves the heads and tails buttons disabled.
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
    /**
     * Asks the toss winner to bat or bowl first and stores the choice in battingOrBowling before
     * the post.
     */
    public void SelectBattingOrBowlingDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.select_bat_bowl_dialog, null);

        TextView titleTV=(TextView)dialogView.findViewById(R.id.selectBatBowlTitle);
        final ImageView battingIV = (ImageView)dialogView.findViewById(R.id.battingIV);
        final ImageView bowlingIV = (ImageView)dialogView.findViewById(R.id.bowlingIV);
        final Button okBtn= (Button) dialogView.findViewById(R.id.okButton);
        // OK stays off until a picture is tapped, so battingOrBowling is set before any post.
        okBtn.setEnabled(false);
        titleTV.setText("Team "+ winningTeamName+" whether you want to first bowl or bat?");

        battingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation myAnim = AnimationUtils.loadAnimation(TossCoinActivity.this, R.anim.bounce);
                // Use bounce interpolator with amplitude 0.2 and frequency 20
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);
                battingIV.startAnimation(myAnim);
                // "2" is the value sent as bat_bowl for batting first; the bowling picture is
                // reset to its plain drawable.
                battingOrBowling="2";
                battingIV.setImageDrawable(ContextCompat.getDrawable(TossCoinActivity.this, R.drawable.batting_hitlite));
                bowlingIV.setImageDrawable(ContextCompat.getDrawable(TossCoinActivity.this, R.drawable.bowling));
                okBtn.setEnabled(true);
            }
        });
        bowlingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation myAnim = AnimationUtils.loadAnimation(TossCoinActivity.this, R.anim.bounce);
                // Use bounce interpolator with amplitude 0.2 and frequency 20
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);
                bowlingIV.startAnimation(myAnim);
                // "1" is sent for bowling first; tapping the pictures again only switches the
                // highlight and the value.
                battingOrBowling="1";
                bowlingIV.setImageDrawable(ContextCompat.getDrawable(TossCoinActivity.this, R.drawable.bowling_hitlite));
                battingIV.setImageDrawable(ContextCompat.getDrawable(TossCoinActivity.this, R.drawable.batting));
                okBtn.setEnabled(true);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constants.isNetworkAvailable(TossCoinActivity.this)) {
                    // One tap posts the toss once; the reply's handler turns the button back on.
                    okBtn.setEnabled(false);
                    new UpdateMatchTossDetailsAsyncTask().execute();
                }else {
                    Constants.internetAlert(TossCoinActivity.this);
                }
            }
        });
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * Posts the toss result to the server off the main thread and moves to the scoreboard on
     * success.
     */
    class UpdateMatchTossDetailsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                URL url = new URL(Constants.BASE_URL+"api/UpdateMatchTossDetails.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Asks for a gzip body, which matches the unconditional GZIPInputStream used when
                // reading the reply.
                conn.setRequestProperty("Accept-Encoding", "gzip");
                // These three headers ask any cache on the way not to serve a stored reply.
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Expires", "-1");

                conn.setReadTimeout(Constants.timeOut);
                conn.setConnectTimeout(Constants.timeOut);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                System.out.println("winning_team_id "+ tossWinningTeamId);
                System.out.println("bat_bowl "+ battingOrBowling);
                System.out.println("match_id "+ matchId);

                // Builds a form-encoded body; the user id falls back to "0" when none is stored in
                // preferences.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("match_id", matchId)
                        .appendQueryParameter("winning_team_id", tossWinningTeamId)
                        .appendQueryParameter("bat_bowl", battingOrBowling)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Writing to getOutputStream has already opened the connection, and
                // HttpURLConnection ignores connect() on an open connection.
                conn.connect();

                int responseCode=conn.getResponseCode();

                System.out.println("responseCode "+responseCode);
                // Only HTTP 200 is read; any other code falls through to return null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    // A reply body that is not gzip makes this throw; the catch below then turns
                    // it into null.
                    GZIPInputStream gin = new GZIPInputStream(is);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(gin));
                    String line;
                    String response = "";
                    // Lines are joined with no separator, which leaves a JSON body's meaning
                    // unchanged.
                    while ((line = rd.readLine()) != null) {
                        response += line;
                    }
                    System.out.println("##response " + response);
                    return response;
                }
            } catch (Exception e) {
                System.out.println("Exception "+e.toString());
            }
            // Null covers a non-200 code, any I/O error and a body that is not gzip; onPostExecute
            // shows one generic message for all of them.
            return null;
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The overlay is hidden first, whatever the result.
            loadingView.hide();
            // dialog is still the bat/bowl choice whose OK started this post.
            dialog.findViewById(R.id.okButton).setEnabled(true);

            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);

                    // A status of "0" means failure; any other value, compared ignoring case,
                    // counts as success.
                    if(object.getString("status").compareToIgnoreCase("0") != 0) {
                        FancyToast.makeText(TossCoinActivity.this, object.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        // Forwards the same team, match and tournament extras this screen
                        // received.
                        Intent intent = new Intent(TossCoinActivity.this, ScoreBoardActivity.class);
                        intent.putExtra("teamAName", teamAName);
                        intent.putExtra("teamBName", teamBName);
                        intent.putExtra("teamANameID", teamANameID);
                        intent.putExtra("teamBNameID", teamBNameID);
                        intent.putExtra("matchId", matchId);
                        intent.putExtra("tournamentID", tournamentID);
                        startActivity(intent);
                        // Closes the toss screen so back from the scoreboard does not return to
                        // it.
                        finish();
                    } else {
                        FancyToast.makeText(TossCoinActivity.this, object.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }

                } catch (Exception e) {
                    // Reached when the body is not valid JSON or lacks a status or msg key.
                    FancyToast.makeText(TossCoinActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(TossCoinActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
