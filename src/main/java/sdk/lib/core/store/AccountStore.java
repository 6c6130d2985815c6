/*
 * Keeps accounts in one SQLite table keyed by username through a single helper created lazily from
 * the application context. saveAccount upserts a row, hasAccount and deleteAccount match by
 * username, and getAllAccounts and getLastAccount read username and password ordered by descending
 * rowid.
 */
package sdk.lib.core.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sdk.ijzd.domain.VHYXUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite本地存储的账号: the accounts that logged in on this device, the newest first (a save
 * replaces the row, so it moves to the front).
 */
public class AccountStore extends SQLiteOpenHelper {
    private static AccountStore instance;

    private AccountStore(Context context) {
        super(context, "xzsdk_accounts.db", null, 1);
    }

    /**
     * synchronized so two first calls cannot build two helpers; the application context is kept so
     * the singleton holds no activity.
     */
    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (username TEXT PRIMARY KEY, password TEXT, qks TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveAccount(String username, String password, String qks) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("qks", qks);
        // CONFLICT_REPLACE deletes the row with the same username and inserts a new one, which
        // receives a larger rowid; that is how a resaved account sorts first in getAllAccounts.
        getWritableDatabase().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasAccount(String username) {
        Cursor cursor = getReadableDatabase().query("account", null, "username = ?", new String[]{username}, null, null, null);
        try {
            // moveToFirst is true only when the query returned at least one row.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void deleteAccount(String username) {
        getWritableDatabase().delete("account", "username = ?", new String[]{username});
    }

    public VHYXUserInfo getLastAccount() {
        List<VHYXUserInfo> accounts = getAllAccounts();
        // Loads every row to take the first; returns null when the table is empty.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public List<VHYXUserInfo> getAllAccounts() {
        List<VHYXUserInfo> accounts = new ArrayList<>();
        // The qks column is not selected, so the returned users carry only username and password.
        Cursor cursor = getReadableDatabase().query("account", new String[]{"username", "password"}, null, null, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                VHYXUserInfo user = new VHYXUserInfo();
                user.username = cursor.getString(0);
                user.password = cursor.getString(1);
                accounts.add(user);
            }
        } finally {
            cursor.close();
        }
        return accounts;
    }
}
