/*
 * Persists users and app settings in two private SharedPreferences files. Each user is one string
 * entry keyed by name, holding eleven fields joined by ';' in the order saveUser writes and
 * parseUser reads. getLastUser, getNextUser and getPreviousUser copy all keys into a list with
 * toKeyList and step through it, wrapping at the ends; the order is whatever the map's key set
 * yields, not insertion or name order. The settings file holds a changed flag, a
 * refresh-on-startup flag and the chosen Theme name.
 */
package com.fenteza.biorhythms.lite.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserStorage {
	
	public static String settingsPrefs = "app_settings";
	/**
	 * Every entry in this file is a user keyed by name, so getAll returns only users.
	 */
	public static String userListPrefs = "user_list";
	/**
	 * The name is the key and not part of the value, so only the eleven stored fields are split on
	 * this.
	 */
	public static String separator = ";";
	
	public static String tag = "g";

	/**
	 * Orders users by name with String.compareTo, so uppercase sorts before lowercase; a null user
	 * or name compares equal to anything, e.g. "Bob" against null gives 0.
	 */
	public static class UserComparator implements Comparator
	{
		public int compareByName(UserInfo a, UserInfo b) {
			
			if ((a == null) || (b == null) || (a.name == null) || (b.name == null))
				return 0;
			
			 return a.name.compareTo(b.name);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public int compare(Object a, Object b) {
			return compareByName((UserInfo)a, (UserInfo)b);
		}
	}
	
	/**
	 * Returns the user before userDetails in key order, wrapping so that index 0 takes the last
	 * key; a name not in the list gives null. userDetails.name must not be null.
	 */
	public static UserInfo getPreviousUser(Context context, UserInfo userDetails) {

		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);
		Map<String, String> users = ((Map<String, String>)myPrefs.getAll());
		
		if (users == null || users.isEmpty()) {
			return null;
		}

		List<String> listKeys = UserStorage.toKeyList(users);
		
		if (listKeys == null) {
			return null;
		}
		
		users.clear();

		if (listKeys.size() > 0) {
			
			// An empty name counts as the first key: with keys [A, B, C] and name "", the index is
			// 0 and C is returned.
			int currentIndex = listKeys.indexOf((userDetails.name.equals("") ? listKeys.get(0) : userDetails.name));
			
			if (currentIndex >= 0) {
				
				String prevKey = null;
				
				if (currentIndex == 0) {
					prevKey = listKeys.get(listKeys.size()-1);
				}
				else {
					prevKey = listKeys.get(currentIndex - 1);
				}

				listKeys.clear();
				
				UserInfo user = UserStorage.loadUser(context, prevKey);
				
				Log.i("GetPrevItemUserList", "GetPrevItemUserList : UserName= " + user.name);
				
				return user;
			}
		}
		
		userDetails.name = "";
		return null;		
	}
	
	/**
	 * Returns null when the name has no stored entry; otherwise the stored string is parsed with
	 * the name as the user's name.
	 */
	public static UserInfo loadUser(Context context, String userName) {

		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);
		String value = myPrefs.getString(userName, "");
		
		if (value == "") {
			return null;
		}

		return UserStorage.parseUser(userName, value);
	}

	/**
	 * Field order must match saveUser: birth day, month, year, current day, month, year, usePrecision,
	 * then the four show flags. Fewer than eleven fields throw an index error, caught here as
	 * null. Bad numbers become 0 rather than failing.
	 */
	private static UserInfo parseUser(String key, String userStr) {
		
        String[] arr = userStr.split(separator);

        // forecastDays is not in the stored string, so a loaded user keeps the field's default of
        // 7.
        UserInfo user = new UserInfo();
        user.name = key;
        try {
        	
	        user.birthDay = SafeParser.parseInt(arr[0]);
	        user.birthMonth = SafeParser.parseInt(arr[1]);
	        user.birthYear = SafeParser.parseInt(arr[2]);
	        
	        user.currentDay = SafeParser.parseInt(arr[3]);
	        user.currentMonth = SafeParser.parseInt(arr[4]);
	        user.currentYear = SafeParser.parseInt(arr[5]);
	        
	        user.usePrecision = SafeParser.parseBoolean(arr[6]);
	        
	        user.showPhysical = SafeParser.parseBoolean(arr[7]);
	        user.showEmotional = SafeParser.parseBoolean(arr[8]);
	        user.showIntellectual = SafeParser.parseBoolean(arr[9]);
	        user.showIntuitive = SafeParser.parseBoolean(arr[10]);
	        
	        return user;
        }
        catch (Exception ex) {
        	Log.e(tag, "Could not parse " + ex);
        	return null;
        }
	}

	public static boolean isUserSettingsChanged(Context context) {

		SharedPreferences myPrefs = context.getSharedPreferences(settingsPrefs, Context.MODE_PRIVATE);
		
		return myPrefs.getBoolean("Settings.userSettingsChanged", false);
	}

	// Always returns false, whatever the outcome of the commit
	public static boolean setUserSettingsChanged(Context context, boolean value) {

   		SharedPreferences myPrefs = context.getSharedPreferences(settingsPrefs, Context.MODE_PRIVATE);			   	
   		Editor editor = myPrefs.edit();
   		
   		editor.putBoolean("Settings.userSettingsChanged", value);
   		
   		editor.commit();
   		
   		return false;
   	}

	public static boolean isRefreshOnStartup(Context context) {
		
		SharedPreferences myPrefs = context.getSharedPreferences(settingsPrefs, Context.MODE_PRIVATE);
		
		// Defaults to true, so refresh on startup stays on until it is turned off.
		return myPrefs.getBoolean("Settings.refreshOnStartup", true);
	}

	public static void setRefreshOnStartup(Context context, boolean value) {
		
   		SharedPreferences myPrefs = context.getSharedPreferences(settingsPrefs, Context.MODE_PRIVATE);			   	
   		Editor editor = myPrefs.edit();
   		
   		editor.putBoolean("Settings.refreshOnStartup", value);
   		
   		editor.commit();
   	}

	/**
	 * Falls back to DARK when nothing is saved and writes it so later reads find a value. A stored
	 * name goes back through Theme.valueOf, which throws IllegalArgumentException if it matches no
	 * constant.
	 */
	public static Theme getCurrentTheme(Context context) {

		SharedPreferences myPrefs = context.getSharedPreferences(settingsPrefs, Context.MODE_PRIVATE);
		String value = myPrefs.getString("Settings.currentTheme", "");
		
		Theme theme = Theme.DARK;
		
		if (TextUtils.isEmpty(value)) {
			saveCurrentTheme(context, theme);
		}
		else {
			theme = Theme.valueOf(value);
		}
		
		return theme;
	}

	/**
	 * Stores the constant's name, e.g. "LIGHT", which getCurrentTheme reads back with valueOf;
	 * null is ignored.
	 */
	public static void saveCurrentTheme(Context context, Theme theme) {

		if (theme == null) {
			return;
		}
		
		SharedPreferences myPrefs = context.getSharedPreferences(settingsPrefs, Context.MODE_PRIVATE);			   	
   		Editor editor = myPrefs.edit();
   		
   		editor.putString("Settings.currentTheme", theme.name());
   		
   		editor.commit();		
	}

	/**
	 * Copies the map's keys into a new list and never returns null; a null map gives an empty
	 * list. Clearing the key set afterwards also empties the map passed in, because keySet is a
	 * view backed by its map.
	 */
	static List<String> toKeyList(Map<String, String> items) {
	
		List<String> keys = new ArrayList<String>();
		
		if (items == null) {
			return keys;
		}
		
		Set<String> keySet = items.keySet();
		
		if (keySet == null) {
			return keys;
		}
		
		for (String key : keySet) {
			keys.add(key);
		}
		
		keySet.clear();
		
		return keys;
	}

	/**
	 * Writes the user as one ';'-joined string under its name, replacing any entry with that name,
	 * and returns commit's result. Example: birth 5, 2, 2000, current 1, 0, 2000, precision off,
	 * all curves shown gives "5;2;2000;1;0;2000;false;true;true;true;true".
	 */
	public static boolean saveUser(Context context, UserInfo user) {

   		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);			   	
   		Editor editor = myPrefs.edit();
   		
   		editor.putString(user.name, 
   				user.birthDay + 
   				separator + user.birthMonth + 
   				separator + user.birthYear + 
   				separator + user.currentDay + 
   				separator + user.currentMonth + 
   				separator + user.currentYear + 
   				separator + user.usePrecision + 
   				separator + user.showPhysical +
   				separator + user.showEmotional +
   				separator + user.showIntellectual +
   				separator + user.showIntuitive
   				);
   		
   		if (!editor.commit()) {
   			return false;
   		}			
		
   		return true;
   	}

	/**
	 * True only when the users file has no entries.
	 */
	public static boolean hasNoUsers(Context context) {
		
		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);
		
		Map<String, String> users = (Map<String, String>)myPrefs.getAll();
		
		if (users == null) {
			return false;
		}
		
		return users.size() <= 0;
	}

	/**
	 * Returns the user under the last key in key-set order, which need not be the one saved most
	 * recently; null when there are no users.
	 */
	public static UserInfo getLastUser(Context context) {

		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);
		Map<String, String> users = ((Map<String, String>)myPrefs.getAll());
		
		if (users == null || users.isEmpty()) {
			return null;
		}


		List<String> listKeys = UserStorage.toKeyList(users);
		
		if (listKeys == null) {
			return null;
		}
		
		users.clear();
		
		if (listKeys.size() >  0) {
			
			String userName = listKeys.get(listKeys.size() - 1);
			listKeys.clear();
			
			UserInfo user = UserStorage.loadUser(context, userName);
			
			Log.i("GetLastItemUserList", "GetLastItemUserList : UserName= " + 
					user.name + ", BirthDate= " + 
					user.birthDay + 
					"." + user.birthMonth + 
					"." + user.birthYear);			
			
			return user;
		}		
				
		return null;
	}

	/**
	 * Mirrors getPreviousUser but steps forward, wrapping from the last key to the first. With
	 * keys [A, B, C], name C gives A and name "" starts at A and gives B; a name not in the list
	 * gives null.
	 */
	public static UserInfo getNextUser(Context context, UserInfo userDetails) {
		
		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);
		Map<String, String> users = ((Map<String, String>)myPrefs.getAll());
		
		if (users == null || users.isEmpty()) {
			return null;
		}

		List<String> listKeys = UserStorage.toKeyList(users);
		
		if (listKeys == null) {
			return null;
		}
		
		users.clear();

		if (listKeys.size() > 0) {
			
			int currentIndex = listKeys.indexOf((userDetails.name.equals("") ? listKeys.get(0) : userDetails.name));
			
			if (currentIndex >= 0) {
				
				String nextKey = null;
				
				
				if (currentIndex == listKeys.size() - 1) {
					nextKey = listKeys.get(0);
				}
				else {
					nextKey = listKeys.get(currentIndex + 1);
				}

				listKeys.clear();
				
				UserInfo user = UserStorage.loadUser(context, nextKey);
				
				Log.i("GetNextItemUserList", "GetNextItemUserList : UserName= " + user.name + ", BirthDate= " );
				
				return user;
			}
			
			return null;
		}
		
		userDetails.name = "";
		return null;
	}

	public static void removeUser(Context context, String userName) {

   		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);			   	
   		Editor editor = myPrefs.edit();
   		
   		editor.remove(userName);
   				
   		editor.commit();
	}

	/**
	 * Builds an unsaved user named from a string resource, with birth and current date both set to
	 * today. Months come from Calendar.MONTH, so they count from 0, e.g. 0 for January;
	 * forecastDays is set to 0 and all four curves are shown.
	 */
	public static UserInfo createNewUser(Context context) {
		
		UserInfo user = new UserInfo();
		
		user.name = context.getString(R.string.widget_add_new_user_str);
		
		Calendar calendar = GregorianCalendar.getInstance();

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		
		user.birthDay = day;
		user.birthMonth = month;
		user.birthYear = year;

		user.currentDay = day;
		user.currentMonth = month;
		user.currentYear = year;
	
		user.usePrecision = false;
		user.forecastDays = 0;					        				
		
		user.showPhysical = true;
		user.showEmotional = true;
		user.showIntellectual = true;
		user.showIntuitive = true;

		return user;
	}

	/**
	 * Appends one parsed user per stored key to the caller's list in key-set order, so an entry
	 * that fails to parse adds null. A null list or an empty file leaves the list unchanged.
	 */
	public static void loadAllUsers(Context context, List<UserInfo> list) {

		if (list == null) {
			return;
		}

		SharedPreferences myPrefs = context.getSharedPreferences(userListPrefs, Context.MODE_PRIVATE);
		Map<String, String> users = ((Map<String, String>)myPrefs.getAll());
		
		if (users == null || users.isEmpty()) {
			return;
		}
		
		List<String> keys = toKeyList(users);

		if (keys == null) {
			return;
		}
		
		users.clear();		

		for (String key : keys) {
			list.add(loadUser(context, key));
		}

		keys.clear();
	}

	/**
	 * Sorts in place by name through UserComparator.
	 */
	public static void sortUsers(List<UserInfo> list) {
		
		 Collections.sort(list, new UserComparator());
	}
}
