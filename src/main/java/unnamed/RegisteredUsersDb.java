/*
 * Opens a single shared SQLite database that holds one table of registered users. Each row links a
 * contact id to a phone number.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RegisteredUsersDb extends SQLiteOpenHelper 
{
    private static final String DATABASE_NAME = "registered_users.db";
    private static final int DATABASE_VERSION = 2;

    private static RegisteredUsersDb instance;


    /**
     * The method is synchronized, so concurrent first calls still create only one helper. The
     * context passed on the first call is the one kept.
     */
    public static synchronized RegisteredUsersDb getInstance(Context context)
    {
        if(instance == null) {
            instance = new RegisteredUsersDb(context);
        }

        return instance;
    }

    private RegisteredUsersDb(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE registered_users (_id INTEGER PRIMARY KEY,contact_id INTEGER,phone_number TEXT);");
    }

    /**
     * Any version change drops the table and creates it again, so every stored row is lost.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    private static void dropTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS registered_users");
    }
}
