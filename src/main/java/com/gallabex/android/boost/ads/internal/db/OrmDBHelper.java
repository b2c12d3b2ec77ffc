package com.gallabex.android.boost.ads.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallabex.android.boost.main.MemoryBoostApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Placement rows from the remote config (table ggcl: position, partner, style, priority, tag =
 * unit id).
 */
public class OrmDBHelper extends SQLiteOpenHelper {

    private static OrmDBHelper helper;
    private final Context context;
    private final GgclDao ggclDao = new GgclDao();

    private OrmDBHelper(Context context) {
        super(context, "ggcl.db", null, 1);
        this.context = context;
    }

    public static synchronized OrmDBHelper getHelper() {
        if (helper == null || helper.context != MemoryBoostApplication.appContext) {
            helper = new OrmDBHelper(MemoryBoostApplication.appContext);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ggcl (position INTEGER, partner INTEGER, style INTEGER,"
                + " priority INTEGER, tag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public GgclDao getGgclDao() {
        return ggclDao;
    }

    public class GgclDao {

        /** The unit id of the row, "" when there is none. */
        public String getTag(int position, int style, int partner) {
            String tag = "";
            try (Cursor c = getReadableDatabase().rawQuery(
                    "SELECT tag FROM ggcl WHERE position=? AND style=? AND partner=? ORDER BY priority",
                    new String[]{"" + position, "" + style, "" + partner})) {
                if (c.moveToFirst() && c.getString(0) != null) {
                    tag = c.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tag;
        }

        public ArrayList<GgclBean> getGgclListByPriority(int position) {
            ArrayList<GgclBean> list = new ArrayList<GgclBean>();
            try (Cursor c = getReadableDatabase().rawQuery(
                    "SELECT position, partner, style FROM ggcl WHERE position=? ORDER BY priority",
                    new String[]{"" + position})) {
                while (c.moveToNext()) {
                    list.add(new GgclBean(c.getInt(0), c.getInt(1), c.getInt(2)));
                }
            }
            return list;
        }

        /** Replaces every row with the given ones; a malformed row leaves the table as it was. */
        public void replaceAll(JSONArray rows) throws JSONException {
            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues v = new ContentValues();
                v.put("position", row.getInt("position"));
                v.put("partner", row.getInt("partner"));
                v.put("style", row.getInt("style"));
                v.put("priority", row.optInt("priority", i));
                v.put("tag", row.optString("tag", ""));
                values.add(v);
            }
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("ggcl", null, null);
                for (ContentValues v : values) {
                    db.insert("ggcl", null, v);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
