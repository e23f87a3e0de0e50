/*
 * Runs the main biorhythm chart screen around one current user, whose current date is the start of
 * the shown window and whose forecastDays is the offset of the selected day within it. It draws
 * that user through a RhythmsPanel and saves changes through UserStorage only when stored users
 * exist. onCreate bumps the launch counter that drives the rate panel. initContent then builds the
 * layout once, takes a user from the launch intent, the application or storage, and may move the
 * window to today. Taps either shift the date or open other screens under request codes 1 to 7,
 * and onActivityResult reconciles the user that comes back; chart work is queued on an
 * OperationsQueue whose tasks post back to the UI thread.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.MainApplication;
import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserBase;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.core.AppUtils;
import com.fenteza.biorhythms.lite.core.BiorhythmCalc;
import com.fenteza.biorhythms.lite.core.MenuItem2;
import com.fenteza.biorhythms.lite.core.OperationsQueue;
import com.fenteza.biorhythms.lite.core.RhythmsPanel;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.ui.adapter.SelectItemAdapter;
import com.fenteza.biorhythms.lite.ui.view.CustomAdView;
import com.fenteza.biorhythms.lite.ui.view.spinner.SelectItemSpinner;
import com.fenteza.biorhythms.lite.ui.view.spinner.SpinnerMenuButton;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, RhythmsPanel.PositionListener, SelectItemSpinner.OnPressControlListener {
    /**
     * Static, so it outlives one activity instance; onCreate reloads it from the stored setting,
     * the close button clears it only until the next onCreate, and the ok and never buttons also
     * store false.
     */
    private static boolean rateEnabled = true;
    private UserInfo currentUser;
    private RhythmsPanel chartView;
    private Button selectUserButton;
    private ImageButton refreshButton;
    private ImageButton addUserButton;
    private SpinnerMenuButton menuButton;
    private Button predictionButton;
    private Button moveLeftButton;
    private Button moveRightButton;
    private TextView dateText;
    private OperationsQueue operationsQueue;
    private Button rateCloseButton;
    private Button rateOkButton;
    private Button rateNeverButton;
    private CustomAdView adView;
    /**
     * Whether storage had no users at the last result; it starts true, and onActivityResult
     * compares it with the current state to notice users appearing or disappearing.
     */
    private boolean hadNoUsers = true;
    /**
     * Set when returning from another screen so that the next refreshIfPending skips the startup
     * date reset once; refreshIfPending clears it again.
     */
    private boolean refreshPending = false;
    /**
     * False until initLayout inflates the layout; onActivityResult clears it after a settings
     * change so the layout is built again.
     */
    private boolean viewsReady = false;
    private List<UserBase> menuItems;


    /**
     * Builds an unsaved placeholder named Default with the given birth date, a window starting
     * seven days before today and all four rhythm lines hidden. The button shows today's date, not
     * the birth date. Since useDefaultUser passes today, the birth date is today and the window
     * starts a week before it.
     */
    private void setDefaultUser(int day, int month, int year) {
        currentUser = new UserInfo();
        currentUser.name = "Default";
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        int currentDay = calendar.get(Calendar.DATE);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        currentUser.setCurrentDate(currentDay, currentMonth, currentYear);
        currentUser.setBirthDate(day, month, year);
        currentUser.forecastDays = 7;
        currentUser.usePrecision = false;
        currentUser.showPhysical = false;
        currentUser.showEmotional = false;
        currentUser.showIntellectual = false;
        currentUser.showIntuitive = false;

        String currentDtString = AppUtils.formatDotDate(GregorianCalendar.getInstance().getTime()
        );
        selectUserButton.setText(currentUser.getDisplayName() + " ( "
                + currentDtString + " )"
        );
    }

    /**
     * Returns at once when the panel is shown; otherwise it hides the panel and re-enables ads,
     * undoing a setAdsEnabled(false) from shouldShowRate, so on this path ads stay off only while
     * the panel is visible.
     */
    private void checkRateReminder(Context context) {
        boolean canShowRate = shouldShowRate(context);

        if (canShowRate) return;

        hideRateView();
    }

    /**
     * The queued task only posts back to the UI thread, so showUser and chartView.update run
     * there. A null user leaves currentUser unchanged, but the chart is still updated with it.
     */
    private void loadUserAsync(final UserInfo user) {
        operationsQueue.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUser(user);
                        chartView.update(MainActivity.this, currentUser);
                    }
                });
            }
        });
    }

    /**
     * Puts the window start seven days before the given date, and forecastDays 7 then selects that
     * date itself: for 20 March the current date becomes 13 March, and 13 plus 7 is 20. Nothing is
     * saved here, and a null user is left alone.
     */
    private void setUserDate(Date dateToSet) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.clear();
        calendar.setTime(dateToSet);
        calendar.add(Calendar.DATE, -7);
        if (currentUser != null) {
            currentUser.setCurrentDate(calendar);
            currentUser.forecastDays = 7;
        }
    }

    /**
     * With resetDate, updateDate first moves the window to today or falls back to the default
     * user; without it only the chart is redrawn, as after the date picker.
     */
    private void refreshInBackground(final boolean resetDate) {
        operationsQueue.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resetDate) {
                            Date now = GregorianCalendar.getInstance().getTime();
                            updateDate(now);
                        }

                        chartView.update(MainActivity.this, currentUser);
                    }
                });
            }
        });
    }

    /**
     * A pending flag from a returned screen is consumed and the date reset skipped that once;
     * otherwise the stored refresh-on-startup setting decides.
     */
    private void refreshIfPending() {
        if (refreshPending) {
            refreshPending = false;
        } else {
            boolean needs = UserStorage.isRefreshOnStartup(this);

            resetDateIfNeeded(needs);
        }
    }

    /**
     * The stored counter was already incremented in onCreate, so it counts this launch. The panel
     * is offered when that count is a multiple of 5, on the 5th, 10th ... launch. Ads are switched
     * off in that case even when the panel stays hidden.
     */
    private boolean shouldShowRate(Context context) {
        if (AppUtils.isRateEnabled(context)) {
            Long launchCount = AppUtils.getRateCount(context);

            if (launchCount % 5 == 0) {
                setAdsEnabled(false);
                // Stored rating is enabled here, so a false static flag means the close button was
                // pressed in this session; the panel then stays hidden and false is returned.
                if (rateEnabled) {
                    setRateVisible(true);

                    return true;
                } else {
                    setRateVisible(false);
                }
            }
        }

        return false;
    }

    /**
     * Falls back to the default user when storage is empty or no user is set. Otherwise the window
     * moves to the given date and is saved only when a stored user with the same name exists, so
     * an unsaved user is not written here.
     */
    private void updateDate(Date now) {
        boolean noUsers = UserStorage.hasNoUsers(this);
        if (noUsers || currentUser == null) {
            useDefaultUser();
            return;
        }

        setUserDate(now);
        UserInfo existsUser = UserStorage.loadUser(this, currentUser.name);
        if (existsUser != null) {
            UserStorage.saveUser(getBaseContext(), currentUser);
        }
    }

    /**
     * The static flag on CustomAdView is set first, so it holds even if refreshing the view fails;
     * any exception from the lookup or refresh, such as a null view, is printed and ignored.
     */
    private void setAdsEnabled(boolean enable) {
        CustomAdView.setEnableAds(enable);
        CustomAdView customAdView;

        try {
            customAdView = (CustomAdView) findViewById(R.id.customAdView);
            customAdView.refreshAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adopts the user and shows its name with underscores as spaces, so my_name shows as my name,
     * beside the birth date the panel reports. A null user is ignored.
     */
    private void showUser(UserInfo user) {
        if (user == null) {
            return;
        }
        this.currentUser = user;
        Calendar bd = chartView.getBirthDate(this.currentUser);

        String bdString = AppUtils.formatDotDate(bd.getTime()
        );

        String userName = this.currentUser.name;
        String name = userName.replaceAll("_", " ");
        this.selectUserButton.setText(name + " ( "
                + bdString + " )"
        );
    }

    /**
     * Like the refresh paths, the queued task posts the date change and chartView.update to the UI
     * thread.
     */
    private void moveBackAsync(final int days) {
        operationsQueue.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shiftDateBack(days);
                        chartView.update(MainActivity.this, currentUser);
                    }
                });
            }
        });
    }

    /**
     * Counterpart of moveBackAsync; setRelativeDay computes the new window start.
     */
    private void moveForwardAsync(final int days) {
        operationsQueue.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRelativeDay(days);
                        chartView.update(MainActivity.this, currentUser);
                    }
                });
            }
        });
    }

    private void hideRateAndSetAds(boolean b) {
        setRateVisible(false);
        setAdsEnabled(b);
    }

    /**
     * The candidate start comes from getDateAt(-days). When it falls before the birth date, the
     * start is clamped to the birth date and forecastDays 0 selects birth itself; otherwise
     * forecastDays goes back to 7. Saved only when stored users exist.
     */
    private void shiftDateBack(int days) {
        if (currentUser == null) {
            useDefaultUser();
            return;
        }

        Calendar myBirthDate = currentUser.getBirthDate();
        Calendar currentDate = currentUser.getDateAt(-days);

        if (currentDate.before(myBirthDate)) {
            currentUser.forecastDays = 0;
            currentDate = myBirthDate;
        } else {
            currentUser.forecastDays = 7;
        }

        currentUser.setCurrentDate(currentDate);
        boolean noUsers = UserStorage.hasNoUsers(getBaseContext());
        if (!noUsers) {
            UserStorage.saveUser(getBaseContext(), currentUser);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden panel takes no room in the layout.
     */
    private void setRateVisible(boolean b) {
        LinearLayout rateLayout = findViewById(R.id.rateView_Layout);
        if (b) {
            rateLayout.setEnabled(true);
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setEnabled(false);
            rateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the window to today when the views are not marked ready or the setting is on; the user
     * is not saved here.
     */
    private void resetDateIfNeeded(boolean refreshOnStartupEnabled) {
        boolean resetNeeded = !viewsReady || refreshOnStartupEnabled;
        if (!resetNeeded) return;

        Date now = GregorianCalendar.getInstance().getTime();
        setUserDate(now);
    }

    /**
     * Unlike shiftDateBack there is no lower bound: the new start comes from
     * BiorhythmCalc.makeDateOffset on the current start, and forecastDays goes back to 7. Saved
     * only when stored users exist.
     */
    private void setRelativeDay(int days) {
        if (currentUser == null) {
            useDefaultUser();
            return;
        }

        Calendar calendar = BiorhythmCalc.makeDateOffset(currentUser.currentDay, currentUser.currentMonth, currentUser.currentYear, days);

        currentUser.setCurrentDate(calendar);
        currentUser.forecastDays = 7;
        boolean noUsers = UserStorage.hasNoUsers(getBaseContext());
        if (!noUsers) {
            UserStorage.saveUser(getBaseContext(), currentUser);
        }
    }

    /**
     * The widget id extra is only logged. The user extra is adopted only when storage has users
     * and it is a UserInfo; the extras are then cleared and the intent dropped, so a later
     * initContent does not adopt it again, and getIntent() may be null afterwards, which is
     * checked.
     */
    private void readIntentUser() {
        Bundle extras = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            int receivedId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            Object currentUserObject = extras.getSerializable("com.fenteza.biorhythms.lite.CURRENT_USER");

            boolean noUsers = UserStorage.hasNoUsers(this);
            if (!noUsers && currentUserObject != null && currentUserObject instanceof UserInfo) {
                currentUser = (UserInfo) extras.getSerializable("com.fenteza.biorhythms.lite.CURRENT_USER");
                MainApplication.setCurrentUser(currentUser);
                getIntent().getExtras().clear();
                setIntent(null);
            }

            Log.i("MainActivity", "get Extras, WidgetId= " + receivedId);
        }
    }

    /**
     * Inflates and wires the screen only while viewsReady is false, so repeated initContent calls
     * reuse the views; after a settings change it inflates again with a fresh RhythmsPanel.
     * setContentView must come first, since the panel and bindViews look views up in it. The queue
     * is kept across rebuilds.
     */
    private void initLayout() {
        if (!viewsReady) {
            setContentView(R.layout.main);
            View mainView = findViewById(R.id.main_layout);

            chartView = new RhythmsPanel(mainView);
            chartView.setTouchListener(this);
            if (operationsQueue == null) {
                operationsQueue = new OperationsQueue();
            }
            bindViews();
            checkRateOnStart();

            viewsReady = true;
        }
    }

    /**
     * Every button taps into onClick; the menu spinner reports to onPressControl through
     * setupMenu.
     */
    private void bindViews() {
        selectUserButton = findViewById(R.id.SelUser_button);
        refreshButton = findViewById(R.id.Refresh_button);
        addUserButton = (ImageButton) findViewById(R.id.AddUser_button);
        menuButton = findViewById(R.id.menuButton);
        moveLeftButton = findViewById(R.id.MoveLeft_button);
        moveRightButton = findViewById(R.id.MoveRight_button);
        dateText = findViewById(R.id.setDateButton);
        rateCloseButton = (Button) findViewById(R.id.rateClose_button);
        rateOkButton = (Button) findViewById(R.id.rateOk_button);
        rateNeverButton = (Button) findViewById(R.id.rateNever_button);
        adView = findViewById(R.id.customAdView);
        predictionButton = (Button) findViewById(R.id.GetPrediction_button);

        setupMenu();
        selectUserButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        addUserButton.setOnClickListener(this);
        moveLeftButton.setOnClickListener(this);
        moveRightButton.setOnClickListener(this);
        predictionButton.setOnClickListener(this);
        rateCloseButton.setOnClickListener(this);
        rateOkButton.setOnClickListener(this);
        rateNeverButton.setOnClickListener(this);
    }

    private void setupMenu() {
        menuItems = AppUtils.allMenuItems();
        SelectItemAdapter menuAdapter = new SelectItemAdapter(this, menuItems);

        menuButton.setAdapterAndItems(menuAdapter, menuItems);
        menuButton.setOnPressControlListener(this);
    }

    /**
     * A first run resets rating to enabled with a count of 0; the count is then raised by one, so
     * the first launch stores 1 and the panel is first offered on the 5th.
     */
    private void updateLaunchCounter() {
        boolean firstRun = AppUtils.consumeFirstRun(getBaseContext());
        if (firstRun) {
            AppUtils.saveRateEnabled(true, getBaseContext());
            AppUtils.saveRateCount(0L, getBaseContext());
        }

        Long launchCount = AppUtils.getRateCount(getBaseContext()) + 1;
        AppUtils.saveRateCount(launchCount, getBaseContext());
    }

    private void refreshAll() {
        refreshInBackground(true);
    }

    private void checkRateOnStart() {
        checkRateReminder(getBaseContext());
    }

    private void hideRateView() {
        hideRateAndSetAds(true);
    }

    /**
     * Reloads the current user by name, falling back to the last stored user and then to the
     * default user, but keeps the window start and offset the screen had, even over the default
     * user's own date. currentUser must be non-null on entry.
     */
    private void restoreUser() {
        int tempForecastDays = currentUser.forecastDays;
        int tempCurrentDay = currentUser.currentDay;
        int tempCurrentMonth = currentUser.currentMonth;
        int tempCurrentYear = currentUser.currentYear;
        currentUser = UserStorage.loadUser(this, currentUser.name);
        if (currentUser == null) {
            currentUser = UserStorage.getLastUser(this);
            if (currentUser == null) {
                useDefaultUser();
            }
        }

        if (currentUser != null) {
            currentUser.forecastDays = tempForecastDays;
            currentUser.currentDay = tempCurrentDay;
            currentUser.currentMonth = tempCurrentMonth;
            currentUser.currentYear = tempCurrentYear;
        }
    }

    /**
     * Passes today as the birth date.
     */
    private void useDefaultUser() {
        Calendar calendar = GregorianCalendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        setDefaultUser(day, month, year);
    }

    /**
     * Does nothing without a current user; on return, code 3 may restore the user if the user
     * count changed, and marks a refresh pending.
     */
    private void openCompare() {
        if (this.currentUser != null) {
            Intent intent = new Intent(this, CompareRhythmsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", this.currentUser);
            startActivityForResult(intent, 3);
        }
    }

    private void openSettings() {
        Intent preferencesIntent = new Intent(this, PreferencesActivity.class);
        preferencesIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(preferencesIntent, 5);
    }

    /**
     * The layout must exist before loadCurrentUser writes the user button, readIntentUser runs
     * first because loadCurrentUser picks its user up through MainApplication, and the date reset
     * in refreshIfPending acts on whichever user was chosen. The result is then published to
     * MainApplication.
     */
    @Override
    public void initContent() {
        Log.i("MainActivity, init()", "init()");
        initLayout();
        readIntentUser();
        loadCurrentUser();
        refreshIfPending();
        MainApplication.setCurrentUser(currentUser);
    }

    /**
     * A missing or Default application user is replaced by the last stored one, so the placeholder
     * never hides a saved user; with no stored user the default is built again.
     */
    private void loadCurrentUser() {
        currentUser = MainApplication.getCurrentUser();

        if (currentUser == null || "Default".equals(currentUser.name)) {
            Log.i("MainActivity", "UserName == null");
            currentUser = UserStorage.getLastUser(this);
        }

        if (currentUser != null) {
            Log.i("MainActivity", "SelectedUser != null");
            String bdText = AppUtils.formatDotDate(currentUser.getBirthDate().getTime());
            selectUserButton.setText(currentUser.name.replaceAll("_", " ") + " ( "
                    + bdText + " )"
            );
        } else {
            Log.i("MainActivity", "SetDefaultUser");
            useDefaultUser();
        }
    }

    /**
     * A chart tap makes position the new offset from the window start; the user is saved only when
     * stored users exist, then published and redrawn.
     */
    @Override
    public void onPositionSelected(int position) {
        if (currentUser == null) return;

        currentUser.forecastDays = position;
        boolean noUsers = UserStorage.hasNoUsers(this);
        if (!noUsers) {
            UserStorage.saveUser(this, currentUser);
        }
        MainApplication.setCurrentUser(currentUser);
        chartView.redraw(this, currentUser);
    }

    /**
     * Menu items other than COMPARE and SETTINGS are ignored.
     */
    @Override
    public void onPressControl(View view, UserBase item) {
        MenuItem2 menuItem = MenuItem2.fromIndex(item.getIndex());
        switch (menuItem) {
            case COMPARE:
                openCompare();
                break;
            case SETTINGS:
                openSettings();
                break;
        }
    }

    /**
     * Request codes: 1 user list, 2 add user, 3 compare, 4 predictions, 5 settings, 6 info, 7 date
     * picker. newUser collects the user the result hands back, and only a non-null newUser is
     * published and loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UserInfo newUser = null;
        boolean datesEquals = true;
        // The date picker result applies only when it reports a changed date (DATES_EQUAL false,
        // default true); the chart is redrawn without the reset to today, and the pending flag
        // stops the next initContent from resetting it.
        if (requestCode == 7) {
            Object object = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    object = data.getSerializableExtra("com.fenteza.biorhythms.lite.CURRENT_USER");
                    datesEquals = data.getBooleanExtra("com.fenteza.biorhythms.lite.DATES_EQUAL_VALUE", true);
                }

                if (object != null) {
                    if (!datesEquals) {
                        if (object instanceof UserInfo) {
                            newUser = (UserInfo) object;
                            this.currentUser = newUser;
                            refreshInBackground(false);
                            refreshPending = true;
                        }
                    }
                }
            }
        }

        boolean noUsers = UserStorage.hasNoUsers(getBaseContext());

        boolean stateChanged = hadNoUsers != noUsers;
        // For screens other than 1, 2 and 7, the user is restored only when storage went from no
        // users to some or back; since hadNoUsers starts true, the first such result while users
        // exist counts as a change.
        if (requestCode != 1 && requestCode != 2
                && requestCode != 7) {
            if (stateChanged) {
                restoreUser();
            }
        }
        hadNoUsers = noUsers;


        // After the user list or add user screen the default user stands in if storage is empty; a
        // returned UserInfo wins, otherwise the user is restored from storage by name.
        if (requestCode == 1 || requestCode == 2) {
            if (hadNoUsers) {
                useDefaultUser();
                newUser = currentUser;
            }
            Object object = null;
            if (data != null) {
                object = data.getSerializableExtra("com.fenteza.biorhythms.lite.CURRENT_USER");
            } else {
                Log.e("MainActivity", "MainActivity, onActivityResult, data == null");
            }
            if (object != null && object instanceof UserInfo) {
                newUser = (UserInfo) object;
            } else {
                restoreUser();
                newUser = currentUser;
            }
        }

        if (newUser != null) {
            MainApplication.setCurrentUser(newUser);
        }

        // Clearing viewsReady makes the next initContent inflate the layout again; the stored flag
        // is reset so this happens once per change.
        boolean userSettings = UserStorage.isUserSettingsChanged(this);
        if (userSettings) {
            viewsReady = false;
            UserStorage.setUserSettingsChanged(this, false);
        }

        // A user from the list also resets the window to today; code 7 is left out because its
        // refresh was already queued above.
        if (newUser != null && (resultCode == Activity.RESULT_OK || userSettings)) {
            if (requestCode == 1) {
                refreshAll();
            }
            if (requestCode != 7) {
                loadUserAsync(newUser);
            }
        }

        // Returning from any screen, the date picker (7) included, marks a refresh pending, so the
        // startup date reset is skipped once. After a settings change the flag stays unset, and
        // the reset may run.
        if (!userSettings) {
            if (requestCode == 1)
                refreshPending = true;
            else if (requestCode == 2)
                refreshPending = true;
            else if (requestCode == 3)
                refreshPending = true;
            else if (requestCode == 5)
                refreshPending = true;
            else if (requestCode == 6)
                refreshPending = true;
            else if (requestCode == 4)
                refreshPending = true;
            else if (requestCode == 7)
                refreshPending = true;
        }
    }

    /**
     * Buttons that open a screen set intent and request code and fall through to
     * startActivityForResult; the others act and return.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        int resultId = 0;
        switch (view.getId()) {
            case R.id.SelUser_button:
                intent = new Intent(this, ListUsersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultId = 1;
                break;
            case R.id.setDateButton:
                intent = new Intent(this, SetDateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", this.currentUser);
                resultId = 7;
                break;
            case R.id.AddUser_button:
                intent = new Intent(this, UserEditorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // editor type 1: add a new user, so an existing name is refused
                intent.putExtra("com.fenteza.biorhythms.lite.EDITOR_TYPE", 1);
                resultId = 2;
                break;
            case R.id.Refresh_button:
                refreshAll();
                return;
            // Each arrow moves the window by 15 days.
            case R.id.MoveLeft_button:
                moveBackAsync(15);
                return;
            case R.id.MoveRight_button:
                moveForwardAsync(15);
                return;
            case R.id.GetPrediction_button:
                intent = new Intent(this, PredictionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", this.currentUser);
                resultId = 4;
                break;
            // Hides the panel for this session only; nothing is stored, so onCreate reads the
            // stored setting back.
            case R.id.rateClose_button:
                rateEnabled = false;
                setRateVisible(false);
                return;
            case R.id.rateOk_button:
                AppUtils.openMarketPage(getApplicationContext(), getPackageName());
            // rateOk has no break and falls into this case, so opening the store page also stores
            // the opt-out.
            case R.id.rateNever_button:
                rateEnabled = false;
                AppUtils.saveRateEnabled(rateEnabled, getApplicationContext());
                setRateVisible(false);
                return;
            default:
                return;
        }
        startActivityForResult(intent, resultId);
    }

    /**
     * requestWindowFeature must run before setContentView, which happens later in initLayout.
     * viewsReady false makes the first initContent inflate the layout, and the counter is raised
     * before checkRateOnStart reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewsReady = false;
        rateEnabled = AppUtils.isRateEnabled(getApplicationContext());
        updateLaunchCounter();
        CustomAdView.setEnableAds(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, 1, R.string.help_title).setIcon(R.drawable.help);
        menu.add(Menu.NONE, 2, 2, R.string.about_title).setIcon(R.drawable.ic_launcher);
        return true;
    }

    /**
     * Stops the queue and releases the ads; rateEnabled goes back to true, though the next
     * onCreate overwrites it from storage.
     */
    @Override
    public void onDestroy() {
        Log.i("MainActivity, onDestroy", "onDestroy");

        if (operationsQueue != null) {
            operationsQueue.shutdown();
        }
        rateEnabled = true;
        if (adView != null) {
            adView.destroyAds();
        }
        super.onDestroy();
    }

    /**
     * Both items open InfoActivity under request code 6, differing only in INFO_TYPE: 1 for help,
     * 2 for about.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 1:
                intent = new Intent(this, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fenteza.biorhythms.lite.INFO_TYPE", 1);
                break;
            case 2:
                intent = new Intent(this, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fenteza.biorhythms.lite.INFO_TYPE", 2);
                break;
            default:
                return true;
        }
        startActivityForResult(intent, 6);
        return true;
    }

    /**
     * adView stays null until bindViews runs, hence the checks here and in onResume.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pauseAds();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resumeAds();
        }
    }

    /**
     * Redraws the chart for the current user each time the screen starts; the work is queued, then
     * posted to the UI thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("MainActivity, onStart", "onStart");
        loadUserAsync(currentUser);
    }



}
