/*
 * Robolectric tests that drive the user screens by clicking through them: picking from the user
 * list, adding in the editor, refusing bad names, filtering typed names, renaming and deleting
 * from the list's row icons, and cancelling. Each test seeds storage with storeUser, starts the
 * app, follows the next launched activity with startNext and, where a screen finishes with a
 * result, hands it to its launcher with returnResult before checking storage and labels. Stored
 * keys use underscores where shown names have spaces, so the key "Ann_Lee" is shown as "Ann Lee".
 */
package com.fenteza.biorhythms.lite;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.fenteza.biorhythms.lite.core.BiorhythmCalc;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.core.WidgetHelper;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.ui.activity.ListUsersActivity;
import com.fenteza.biorhythms.lite.ui.activity.UserEditorActivity;
import com.fenteza.biorhythms.lite.ui.view.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import static com.fenteza.biorhythms.lite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Before
    public void forgetCurrentUser() {
        // The current user is a static field on MainApplication, so a pick made in one test would
        // otherwise still be set when the next test starts main.
        MainApplication.setCurrentUser(null);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.users_list);
    }

    /**
     * Asserting the type here makes a wrong launch fail at this point instead of at a later cast
     * or a missing view.
     */
    private static Activity openEditorFromMain(Activity main) {
        click(main, R.id.AddUser_button);
        Activity editor = startNext(main);
        assertTrue(editor instanceof UserEditorActivity);
        return editor;
    }

    @Test
    public void userListShowsSortedUsersAndThePickIsShownOnMain() {
        // Users are stored out of alphabetical order, so the row order checked below shows
        // sorting, not insertion order.
        storeUser("Zed", 1, 0, 1970);
        storeUser("Max", 2, 6, 1985);
        storeUser("Amy", 3, 11, 2000);
        Activity main = startApp();

        click(main, R.id.SelUser_button);
        Activity users = startNext(main);
        assertTrue(users instanceof ListUsersActivity);
        ListView listView = list(users);
        assertEquals(3, listView.getChildCount());
        assertEquals("Amy", text(listView.getChildAt(0), R.id.UserName_text));
        assertEquals("Max", text(listView.getChildAt(1), R.id.UserName_text));
        assertEquals("Zed", text(listView.getChildAt(2), R.id.UserName_text));
        // GregorianCalendar months count from zero, so (1985, 6, 2) is 2 July 1985, the same day,
        // month and year that storeUser got for Max.
        GregorianCalendar birth = new GregorianCalendar(1985, 6, 2);
        // The date text follows the default locale's short format, so the expected string is built
        // the same way instead of being written out.
        assertEquals("Born: " + DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(birth.getTime()),
                text(listView.getChildAt(1), R.id.UserDate_text));
        assertEquals("Days lived: " + BiorhythmCalc.daysSince(birth), text(listView.getChildAt(1), R.id.DaysLived_text));

        // Row 1 is Max after sorting; a pick finishes the list, and its result must reach main
        // before main's button changes.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        assertTrue(users.isFinishing());
        returnResult(main, users);

        // Main writes the date as day.month.year with the month counted from one: stored month 6
        // is shown as "07".
        assertEquals("Max ( 02.07.1985 )", text(main, R.id.SelUser_button));
    }

    @Test
    public void editorAddsUserWithUnderscoresAndMainShowsIt() {
        Activity main = startApp();
        Activity editor = openEditorFromMain(main);

        ((EditText) editor.findViewById(R.id.username_text)).setText(" Ann Lee ");
        ((DatePicker) editor.findViewById(R.id.birthday_datePicker)).updateDate(1991, 2, 4);
        ((CheckBox) editor.findViewById(R.id.use_precision_check)).setChecked(true);
        click(editor, R.id.accept_button);
        returnResult(main, editor);

        UserInfo stored = UserStorage.loadUser(main, "Ann_Lee");
        assertEquals(4, stored.birthDay);
        assertEquals(2, stored.birthMonth);
        assertEquals(1991, stored.birthYear);
        assertTrue(stored.usePrecision);
        assertEquals("Ann Lee ( 04.03.1991 )", text(main, R.id.SelUser_button));
    }

    @Test
    public void editorRefusesEmptyAndExistingNames() {
        storeUser("Bob", 1, 1, 1981);
        Activity main = startApp();
        Activity editor = openEditorFromMain(main);
        EditText name = editor.findViewById(R.id.username_text);

        // A name of only spaces counts as empty once trimmed; the editor stays open and shows the
        // error on the field.
        name.setText("  ");
        click(editor, R.id.accept_button);
        assertEquals("Enter a name", name.getError().toString());
        assertFalse(editor.isFinishing());

        name.setText("Bob");
        ((DatePicker) editor.findViewById(R.id.birthday_datePicker)).updateDate(2001, 1, 1);
        click(editor, R.id.accept_button);
        assertEquals("This name is already taken", name.getError().toString());
        assertFalse(editor.isFinishing());
        assertEquals(1981, UserStorage.loadUser(editor, "Bob").birthYear);
    }

    @Test
    public void editorNameFilterDropsUnderscoresAndSymbols() {
        Activity editor = openEditorFromMain(startApp());
        EditText name = editor.findViewById(R.id.username_text);

        // Each append goes through the field's input filter: the underscore and the "!" are
        // dropped, and the space and letter are kept.
        name.setText("Ann");
        name.append("_");
        name.append("!");
        name.append(" B");

        assertEquals("Ann B", name.getText().toString());
    }

    @Test
    public void editIconOpensEditorAndRenameReplacesTheEntry() {
        storeUser("Ann_Lee", 4, 2, 1991);
        storeUser("Bob", 1, 1, 1981);
        Activity main = startApp();
        click(main, R.id.SelUser_button);
        Activity users = startNext(main);

        // Row 0 is Ann_Lee, because "Ann_Lee" sorts before "Bob"; the editor fills in the shown
        // form "Ann Lee".
        list(users).getChildAt(0).findViewById(R.id.btn_edit_user_icon).performClick();
        Activity editor = startNext(users);
        EditText name = editor.findViewById(R.id.username_text);
        assertEquals("Ann Lee", name.getText().toString());
        // another stored user's name is refused, and that user stays as it was
        name.setText("Bob");
        click(editor, R.id.accept_button);
        assertEquals("This name is already taken", name.getError().toString());
        assertFalse(editor.isFinishing());
        assertEquals(1981, UserStorage.loadUser(editor, "Bob").birthYear);

        // Renaming to a free name removes the old key and stores the same birth data under
        // "Ann_Marie", so the list still has two rows and the renamed user sorts first.
        name.setText("Ann Marie");
        click(editor, R.id.accept_button);
        returnResult(users, editor);

        assertNull(UserStorage.loadUser(users, "Ann_Lee"));
        assertEquals(1991, UserStorage.loadUser(users, "Ann_Marie").birthYear);
        assertEquals("Ann Marie", text(list(users).getChildAt(0), R.id.UserName_text));
        assertEquals(2, list(users).getChildCount());
    }

    @Test
    public void deleteIconRemovesTheUserFromListAndWidgets() {
        storeUser("Ann", 4, 2, 1991);
        storeUser("Bob", 1, 1, 1981);
        // The widget is created and tied to Ann before the app starts, so the delete has a widget
        // that shows the deleted user.
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context()));
        int widget = host.createWidget(WidgetProvider.class, R.layout.widget_layout);
        settle();
        WidgetHelper.saveUser(context(), widget, UserStorage.loadUser(context(), "Ann"));
        Activity main = startApp();
        click(main, R.id.SelUser_button);
        Activity users = startNext(main);

        list(users).getChildAt(0).findViewById(R.id.btn_del_user_icon).performClick();
        settle();

        assertNull(UserStorage.loadUser(users, "Ann"));
        assertEquals(1, list(users).getChildCount());
        assertEquals("Bob", text(list(users).getChildAt(0), R.id.UserName_text));
        // With Ann gone, the widget that showed her now shows the only user left.
        assertEquals("Bob", text(host.getViewFor(widget), R.id.username_text));
    }

    @Test
    public void listCancelAndEditorCancelCloseWithoutResult() {
        Activity main = startApp();
        click(main, R.id.SelUser_button);
        Activity users = startNext(main);
        // Cancel finishes the screen with RESULT_CANCELED, so main gets no pick.
        click(users, R.id.cancel_button);
        assertTrue(users.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(users).getResultCode());

        Activity editor = openEditorFromMain(main);
        click(editor, R.id.cancel_button);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // Neither screen stored anything, because no user was seeded and the editor was cancelled.
        assertTrue(UserStorage.hasNoUsers(main));
    }
}
