/*
 * Builds a team roster for one team: it fetches the team's players from the server, lets the user
 * select players and pick a captain and wicket keeper, and saves the selection as JSON in shared
 * preferences. Loading runs in MyTeamAsyncTask on every resume and refills teamList, the list
 * instance shared with MakeTeamAdapter. The Done button and the toolbar Up button both read the
 * adapter's selection, check it against the stored captain and keeper ids ("0" means not chosen),
 * and write the JSON under TEAM1 or TEAM2 depending on the returnCode extra. Players can be added
 * from a contact, by manual entry, or through SearchAndAddPlayerActivity. The first two post to
 * the server in AddPlayerTask, which then restarts this activity with the same intent. Role ids
 * are exposed through public setters and getters.
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.R;
import com.lornevia.mindnotion.adapter.MakeTeamAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRequestPermissionsResultCallback so the outcome of the contacts permission request
 * started in permissionChecker is delivered to onRequestPermissionsResult.
 */
public class MakeTeamActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private TextView title, playerCountTV;
    private FloatingActionButton addPlayerFAB;
    private Button doneBtn;
    private RecyclerView recyclerViewMyTeamPlayer;
    /**
     * The same list object is handed to MakeTeamAdapter in onCreate, so the list is cleared and
     * filled in place and then the adapter is notified. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<TeamPlayerModel> teamList = new ArrayList<>();
    private MakeTeamAdapter tAdapter;
    private LoadingView loadingView;
    private RelativeLayout tdaRL, nodatafoundRL;
    /**
     * captainId, vicecaptainId and keepeId use the string "0" to mean no player chosen yet; the
     * validation code compares against "0" ignoring case. teamId is replaced in onCreate by the
     * "teamID" extra and becomes null if that extra is absent.
     */
    private String teamId = new String(), teamName = new String(), teamLogo = new String(), captainId = new String("0"),
            vicecaptainId = new String("0"), keepeId = new String("0");
    private SharedPreferences pref;
    /**
     * Request code for the contact picker, passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    private static final int RESULT_PICK_CONTACT = 2018;
    /**
     * A single dialog field is shared by every popup in this activity. Each new popup overwrites
     * it, so an OK button's dismiss() closes whichever dialog was created most recently.
     */
    private AlertDialog dialog = null;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 1;
    /**
     * Taken from the "returnCode" extra (default 0). It chooses the preference key (1 means TEAM1,
     * anything else means TEAM2) and is returned as the result code through setResult.
     */
    private int returnCode = 0;
    private RadioGroup radio;
    /**
     * Replaced with tAdapter.getSelection() at the start of each Done or Up validation, so it
     * reflects the adapter state at that moment.
     */
    private List<String> selectedIds = new ArrayList<>();
    private RelativeLayout tsRL;
    private FrameLayout framelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The contacts permission is requested before the intent extras are read and the views are
        // bound. The answer arrives later through onRequestPermissionsResult, so onCreate
        // continues without waiting for it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_team);
        permissionChecker();
        Intent i = getIntent();
        // Used as team_id in both server requests and in the saved JSON.
        teamId = i.getStringExtra("teamID");
        returnCode = i.getIntExtra("returnCode", 0);
        // These preferences supply the logged-in user id sent as "id" with each request.
        pref = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        mActionBarToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(mActionBarToolbar);

        title = mActionBarToolbar.findViewById(R.id.title);
        title.setText("Teams Selection");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addPlayerFAB = findViewById(R.id.addPlayerFAB);
        addPlayerFAB.setVisibility(View.VISIBLE);

        tdaRL = findViewById(R.id.tdaRL);
        nodatafoundRL = findViewById(R.id.nodatafoundRL);
        nodatafoundRL.setVisibility(View.GONE);
        doneBtn = findViewById(R.id.doneBtn);
        radio = findViewById(R.id.radioGroupSelect);
        // The position of the checked button inside the group picks the action: position 0 selects
        // every player and position 1 clears the selection. When the check is cleared,
        // findViewById gets -1 and returns null, indexOfChild returns -1, and no case runs.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View rb = radio.findViewById(checkedId);
                int posUpdate = radio.indexOfChild(rb);

                switch (posUpdate) {
                    // Collects the id of every loaded player and hands the whole list to the
                    // adapter. With 14 players loaded, the counter then shows "14" above
                    // "players".
                    case 0:
                        ArrayList<String> idList = new ArrayList<>();
                        for (int i = 0; i < teamList.size(); i++) {
                            idList.add(teamList.get(i).getUserID());
                        }
                        tAdapter.setAllSelection(idList);
                        tAdapter.notifyDataSetChanged();
                        setPlayerCount(String.valueOf(idList.size()));
                        break;
                    // Clearing the selection also resets the captain and keeper to "0" so that the
                    // Done checks ask for them again. vicecaptainId is left as it was.
                    case 1:
                        captainId = "0";
                        keepeId = "0";
                        tAdapter.clearAllSelection();
                        tAdapter.notifyDataSetChanged();

                        setPlayerCount("0");
                        break;
                }
            }
        });

        // Stays hidden until setPlayerCount first shows the counter.
        framelayout = findViewById(R.id.framelayout);
        framelayout.setVisibility(View.GONE);

        playerCountTV = findViewById(R.id.playerCountTV);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: a captain is set, a keeper is set, more than one
                // player is selected, the captain is among the selected players, the keeper is
                // among the selected players. Only when all pass is the team saved.
                selectedIds = tAdapter.getSelection();

                if (captainId.compareToIgnoreCase("0") == 0) {
                    showTeamSelectionNotification("Please select team captain");
                } else {
                    if (keepeId.compareToIgnoreCase("0") == 0) {
                        showTeamSelectionNotification("Please select team wicket keeper");
                    } else if (selectedIds.size() <= 1) {
                        showTeamSelectionNotification("No players are select. Please select player");
                    } else {

                        // check becomes 1 when the captain is not among the selected ids and 3
                        // when the keeper is not. The keeper test runs second, so if both are
                        // missing, check ends as 3 and only the keeper message is shown.
                        int check = 0;
                        if (selectedIds.contains(captainId) == false) {
                            check = 1;
                        }

                        if (selectedIds.contains(keepeId) == false) {
                            check = 3;
                        }


                        if (selectedIds.size() <= 1) {
                            showTeamSelectionNotification("No players are select. Please select players");
                        }

                        if (check == 1) {
                            showTeamSelectionNotification("Captain should be from selected player list");
                        } else if (check == 3) {
                            showTeamSelectionNotification("Wicket-Keeper should be from selected player list");
                        } else {
                            // Produces {"team_id": ..., "team_details": [ ... ]} with one object
                            // per selected id, in the adapter's selection order.
                            try {
                                JSONObject jsonDetails = new JSONObject();
                                jsonDetails.put("team_id", teamId);
                                JSONArray teamDetails = new JSONArray();

                                for (int i = 0; i < selectedIds.size(); i++) {
                                    JSONObject objUnit = new JSONObject();
                                    objUnit.put("player_id", String.valueOf(selectedIds.get(i)));

                                    // Scans the whole loaded list for the player with this id,
                                    // ignoring case. If no player matches, player_name and
                                    // player_pic are left out of that entry. If several match, the
                                    // last one wins.
                                    for (int k = 0; k < teamList.size(); k++) {
                                        if (teamList.get(k).getUserID().compareToIgnoreCase(String.valueOf(selectedIds.get(i))) == 0) {
                                            objUnit.put("player_name", teamList.get(k).getName());
                                            objUnit.put("player_pic", teamList.get(k).getImagePath());
                                        }

                                    }

                                    // Each role flag is the string "1" or "0". At most the player
                                    // whose id equals the stored role id gets "1", so the
                                    // vice-captain flag stays "0" for everyone until
                                    // setViceCaptainID stores a real id.
                                    if (String.valueOf(selectedIds.get(i)).compareToIgnoreCase(captainId) == 0) {
                                        objUnit.put("is_captain", "1");
                                    } else {
                                        objUnit.put("is_captain", "0");
                                    }

                                    if (String.valueOf(selectedIds.get(i)).compareToIgnoreCase(vicecaptainId) == 0) {
                                        objUnit.put("is_vicecaptain", "1");
                                    } else {
                                        objUnit.put("is_vicecaptain", "0");
                                    }

                                    if (String.valueOf(selectedIds.get(i)).compareToIgnoreCase(keepeId) == 0) {
                                        objUnit.put("is_keeper", "1");
                                    } else {
                                        objUnit.put("is_keeper", "0");
                                    }
                                    teamDetails.put(objUnit);
                                }

                                jsonDetails.put("team_details", teamDetails);

                                // Writes to the same PREFS_NAME file as pref, through the
                                // application context.
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();

                                // With returnCode 1 the team goes under TEAM1. Any other value,
                                // including the default 0, stores it under TEAM2.
                                if (returnCode == 1) {
                                    editor.putString(Constants.TEAM1, jsonDetails.toString());
                                } else {
                                    editor.putString(Constants.TEAM2, jsonDetails.toString());
                                }

                                // commit() writes synchronously, so the data is on disk before the
                                // activity can finish below.
                                editor.commit();

                                System.out.println("### JSON " + jsonDetails.toString());

                                // The team is already saved at this point, whatever its size. With
                                // 9 players this dialog appears, and the result is set and the
                                // activity finished only when OK is tapped. Cancelling the dialog
                                // with back leaves the activity open.
                                if (selectedIds.size() < 11) {
                                    final View dialogView = getLayoutInflater().inflate(R.layout.ok_button_dialog_box, null);

                                    Button okButton = dialogView.findViewById(R.id.okButton);
                                    TextView messageTV = dialogView.findViewById(R.id.messageTV);
                                    messageTV.setText("Team players are less than 11");

                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Intent returnIntent = new Intent();
                                            setResult(returnCode, returnIntent);
                                            finish();
                                        }
                                    });

                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MakeTeamActivity.this);
                                    dialogBuilder.setView(dialogView);
                                    dialogBuilder.setCancelable(true);
                                    dialog = dialogBuilder.create();
                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    dialog.show();

                                }

                                // Same flow as above for more than 11 players: for example, with
                                // 12 players the dialog appears and OK finishes with returnCode.
                                if (selectedIds.size() > 11) {
                                    final View dialogView = getLayoutInflater().inflate(R.layout.ok_button_dialog_box, null);

                                    Button okButton = dialogView.findViewById(R.id.okButton);
                                    TextView messageTV = dialogView.findViewById(R.id.messageTV);
                                    messageTV.setText("Team players are greater than 11");

                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Intent returnIntent = new Intent();
                                            setResult(returnCode, returnIntent);
                                            finish();
                                        }
                                    });

                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MakeTeamActivity.this);
                                    dialogBuilder.setView(dialogView);
                                    dialogBuilder.setCancelable(true);
                                    dialog = dialogBuilder.create();
                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    dialog.show();

                                }

                                // With exactly 11 players, no dialog is shown and the activity
                                // returns returnCode at once.
                                if (selectedIds.size() == 11) {
                                    Intent returnIntent = new Intent();
                                    setResult(returnCode, returnIntent);
                                    finish();
                                }

                            } catch (Exception e) {
                                // A JSON or preference failure only prints the trace. The activity
                                // stays open and no result is set.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Overlays tdaRL while either network task runs; both tasks show it before they start and
        // hide it when they are done.
        loadingView = new LoadingView.Builder(MakeTeamActivity.this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tdaRL);

        recyclerViewMyTeamPlayer = findViewById(R.id.recyclerViewMyTeamPlayer);
        // The adapter gets the shared teamList and this activity.
        tAdapter = new MakeTeamAdapter(teamList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerViewMyTeamPlayer.setLayoutManager(mLayoutManager);
        recyclerViewMyTeamPlayer.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyTeamPlayer.setAdapter(tAdapter);

        // Opens a chooser with three ways to add a player. Each button first dismisses the chooser
        // and then starts its own flow.
        addPlayerFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogLayout = LayoutInflater.from(MakeTeamActivity.this).inflate(R.layout.add_player_dialog_box, null);
                AlertDialog dialogBuilder = new AlertDialog.Builder(MakeTeamActivity.this).create();

                dialogBuilder.setView(dialogLayout);

                View contactAddBtn = dialogLayout.findViewById(R.id.contactAddBtn);
                View searchAndAddBtn = dialogLayout.findViewById(R.id.searchAndAddBtn);
                View addNewBtn = dialogLayout.findViewById(R.id.AddNewBtn);

                // Picking from Phone.CONTENT_URI returns a Uri for a single phone row, which gives
                // contactPicked the NUMBER and DISPLAY_NAME columns it reads.
                contactAddBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();

                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);

                    }
                });

                // Started without a result request; when the user comes back, onResume fetches the
                // list again and shows any player added there.
                searchAndAddBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        Intent SearchAndAddPlayerActivity = new Intent(MakeTeamActivity.this, SearchAndAddPlayerActivity.class);
                        SearchAndAddPlayerActivity.putExtra("team_id", teamId);
                        startActivity(SearchAndAddPlayerActivity);
                    }
                });

                // Opens the manual entry form, which validates the input and posts it through
                // AddPlayerTask.
                addNewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        addNewContact();
                    }
                });

                dialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialogBuilder.show();

            }
        });

        // The instruction popup is assigned to the shared dialog field, so its OK button closes
        // it.
        showNotification();
    }

    // Checker Permission _______________
    public void permissionChecker() {
        // The permission is requested only when it is not granted and the system reports that no
        // rationale is needed. In the other cases nothing is requested here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(
                this, android.Manifest.permission.READ_CONTACTS)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, android.Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{
                                android.Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACT);
            }
        }
    }
    // Checker Permission _______________

    // Permission Result Based on Request Code  _______________
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A grant needs no action. A denial, or an empty grantResults when the request was
        // interrupted, shows a short toast.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACT:
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "No permission to receive sms", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    // Permission Result Based on Request Code  _______________


    @Override
    protected void onResume() {
        // Runs after onCreate and again every time the activity returns to the foreground. When
        // the device is offline, the list is not reloaded and the shared internet alert is shown
        // instead.
        super.onResume();
        if (Constants.isNetworkAvailable(MakeTeamActivity.this)) {

            // The activity passed in is not stored; the task reaches this activity's fields as an
            // inner class.
            MyTeamAsyncTask myTeamAsyncTask = new MyTeamAsyncTask(MakeTeamActivity.this);
            myTeamAsyncTask.execute();

        } else {
            Constants.internetAlert(MakeTeamActivity.this);
        }
    }

    /**
     * Up runs the same save as Done, but the checks go in the order captain, player count, keeper.
     * When the player count is not 11, a message is shown and the activity stays open. Returning
     * true consumes the press, so Up leaves only when finish() is called below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                selectedIds = tAdapter.getSelection();

                if (captainId.compareToIgnoreCase("0") == 0) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(MakeTeamActivity.this);
                    } else {
                        builder = new AlertDialog.Builder(MakeTeamActivity.this);
                    }
                    builder.setTitle("Team Selection Alert ")
                            .setMessage("Please select team captain")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // The button only closes the alert, leaving the user on this
                                // screen to fix the selection.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                } else {

                    if (selectedIds.size() <= 1) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(MakeTeamActivity.this);
                        } else {
                            builder = new AlertDialog.Builder(MakeTeamActivity.this);
                        }
                        builder.setTitle("Team Selection Alert ")
                                .setMessage("Please select players")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.mipmap.ic_launcher)
                                .show();
                    } else {
                        if (keepeId.compareToIgnoreCase("0") == 0) {
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(MakeTeamActivity.this);
                            } else {
                                builder = new AlertDialog.Builder(MakeTeamActivity.this);
                            }
                            builder.setTitle("Team Selection Alert ")
                                    .setMessage("Please select team wicket keeper")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .show();
                        } else {


                            // Same captain and keeper membership check as the Done button: the
                            // keeper result overrides the captain result when both are missing.
                            int check = 0;
                            if (selectedIds.contains(captainId) == false) {
                                check = 1;
                            }

                            if (selectedIds.contains(keepeId) == false) {
                                check = 3;
                            }


                            if (selectedIds.size() <= 1) {
                                showTeamSelectionNotification("No players are select. Please select players");
                            }

                            if (check == 1) {
                                showTeamSelectionNotification("Captain should be from selected player list");
                            } else if (check == 3) {
                                showTeamSelectionNotification("Wicket-Keeper should be from selected player list");
                            } else {
                                try {
                                    JSONObject jsonDetails = new JSONObject();
                                    jsonDetails.put("team_id", teamId);
                                    JSONArray teamDetails = new JSONArray();

                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        JSONObject objUnit = new JSONObject();
                                        objUnit.put("player_id", String.valueOf(selectedIds.get(i)));

                                        for (int k = 0; k < teamList.size(); k++) {
                                            if (teamList.get(k).getUserID().compareToIgnoreCase(String.valueOf(selectedIds.get(i))) == 0) {
                                                objUnit.put("player_name", teamList.get(k).getName());
                                                objUnit.put("player_pic", teamList.get(k).getImagePath());
                                            }

                                        }

                                        if (String.valueOf(selectedIds.get(i)).compareToIgnoreCase(captainId) == 0) {
                                            objUnit.put("is_captain", "1");
                                        } else {
                                            objUnit.put("is_captain", "0");
                                        }

                                        if (String.valueOf(selectedIds.get(i)).compareToIgnoreCase(vicecaptainId) == 0) {
                                            objUnit.put("is_vicecaptain", "1");
                                        } else {
                                            objUnit.put("is_vicecaptain", "0");
                                        }

                                        if (String.valueOf(selectedIds.get(i)).compareToIgnoreCase(keepeId) == 0) {
                                            objUnit.put("is_keeper", "1");
                                        } else {
                                            objUnit.put("is_keeper", "0");
                                        }
                                        teamDetails.put(objUnit);
                                    }

                                    jsonDetails.put("team_details", teamDetails);

                                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();

                                    if (returnCode == 1) {
                                        editor.putString(Constants.TEAM1, jsonDetails.toString());
                                    } else {
                                        editor.putString(Constants.TEAM2, jsonDetails.toString());
                                    }

                                    editor.commit();

                                    System.out.println("### JSON " + jsonDetails.toString());

                                    // Unlike Done, fewer or more than 11 players only shows a
                                    // message here. The JSON has already been committed, but no
                                    // result is set and the activity stays open.
                                    if (selectedIds.size() < 11) {
                                        showTeamSelectionNotification("Team players are less than 11");
                                    }

                                    if (selectedIds.size() > 11) {
                                        showTeamSelectionNotification("Team players are greater than 11");
                                    }

                                    if (selectedIds.size() == 11) {
                                        Intent returnIntent = new Intent();
                                        setResult(returnCode, returnIntent);
                                        finish();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On failure the press is handed to the superclass, and its
                                    // return value is used instead of true.
                                    return super.onOptionsItemSelected(item);
                                }
                            }
                        }

                    }
                }

                // Every branch above except the exception path ends here, reporting the Up press
                // as handled.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Manual entry: the dialog collects first name, last name, phone number and country, then
     * validates on Done. The AlertDialog closes when Done is tapped even if validation fails, so
     * the user has to reopen the form.
     */
    private void addNewContact() {
        View layout_root = getLayoutInflater().inflate(R.layout.player_phone_details_dialog_box, null);
        final EditText playerFirstName = layout_root.findViewById(R.id.playerFirstName);
        final EditText playerLastName = layout_root.findViewById(R.id.playerLastName);
        final EditText playerPhoneNumber = layout_root.findViewById(R.id.playerPhoneNumber);
        final CountryCodePicker ccp = layout_root.findViewById(R.id.ccp);

        AlertDialog.Builder builder = new AlertDialog.Builder(MakeTeamActivity.this);
        builder.setTitle("Info");

        builder.setView(layout_root);
        builder.setCancelable(true);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Removes everything except digits. For example, "+1 (555) 010-2030" becomes
                // "15550102030".
                String txtFinal = playerPhoneNumber.getText().toString().replaceAll("\\D+", "");

                txtFinal = txtFinal.replaceAll("\\s+", "");

                // Keeps only the last 10 digits, so "15550102030" becomes "5550102030". Shorter
                // input comes back unchanged and fails the length check below.
                String cellNumber = getLastnCharacters(txtFinal, 10);

                // Checks run in order (first name, last name, at least 10 digits), and only the
                // first failure is reported.
                if (playerFirstName.getText().toString().length() == 0) {
                    FancyToast.makeText(MakeTeamActivity.this, "First name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                } else if (playerLastName.getText().toString().length() == 0) {
                    FancyToast.makeText(MakeTeamActivity.this, "Last name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                } else if (cellNumber.length() < 10) {
                    FancyToast.makeText(MakeTeamActivity.this, "Phone number should be minimum 10 digits.", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                } else {
                    System.out.println("cellNumber " + cellNumber);
                    boolean matchingPhone = false;
                    // Duplicate check compares the 10-digit number with each loaded player's
                    // telephone exactly, ignoring case. A number stored in another format is not
                    // treated as a match.
                    for (int i = 0; i < teamList.size(); i++) {

                        if (teamList.get(i).getTelephone().compareToIgnoreCase(cellNumber) == 0) {
                            matchingPhone = true;
                            System.out.println("Matching number");
                            break;
                        }
                    }

                    String playerName = playerFirstName.getText().toString() + " " + playerLastName.getText().toString();

                    if (matchingPhone == false) {
                        // The country code comes from the picker, including its leading plus, and
                        // is sent separately from the 10-digit number.
                        String countryCode = ccp.getSelectedCountryCodeWithPlus();

                        AddPlayerTask addPlayerTask = new AddPlayerTask(MakeTeamActivity.this, playerName, countryCode, cellNumber);
                        addPlayerTask.execute();
                    } else {
                        FancyToast.makeText(MakeTeamActivity.this, "Already added", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                    }
                }
            }
        });

        // Stored in the shared dialog field like the other popups.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown once per onCreate to explain how selection works. Its OK button closes the dialog
     * through the shared field.
     */
    private void showNotification() {
        final View dialogView = getLayoutInflater().inflate(R.layout.ok_button_dialog_box, null);

        Button okButton = dialogView.findViewById(R.id.okButton);
        TextView messageTV = dialogView.findViewById(R.id.messageTV);
        messageTV.setText("Please click to select player from list. Also select captain & keeper. In case you want to add new player to this player list, add players prior to select in order to avoid loosing player selection data");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MakeTeamActivity.this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Generic one-button message popup used by the validation paths. Each call replaces the shared
     * dialog field with the new popup.
     */
    private void showTeamSelectionNotification(String message) {
        final View dialogView = getLayoutInflater().inflate(R.layout.ok_button_dialog_box, null);

        Button okButton = dialogView.findViewById(R.id.okButton);
        TextView messageTV = dialogView.findViewById(R.id.messageTV);
        messageTV.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MakeTeamActivity.this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * The result code is checked before the request code. Any result other than RESULT_OK, such as
     * the user backing out of the picker, shows the failure toast whatever the request was. An OK
     * result for another request code does nothing.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (resultCode) {

            case Activity.RESULT_OK:
                switch (reqCode) {
                    case RESULT_PICK_CONTACT:
                        contactPicked(data);
                        break;
                }
                break;
            default:
                FancyToast.makeText(MakeTeamActivity.this, "Failed to pick contact. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }
    }

    /**
     * Reads the picked phone row and, when it has at least 10 digits, opens the entry form with
     * the name and number filled in. The number field is locked, so only the names can be edited
     * before Done.
     */
    private void contactPicked(Intent data) {
        try {

            String phoneNo = null;
            String name = null;

            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // Only the first row of the result is read. The values are fetched by column name, so
            // column order does not matter.
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            phoneNo = cursor.getString(phoneIndex);
            name = cursor.getString(nameIndex);
            // The cursor is closed as soon as the two strings are copied out, before any dialog
            // work.
            cursor.close();

            System.out.println("phoneNo " + phoneNo);
            System.out.println("name " + name);

            // "+44 7700 900123" becomes "447700900123" (12 digits), which passes the check below
            // and is cut to "7700900123".
            String txtFinal = phoneNo.replaceAll("\\D+", "");
            System.out.println("added phone no 1111 " + txtFinal);

            if (txtFinal.length() >= 10) {
                final String cellNumber = getLastnCharacters(txtFinal, 10);

                View layout_root = getLayoutInflater().inflate(R.layout.player_phone_details_dialog_box, null);
                final EditText playerFirstName = layout_root.findViewById(R.id.playerFirstName);
                final EditText playerLastName = layout_root.findViewById(R.id.playerLastName);
                final EditText playerPhoneNumber = layout_root.findViewById(R.id.playerPhoneNumber);
                final CountryCodePicker ccp = layout_root.findViewById(R.id.ccp);

                // Splits the display name on whitespace and uses at most two words: "Ann Marie
                // Lee" fills "Ann" and "Marie" and drops "Lee". A one-word name leaves the last
                // name empty, which the Done check then rejects.
                String[] separated = name.split("\\s+");
                if (separated.length >= 2) {
                    playerFirstName.setText(separated[0]);
                    playerLastName.setText(separated[1]);
                } else if (separated.length == 1) {
                    playerFirstName.setText(separated[0]);
                    playerLastName.setText("");
                } else {
                    playerFirstName.setText("");
                    playerLastName.setText("");
                }

                playerPhoneNumber.setText(cellNumber);
                // The number is locked to the picked contact's value, so the Done handler needs to
                // validate only the names.
                playerPhoneNumber.setEnabled(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(MakeTeamActivity.this);
                builder.setTitle("Info");

                builder.setView(layout_root);
                builder.setCancelable(true);
                // Same duplicate check and upload as manual entry, but using the cellNumber
                // captured from the contact.
                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (playerFirstName.getText().toString().length() == 0) {
                            FancyToast.makeText(MakeTeamActivity.this, "First name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                        } else if (playerLastName.getText().toString().length() == 0) {
                            FancyToast.makeText(MakeTeamActivity.this, "Last name of player is missing", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                        } else {


                            System.out.println("cellNumber " + cellNumber);
                            boolean matchingPhone = false;
                            for (int i = 0; i < teamList.size(); i++) {

                                if (teamList.get(i).getTelephone().compareToIgnoreCase(cellNumber) == 0) {
                                    matchingPhone = true;
                                    System.out.println("Matching number");
                                    break;
                                }
                            }

                            String playerName = playerFirstName.getText().toString() + " " + playerLastName.getText().toString();

                            if (matchingPhone == false) {
                                // The country code is taken from the picker's current choice, not
                                // worked out from the contact's number.
                                String countryCode = ccp.getSelectedCountryCodeWithPlus();

                                AddPlayerTask addPlayerTask = new AddPlayerTask(MakeTeamActivity.this, playerName, countryCode, cellNumber);
                                addPlayerTask.execute();
                            } else {
                                FancyToast.makeText(MakeTeamActivity.this, "Already added", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                            }
                        }
                    }
                });

                dialog = builder.create();
                dialog.show();
            } else {
                FancyToast.makeText(this, "Phone number should be minimum 10 digits", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }
        } catch (Exception e) {
            // Any failure while reading the contact is only printed, and no dialog or toast is
            // shown; for example, a null display name fails at the split.
            e.printStackTrace();
        }
    }

    /**
     * Returns the last count characters. For "15550102030" with count 10, length 11 gives
     * substring(1), which is "5550102030". A string of count characters or fewer is returned as it
     * is.
     */
    String getLastnCharacters(String s, int count) {
        int length = s.length();
        if (length <= count) {
            return s;
        }
        return s.substring(length - count);
    }

    /**
     * Runs on the background thread of MyTeamAsyncTask. It POSTs team_id and the stored user id as
     * a form-encoded body and returns the response text, or null on a non-200 status or any
     * exception.
     */
    public String getMyTeam() {
        try {
            URL url = new URL(Constants.BASE_URL + "api" + "/GetTeamPlayerById.php");

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Passing null key and trust managers to init makes the TLS context use the platform
            // defaults.
            SSLContext mySSLContext = SSLContext.getInstance("TLS");
            mySSLContext.init(null, null, new java.security.SecureRandom());
            conn.setSSLSocketFactory(mySSLContext.getSocketFactory());

            // gzip is requested, and the body is always read through GZIPInputStream below. A
            // response that is not compressed makes that constructor throw, and the method returns
            // null.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Expires", "-1");

            conn.setReadTimeout(Constants.timeOut);
            conn.setConnectTimeout(Constants.timeOut);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The encoded query becomes the POST body, for example "team_id=7&id=42". The user id
            // falls back to "0" when none is stored.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("team_id", teamId)
                    .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));


            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            System.out.println("responseCode " + responseCode);

            // Only HTTP 200 is read. Any other status falls through to return null.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                GZIPInputStream gzin = new GZIPInputStream(in);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gzin));

                String line;
                String result = "";

                // Lines are joined without separators, which a JSON parser does not need.
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }

                System.out.println("##response " + result);

                return result;
            }

        } catch (Exception e) {
            // Failures are only printed. The caller sees null and shows its generic error toast.
            System.out.println("Exception " + e.toString());
        }
        return null;
    }

    /**
     * Stores the chosen captain id used by the Done and Up checks. Passing "0" marks the captain
     * as not chosen.
     */
    public void setCaptainID(String captainID) {
        captainId = captainID;
    }

    /**
     * The vice-captain id is only used to set is_vicecaptain in the saved JSON; no check requires
     * it.
     */
    public void setViceCaptainID(String vicecaptainID) {
        vicecaptainId = vicecaptainID;
    }

    /**
     * Stores the keeper id. Passing "0" makes the Done and Up checks ask for a wicket keeper.
     */
    public void setKeeperID(String keeperID) {
        keepeId = keeperID;
    }

    public String getCaptainID() {
        return captainId;
    }

    public String getViceCaptainID() {
        return vicecaptainId;
    }

    public String getKeeperID() {
        return keepeId;
    }

    /**
     * Shows the count on one line and "players" below it, and reveals the counter container that
     * onCreate hid.
     */
    public void setPlayerCount(String count) {
        playerCountTV.setText(count + "\nplayers");
        framelayout.setVisibility(View.VISIBLE);
        playerCountTV.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the roster off the main thread through getMyTeam, then rebuilds teamList on the main
     * thread in onPostExecute.
     */
    class MyTeamAsyncTask extends AsyncTask<Void, Void, String> {

        public MyTeamAsyncTask(MakeTeamActivity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getMyTeam();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.hide();
            // The old list is cleared and the adapter notified before parsing, so stale players
            // disappear even when the fetch fails.
            teamList.clear();
            tAdapter.notifyDataSetChanged();

            if (result != null) {
                try {
                    // The server must return a top-level JSON array. An object or malformed text
                    // throws and shows the error toast.
                    JSONArray jsonArray = new JSONArray(result);

                    // An empty array swaps the list for the no-data view. A non-empty one reverses
                    // that.
                    if (jsonArray.length() == 0) {
                        nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewMyTeamPlayer.setVisibility(View.GONE);
                    } else {
                        nodatafoundRL.setVisibility(View.GONE);
                        recyclerViewMyTeamPlayer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TeamPlayerModel teamModel = new TeamPlayerModel();

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each element must have all six keys as strings; a missing key throws
                            // getString and ends the loop at that element.
                            teamModel.setUserID(jsonObject.getString("user_profile_id"));
                            teamModel.setTelephone(jsonObject.getString("telephone"));
                            // The display name is built as first name, a space, then last name.
                            teamModel.setName(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                            teamModel.setImagePath(jsonObject.getString("image_path"));
                            teamModel.setIsPhoneVerfied(jsonObject.getString("phone_verified"));
                            teamList.add(teamModel);
                        }

                        tAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(MakeTeamActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(MakeTeamActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

    /**
     * Posts one new player (name, country code, 10-digit phone, team and user id) to the server,
     * then restarts the activity so the list is loaded again.
     */
    class AddPlayerTask extends AsyncTask<Void, Void, String> {
        String playerName, countryCode, playerPhone;

        /**
         * Only the three strings are kept; the activity reference is not used.
         */
        public AddPlayerTask(MakeTeamActivity activity, String name, String playerCountryCode, String playerphone) {
            playerName = name;
            playerPhone = playerphone;
            countryCode = playerCountryCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Same connection setup and gzip response handling as getMyTeam, but for the
            // add-player endpoint.
            try {
                URL url = new URL(Constants.BASE_URL + "api" + "/AddPlayerFromContact.php");

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                SSLContext mySSLContext = SSLContext.getInstance("TLS");
                mySSLContext.init(null, null, new java.security.SecureRandom());
                conn.setSSLSocketFactory(mySSLContext.getSocketFactory());

                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Expires", "-1");

                conn.setReadTimeout(Constants.timeOut);
                conn.setConnectTimeout(Constants.timeOut);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The five fields are sent as a form-encoded POST body; the user id falls back to
                // "0" when none is stored.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("name", playerName)
                        .appendQueryParameter("countryCode", countryCode)
                        .appendQueryParameter("telephone", playerPhone)
                        .appendQueryParameter("team_id", teamId)
                        .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));


                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                int responseCode = conn.getResponseCode();

                System.out.println("responseCode " + responseCode);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    GZIPInputStream gzin = new GZIPInputStream(in);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gzin));

                    String line;
                    String result = "";

                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }

                    System.out.println("##response " + result);

                    return result;
                }

            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.hide();

            if (result != null) {
                try {
                    // The reply must be a JSON object with a "msg" string, which is shown as a
                    // success toast whatever it says. A reply without "msg" shows the error toast
                    // and the activity is not restarted.
                    JSONObject jsonObject = new JSONObject(result);
                    FancyToast.makeText(MakeTeamActivity.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    teamList.clear();

                    // finish() followed by startActivity(getIntent()) relaunches with the same
                    // teamID and returnCode extras. The player list is fetched again, and
                    // selections in this instance are lost, as the start-up notice warns.
                    finish();
                    startActivity(getIntent());
                } catch (Exception e) {
                    FancyToast.makeText(MakeTeamActivity.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(MakeTeamActivity.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
