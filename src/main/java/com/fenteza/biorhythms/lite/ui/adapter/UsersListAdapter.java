/*
 * Binds each stored user to a row showing the name, birth date and days lived, with edit and
 * delete icons. The adapter itself is the click listener for every icon. Each bind tags the icons
 * with their row position, and onClick reads that tag back, looks up the user and hands it to the
 * UserActionListener, which ListUsersActivity implements.
 */
package com.fenteza.biorhythms.lite.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.core.BiorhythmCalc;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class UsersListAdapter extends BaseListAdapter implements View.OnClickListener {
    /**
     * Set through setListener; while it is null, icon taps do nothing.
     */
    private UserActionListener listener;

    /**
     * Callbacks for the row icons, each given the user of the tapped row.
     */
    public interface UserActionListener {
        void onEditUser(UserInfo user);
        void onDeleteUser(UserInfo user);
    }

    public UsersListAdapter(Context context, List<UserInfo> users) {
        super(context, users);
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = getReusableView(R.layout.list_users_row, convertView, parent);

        bindUserRow(position, convertView);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag is the position stored at the last bind. The size check skips a tap whose
        // position lies past the list end, e.g. after a delete has shrunk the list.
        int position = (int) view.getTag();
        if (position >= items.size()) {
            Log.i("ListUsersAdapter, bindView, EditUserButton.setOnClickListener", "ListUsersAdapter, bindView, EditUserButton.setOnClickListener, position >= list.size()"
                    + "position= "+ position + "list.size()= " + items.size());
            return;
        }

        UserInfo user = (UserInfo)items.get(position);

        // The view id tells which icon was tapped; any other id does nothing.
        switch (view.getId()) {
            case R.id.btn_edit_user_icon:
                if (listener != null && user != null) {
                    listener.onEditUser(user);
                }
                break;

            case R.id.btn_del_user_icon:
                if (listener != null && user != null) {
                    listener.onDeleteUser(user);
                }
                break;
        }
    }

    private void bindUserRow(int position, View convertView) {
        // Positions past the list end are logged, and the row is left as it was.
        if (position >= items.size()) {
            Log.i("UsersListAdapter, bindView", "UsersListAdapter, bindView, position >= list.size()"
                    + "position= "+ position + "list.size()= " + items.size());
            return;
        }
        TextView userName = (TextView)convertView.findViewById(R.id.UserName_text);
        TextView userDate = (TextView)convertView.findViewById(R.id.UserDate_text);
        TextView daysLived = (TextView)convertView.findViewById(R.id.DaysLived_text);

        UserInfo currentUser = (UserInfo) items.get(position);
        userName.setText(currentUser.name.replaceAll("_", " "));

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

        String userBirth;
        Calendar calDate = GregorianCalendar.getInstance();
        // clear resets every field, so the time part is midnight rather than the current time.
        calDate.clear();
        // Calendar months count from 0, so birthMonth is read here as 0-based: 0 means January.
        calDate.set(currentUser.birthYear, currentUser.birthMonth, currentUser.birthDay);
        userBirth = context.getString(R.string.widget_birthdate_str) + " "
                + df.format(calDate.getTime());
        long dayslived = BiorhythmCalc.daysSince(calDate);
        String dayslivedstr = context.getString(R.string.dayslived_str) + ": " + dayslived;

        userDate.setText(userBirth);
        daysLived.setText(dayslivedstr);

        ImageView editUserButton = (ImageView) convertView.findViewById(R.id.btn_edit_user_icon);
        ImageView delUserButton = (ImageView) convertView.findViewById(R.id.btn_del_user_icon);

        // Tags are set again on every bind, because a recycled row may still carry the position of
        // the row it showed before.
        editUserButton.setTag(position);
        delUserButton.setTag(position);

        editUserButton.setOnClickListener(this);
        delUserButton.setOnClickListener(this);

        Log.i("ListUsersAdapter, bindView", "ListUsersAdapter, bindView : UserName= "
                + currentUser.name + ", UserBirthDate= " + userBirth);
    }
}
