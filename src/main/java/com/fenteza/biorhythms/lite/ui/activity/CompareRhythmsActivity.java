/*
 * Shows how two stored users' biorhythms line up, with one bar for each of four cycles plus a bar
 * for their mean, and lets either user be swapped through the user list. initContent fills the two
 * user slots from the launching extras or from the last used user, then draws the buttons and
 * bars. A pick made from a button comes back through onActivityResult, which reloads that user
 * from storage and redraws. The slots are static, so a chosen pair carries over into the next
 * instance in the same process. userChanged decides both whether initContent may overwrite the
 * slots and which result finish returns.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.core.BiorhythmCalc;
import com.fenteza.biorhythms.lite.core.CycleConstants;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.ui.view.CompareRhythmIndicator;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CompareRhythmsActivity extends ShareActivity {
    /**
     * Static, so the chosen pair outlives this activity instance; both initContent and
     * updateIndicators reload the slots by name so stored edits show.
     */
    private static UserInfo firstUser = null;
    private static UserInfo secondUser = null;
    /**
     * Last user received, either from the launching extras or from a list result; only its name is
     * used to reload a slot.
     */
    private UserInfo currentUser = null;

    private Button firstUserButton;
    private Button secondUserButton;
    private Button cancelButton;

    private CompareRhythmIndicator physicalIndicator;
    private CompareRhythmIndicator emotionalIndicator;
    private CompareRhythmIndicator intellectualIndicator;
    private CompareRhythmIndicator intuitiveIndicator;
    private CompareRhythmIndicator overallIndicator;
    /**
     * Turns true on the first OK result from the user list. From then on initContent no longer
     * resets the slots, and finish reports RESULT_OK.
     */
    private boolean userChanged = false;

    @Override
    public void initContent() {
        setContentView(R.layout.compare_rhythms_layout);
        super.initContent();

        firstUserButton = (Button) findViewById(R.id.FirstUser_button);
        secondUserButton = (Button) findViewById(R.id.SecondUser_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        physicalIndicator = (CompareRhythmIndicator) findViewById(R.id.progressbar_0);
        emotionalIndicator = (CompareRhythmIndicator) findViewById(R.id.progressbar_1);
        intellectualIndicator = (CompareRhythmIndicator) findViewById(R.id.progressbar_2);
        intuitiveIndicator = (CompareRhythmIndicator) findViewById(R.id.progressbar_3);
        overallIndicator = (CompareRhythmIndicator) findViewById(R.id.progressbar_4);

        Bundle bundle = null;
        if (getIntent() != null)
            bundle = getIntent().getExtras();
        if (bundle != null) {
            // Picks that survived from an earlier visit are refreshed from storage by name, so
            // edits made since then appear.
            if (firstUser != null)
                firstUser = UserStorage.loadUser(getBaseContext(),
                        firstUser.name);
            if (secondUser != null)
                secondUser = UserStorage.loadUser(getBaseContext(),
                        secondUser.name);

            currentUser = (UserInfo) bundle
                    .getSerializable("com.fenteza.biorhythms.lite.CURRENT_USER");

            // Either branch leaves the passed user in the slot: a stored copy if the slot was
            // empty and storage has users, otherwise the passed object itself. Any earlier pick is
            // replaced, but not once a pick came back: onStart runs this again on the return.
            if (currentUser != null && !userChanged) {

                // Example: on a first visit that passes in a saved user, both slots are empty and
                // storage is not, so both load that user and the bars compare the user with
                // itself.
                if (firstUser == null && !UserStorage.hasNoUsers(this))
                    firstUser = UserStorage.loadUser(getBaseContext(),
                            currentUser.name);
                else
                    firstUser = currentUser;

                if (secondUser == null && !UserStorage.hasNoUsers(this))
                    secondUser = UserStorage.loadUser(getBaseContext(),
                            currentUser.name);
                else
                    secondUser = currentUser;
            }

        } else {
            // Without extras, both slots take the last used user when storage has any; otherwise
            // they keep their static values.
            if (!UserStorage.hasNoUsers(this)) {
                firstUser = UserStorage.getLastUser(getBaseContext());
                secondUser = UserStorage.getLastUser(getBaseContext());
            }
        }

        updateUserButtons();
        updateIndicators();

        firstUserButton.setOnClickListener(this);
        secondUserButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Each button shows its user's name with underscores turned into spaces, followed by the birth
     * date in the short local format. For example, a_b becomes "a b ( date )". An empty slot shows
     * the select prompt. Returns early if called before initContent has found the buttons.
     */
    void updateUserButtons() {
        if (firstUserButton == null || secondUserButton == null) {
            return;
        }
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

        if (firstUser != null) {
            String buttonText;
            Calendar calDate = BiorhythmCalc.makeDate(firstUser.birthDay,
                    firstUser.birthMonth, firstUser.birthYear);
            buttonText = df.format(calDate.getTime());
            firstUserButton.setText(firstUser.name.replaceAll("_", " ") + " " +
                    "( " + buttonText + " )");
        } else {
            firstUserButton.setText(getString(R.string.select_user_str));
        }

        if (secondUser != null) {
            String buttonText;
            Calendar calDate = BiorhythmCalc.makeDate(secondUser.birthDay,
                    secondUser.birthMonth, secondUser.birthYear);
            buttonText = df.format(calDate.getTime());
            secondUserButton.setText(secondUser.name.replaceAll("_", " ") + " " +
                    "( " + buttonText + " )");
        } else {
            secondUserButton.setText(getString(R.string.select_user_str));
        }
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // The result intent carries no extras; only the result code tells the caller whether a
        // pick was made.
        setResult(userChanged ? RESULT_OK : RESULT_CANCELED, resultIntent);
        super.finish();
    }

    /**
     * Reloads both slots by name when storage has users, so the bars use stored data; with storage
     * empty, the in-memory objects are used as they are.
     */
    void updateIndicators() {
        if (!UserStorage.hasNoUsers(this)) {
            if (firstUser != null)
                firstUser = UserStorage.loadUser(getBaseContext(),
                        firstUser.name);
            if (secondUser != null)
                secondUser = UserStorage.loadUser(getBaseContext(),
                        secondUser.name);
        }

        // Both slots must be filled to compare. The four cycle percentages are summed for the
        // mean, e.g. 80 + 60 + 40 + 20 = 200 gives an overall value of 50.0.
        if ((firstUser != null) && (secondUser != null)) {
            Calendar birthDate1 = BiorhythmCalc.makeDate(firstUser.birthDay,
                    firstUser.birthMonth, firstUser.birthYear);
            Calendar birthDate2 = BiorhythmCalc.makeDate(secondUser.birthDay,
                    secondUser.birthMonth, secondUser.birthYear);

            float perc = BiorhythmCalc.cyclePercentAt(birthDate1, birthDate2,
                    CycleConstants.physicalPeriod);
            float percSum = perc;
            // Progress takes the truncated value while the text shows the float, e.g. 72.5 gives
            // progress 72 and the text "72.5%".
            physicalIndicator.setProgress((int) perc);
            physicalIndicator.setText(getString(R.string.physical_rhtm_str)
                    + ": " + perc + "%");

            perc = BiorhythmCalc.cyclePercentAt(birthDate1, birthDate2,
                    CycleConstants.emotionalPeriod);
            percSum += perc;
            emotionalIndicator.setProgress((int) perc);
            emotionalIndicator.setText(getString(R.string.emotional_rhtm_str)
                    + ": " + perc + "%");

            perc = BiorhythmCalc.cyclePercentAt(birthDate1, birthDate2,
                    CycleConstants.intellectualPeriod);
            percSum += perc;
            intellectualIndicator.setProgress((int) perc);
            intellectualIndicator.setText(getString(R.string.intellectual_rhtm_str)
                    + ": " + perc + "%");

            perc = BiorhythmCalc.cyclePercentAt(birthDate1, birthDate2,
                    CycleConstants.intuitivePeriod);
            percSum += perc;
            intuitiveIndicator.setProgress((int) perc);
            intuitiveIndicator.setText(getString(R.string.intuitive_rhtm_str)
                    + ": " + perc + "%");

            // overall compatibility is the mean of the four rhythms
            double overall = percSum / 4.0;
            overallIndicator.setProgress((int) overall);
            overallIndicator.setText(getString(R.string.overall_compat_str)
                    + ": " + overall + "%");
        } else {
            // With a slot empty, every bar is zeroed and its text cleared, so no bar keeps showing
            // an earlier pair.
            physicalIndicator.setProgress(0);
            physicalIndicator.setText("");

            emotionalIndicator.setProgress(0);
            emotionalIndicator.setText("");

            intellectualIndicator.setProgress(0);
            intellectualIndicator.setText("");

            intuitiveIndicator.setProgress(0);
            intuitiveIndicator.setText("");

            overallIndicator.setProgress(0);
            overallIndicator.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 3: first user selected, 4: second user selected
            if (requestCode == 3) {
                // Request codes 3 and 4 match the ones onClick sends. An OK result reloads the
                // chosen user by name into the matching slot.
                if (resultCode == RESULT_OK) {
                    currentUser = (UserInfo) data
                            .getSerializableExtra("com.fenteza.biorhythms.lite.CURRENT_USER");
                    if (currentUser != null)
                        firstUser = UserStorage.loadUser(getBaseContext(),
                                currentUser.name);
                }
            } else if (requestCode == 4) {
                if (resultCode == RESULT_OK) {
                    currentUser = (UserInfo) data
                            .getSerializableExtra("com.fenteza.biorhythms.lite.CURRENT_USER");
                    if (currentUser != null)
                        secondUser = UserStorage.loadUser(getBaseContext(),
                                currentUser.name);
                }
            }
            // Any OK result sets userChanged, whatever its request code. The redraw below runs for
            // every result, cancelled ones included.
            if (resultCode == RESULT_OK)
                userChanged = true;

            updateIndicators();
            updateUserButtons();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent newActivity;
        // Both user buttons open the user list with the request code that onActivityResult
        // expects. Any other id, the cancel button among them, gets only what super.onClick does.
        switch (v.getId()) {
            case R.id.FirstUser_button:
                newActivity = new Intent(this, ListUsersActivity.class);
                // If a list screen is already in the task, the activities above it are cleared and
                // that screen is reused instead of a new one being stacked.
                newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(newActivity, 3);
                break;
            case R.id.SecondUser_button:
                newActivity = new Intent(this, ListUsersActivity.class);
                newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(newActivity, 4);
                break;
            default:
                break;
        }
    }
}
