/*
 * Keeps the app's local SQLite copy of the signed-in user, the user's cars, car notifications and
 * per-car custom trip state, in four tables built by onCreate. Each public method opens the
 * database through the helper, runs its statements, copies the cursor into plain values or lists
 * and closes the database before it returns, so no connection is held between calls. Several
 * methods take a car nickname, resolve it to a device id in the car table and then query the
 * notification or trip table by that id. Reads of user data only look at the first row of the user
 * table.
 */
package welritor.com.kooki.welritor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class GravityDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "GravityDataBase";
    /**
     * When this is higher than the stored version, SQLiteOpenHelper calls onUpgrade with the
     * stored version as currentVersion; onUpgrade only acts when that stored version is 2.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_TAG = "DataBase_WelriTor";

    /**
     * Table for the signed-in user's account; the read methods use its first row only, and
     * saveUserDetails adds a row rather than replacing one.
     */
    private static final String CAR_USER_TABLE = "user_details";
    private static final String USER_EMAIL_ID = "email_id";
    private static final String AUTHENTICATION_TOKEN = "authentication_token";
    private static final String USER_FIRST_NAME = "first_name";
    private static final String USER_LAST_NAME = "last_name";
    private static final String PROFILE_PICTURE_LINK = "profile_pic_link";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String USER_MOBILE_NUMBER = "mobile_number";

    /**
     * Car table; getAllCarDetails reads its columns by position, so the column order in the CREATE
     * statement in onCreate must stay in step with those indexes.
     */
    private static final String CAR_DETAILS_TABLE = "device_details";
    private static final String DEVICE_ID = "device_id";
    private static final String REGISTRATION_NUMBER = "registration_number";
    private static final String MANUFACTURED_YEAR = "manufactured_year";
    private static final String CAR_NICKNAME = "car_nickname";
    private static final String FUEL_TYPE = "fuel_type";
    private static final String MANUFACTURER = "manufacturer";
    private static final String CAR_MODEL = "car_model";
    private static final String CAR_VARIANT = "variant";
    private static final String LAST_KNOWN_LOCATION = "last_known_location";
    /**
     * Declared boolean, which SQLite stores as a number; getAllCarDetails turns it back with
     * getInt(...) > 0, as it does for CAR_INITIALIZED.
     */
    private static final String CAR_LIVE_STATUS = "live_status";
    private static final String CAR_AT_TIME_TS = "car_is_at_time_ts";
    private static final String SERVER_TIMESTAMP = "server_timestamp";
    private static final String CAR_INITIALIZED = "is_initilized";


    /**
     * Notifications are tied to a car only through the device id text in NOTIFICATION_DEVICEID,
     * with no foreign key, so replacing the cars leaves existing notifications in the table.
     */
    private static final String CAR_NOTIFICATION_TABLE = "notifications";
    private static final String NOTIFICATION_TITLE = "title_notification";
    private static final String NOTIFICATION_BODY = "body_notification";
    private static final String NOTIFICATION_TIMESTAMP="timestamp";
    private static final String NOTIFICATION_DEVICEID = "notification_deviceid";
    private static final String CAR_LATITUDE = "car_latitude";
    private static final String CAR_LONGITUDE = "car_longitude";
    private static final String NOTIFICATION_TYPE = "notification_type";


    private static final String CUSTOM_TRIP_TABLE = "custom_trip";
    private static final String CUSTOM_TRIP_DEVICEID = "custom_trip_deviceid";
    private static final String CUSTOM_TRIP_START_TIMESTAMP = "trip_start_timestamp";
    /**
     * Holds the text yes or no, not a boolean: startCustomTrip writes YES_CUSTOM_TRIP_STATUS and
     * endCustomTrip writes no.
     */
    private static final String IS_CUSTOM_TRIP_STARTED = "is_custom_trip_started";

    /**
     * Must equal the 'yes' literal in the isCustomTripStarted query, or trips started here would
     * not be found as started.
     */
    private static final String YES_CUSTOM_TRIP_STATUS = "yes";

    public GravityDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this on the first getReadableDatabase or getWritableDatabase call when
     * the database file does not exist yet, so the version 4 schema is created here in full.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String query;

        // The user table has no key or unique constraint, so several user rows can be stored side
        // by side.
        query = "CREATE TABLE "+ CAR_USER_TABLE +"("
                + USER_EMAIL_ID +" TEXT,"
                + AUTHENTICATION_TOKEN + " TEXT,"
                + USER_FIRST_NAME +" TEXT,"
                + USER_LAST_NAME +" TEXT,"
                + PROFILE_PICTURE_LINK +" TEXT,"
                + FCM_TOKEN + " TEXT,"
                + USER_MOBILE_NUMBER +" TEXT"
                +")";

        WelriTor.logDebug(DATABASE_TAG, "query:" + query);
        db.execSQL(query);
        WelriTor.logDebug(DATABASE_TAG, " table "+ CAR_USER_TABLE +" created ");



        query =" CREATE TABLE "+ CAR_DETAILS_TABLE +"("
                + DEVICE_ID +" TEXT,"
                + REGISTRATION_NUMBER + " TEXT,"
                + MANUFACTURED_YEAR + " TEXT,"
                + CAR_NICKNAME + " TEXT,"
                + FUEL_TYPE +" TEXT,"
                + MANUFACTURER +" TEXT,"
                + CAR_MODEL +" TEXT,"
                + CAR_VARIANT +" TEXT,"
                + LAST_KNOWN_LOCATION +" TEXT,"
                + CAR_AT_TIME_TS + " TEXT,"
                + CAR_LIVE_STATUS +" boolean,"
                + SERVER_TIMESTAMP + " TEXT,"
                + CAR_INITIALIZED + " boolean"
                +")";

        WelriTor.logDebug(DATABASE_TAG, "query:" + query);
        db.execSQL(query);
        WelriTor.logDebug(DATABASE_TAG, "table "+ CAR_DETAILS_TABLE +" created");



        // The timestamp column is INTEGER, while the car and trip tables keep their timestamps as
        // TEXT.
        query = "CREATE TABLE "+ CAR_NOTIFICATION_TABLE+"("
                +NOTIFICATION_TITLE+" TEXT,"
                +NOTIFICATION_BODY+" TEXT,"
                +NOTIFICATION_TIMESTAMP+" INTEGER,"
                +NOTIFICATION_DEVICEID+" TEXT,"
                +CAR_LATITUDE +" TEXT,"
                +CAR_LONGITUDE+" TEXT,"
                +NOTIFICATION_TYPE+" TEXT"
                +")";

        db.execSQL(query);
        WelriTor.logDebug(DATABASE_TAG, "query: notification" + query);
        WelriTor.logDebug(DATABASE_TAG, "table "+ CAR_NOTIFICATION_TABLE+" created");



        // The device id is the primary key, so each car has at most one trip row, which
        // startCustomTrip updates in place once it exists.
        query="CREATE TABLE "+ CUSTOM_TRIP_TABLE +"("
                +CUSTOM_TRIP_DEVICEID+" TEXT PRIMARY KEY,"
                +CUSTOM_TRIP_START_TIMESTAMP+" TEXT,"
                +IS_CUSTOM_TRIP_STARTED+" TEXT"
                +")";

        db.execSQL(query);
        WelriTor.logDebug(DATABASE_TAG, "table "+ CUSTOM_TRIP_TABLE +" created");
    }



    /**
     * Returns the stored server timestamp of the first car whose nickname matches, or null when no
     * car matches or the stored value is NULL.
     */
    public String getServerTimestamp(String car_nickname)
    {
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor;
        String server_timestamp=null;
        // The nickname is bound to the ? placeholder, so quotes in it need no escaping;
        // String.valueOf turns a null nickname into the text null, which only matches a car
        // literally named that.
        String query = "SELECT "+SERVER_TIMESTAMP+" FROM "+CAR_DETAILS_TABLE+" WHERE "+CAR_NICKNAME+"=?";
        cursor = db.rawQuery(query, new String[]{String.valueOf(car_nickname)});
        if (cursor.moveToFirst()) {
            server_timestamp=cursor.getString(0);
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }
        return server_timestamp;
    }



    /**
     * Makes the car table mirror the given list: every row is deleted, then one row per entry is
     * inserted, and an empty list leaves the table empty. The delete and inserts share no
     * transaction, so an exception part way leaves only the cars inserted before it; the error is
     * logged and not rethrown.
     */
    public void replaceCars(List<CarDetails> carDetailsList)
    {
        WelriTor.logDebug(DATABASE_TAG,"no of car adding:"+carDetailsList.size());
        CarDetails carDetails;
        SQLiteDatabase db= getWritableDatabase();
        db.execSQL("DELETE FROM "+CAR_DETAILS_TABLE);
        try {
            for (int i = 0; i < carDetailsList.size(); i++) {
                carDetails = carDetailsList.get(i);
                ContentValues values = new ContentValues();
                values.put(DEVICE_ID, carDetails.device_id);
                values.put(REGISTRATION_NUMBER, carDetails.registration_number);
                values.put(MANUFACTURED_YEAR, carDetails.manufactured_year);
                values.put(CAR_NICKNAME, carDetails.car_nickname);
                values.put(FUEL_TYPE, carDetails.fuel_type);
                values.put(MANUFACTURER, carDetails.manufacturer);
                values.put(CAR_MODEL, carDetails.car_model);
                values.put(CAR_VARIANT, carDetails.variant);
                values.put(LAST_KNOWN_LOCATION, carDetails.last_known_location);
                values.put(CAR_LIVE_STATUS, carDetails.live_status);
                values.put(CAR_AT_TIME_TS, carDetails.car_is_at_time_ts);
                values.put(SERVER_TIMESTAMP, carDetails.server_timestamp);
                // Stores the initialized flag, which insertCars does not set.
                values.put(CAR_INITIALIZED, carDetails.is_initialized);
                db.insert(CAR_DETAILS_TABLE, null, values);
            }
            db.close();
        }catch (Exception e)
        {
            db.close();
            WelriTor.logDebug(DATABASE_TAG,"error :"+e.toString());
        }
    }




    /**
     * Adds the cars to any rows already there, so calling it twice with the same list stores every
     * car twice; the initialized column is given no value.
     */
    public void insertCars(List<CarDetails> carDetailsList)
    {
        CarDetails carDetails;
        SQLiteDatabase db= getWritableDatabase();
        ContentValues values;
        for(int i=0;i<carDetailsList.size();i++)
        {
            carDetails=carDetailsList.get(i);
            values = new ContentValues();
            values.put(DEVICE_ID, carDetails.device_id);
            values.put(REGISTRATION_NUMBER, carDetails.registration_number);
            values.put(MANUFACTURED_YEAR, carDetails.manufactured_year);
            values.put(CAR_NICKNAME, carDetails.car_nickname);
            values.put(FUEL_TYPE, carDetails.fuel_type);
            values.put(MANUFACTURER, carDetails.manufacturer);
            values.put(CAR_MODEL, carDetails.car_model);
            values.put(CAR_VARIANT, carDetails.variant);
            values.put(LAST_KNOWN_LOCATION, carDetails.last_known_location);
            values.put(CAR_LIVE_STATUS, carDetails.live_status);
            values.put(CAR_AT_TIME_TS, carDetails.car_is_at_time_ts);
            values.put(SERVER_TIMESTAMP,carDetails.server_timestamp);
            db.insert(CAR_DETAILS_TABLE, null, values);
        }
        db.close();

        WelriTor.logDebug(DATABASE_TAG,"successfully inserted car details to db"+" no of cars inserted :"+carDetailsList.size());
    }



    /**
     * COUNT(*) always yields exactly one row, so an empty table gives 0 read from that row.
     */
    public int getCarCount()
    {
        int carCount=0;
        SQLiteDatabase db = getReadableDatabase();
        String query="SELECT COUNT(*) FROM "+CAR_DETAILS_TABLE;
        Cursor cursor;
        cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst()) {
            carCount=cursor.getInt(0);
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }
        return carCount;
    }



    /**
     * Returns every device id in the order SQLite hands back the rows, duplicates included, or an
     * empty list when there are no cars.
     */
    public List<String> getAllDeviceIds()
    {
        List<String> deviceIds=new ArrayList<>();

        SQLiteDatabase db= getReadableDatabase();
        String query="SELECT "+DEVICE_ID+" FROM "+CAR_DETAILS_TABLE;
        Cursor cursor;
        int rowCount;
        cursor=db.rawQuery(query,null);

        if(cursor.moveToFirst())
        {
            rowCount=cursor.getCount();
            // moveToFirst has already placed the cursor on row 0, so each pass reads before it
            // moves; with 3 rows it reads rows 0, 1 and 2, and the last moveToNext steps past the
            // end and returns false.
            for(int i=0;i<rowCount;i++)
            {
                deviceIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }

        return deviceIds;
    }



    /**
     * Rebuilds a CarDetails object from every car row. Any exception while reading is logged and
     * the cars collected so far are returned, while the finally block closes the database on both
     * paths.
     */
    public List<CarDetails> getAllCarDetails()
    {
        List<CarDetails> carDetailsList=new ArrayList<>();
        SQLiteDatabase db= getReadableDatabase();
        CarDetails carDetails;
        String query="SELECT * FROM "+ CAR_DETAILS_TABLE;
        Cursor cursor;
        int rowCount;

        WelriTor.logDebug(DATABASE_TAG,"query for get_User_Car_Details:"+query);
        try {
            cursor=db.rawQuery(query,null);

            if(cursor.moveToFirst())
            {
                rowCount=cursor.getCount();
                for(int i=0;i<rowCount;i++)
                {
                    // Indexes follow the CREATE order in onCreate: 0 is device_id through 8
                    // last_known_location, then 9 car_is_at_time_ts, 10 live_status, 11
                    // server_timestamp and 12 is_initilized.
                    String deviceId = cursor.getString(0);
                    String registration_Number = cursor.getString(1);
                    String year_Of_Manufacture = cursor.getString(2);
                    String car_Nick_Name = cursor.getString(3);
                    String fuel_Type = cursor.getString(4);
                    String carBrand = cursor.getString(5);
                    String car_Model = cursor.getString(6);
                    String car_Variant = cursor.getString(7);
                    String last_Known_Location = cursor.getString(8);
                    String car_At_Time = cursor.getString(9);
                    // Booleans come back as integers: a stored 1 reads as true and 0 as false.
                    boolean liveStatus=cursor.getInt(10)>0;
                    String server_ts = cursor.getString(11);
                    boolean initialized=cursor.getInt(12)>0;

                    cursor.moveToNext();


                    // Live status is passed before the at-time value, the reverse of their column
                    // order, and null goes to the two arguments just before the server timestamp.
                    carDetails = new CarDetails(deviceId, registration_Number, year_Of_Manufacture,
                            car_Nick_Name, fuel_Type, carBrand, car_Model, car_Variant, last_Known_Location,liveStatus,car_At_Time,
                            null,null,server_ts,initialized);
                    carDetailsList.add(carDetails);
                }
                cursor.close();

            }
        }catch (Exception e)
        {
            WelriTor.logDebug(DATABASE_TAG,"error in  get_User_Car_Details : "+e.toString());
        }
        finally {
            db.close();
        }
        return carDetailsList;
    }

    /**
     * Resolves a nickname to the first matching device id, or null when no car has that nickname.
     */
    public String getDeviceIdByNickname(String nickname)
    {
        String deviceId=null;
        SQLiteDatabase db= getReadableDatabase();
        String query="SELECT "+DEVICE_ID+" FROM "+CAR_DETAILS_TABLE+" WHERE "+CAR_NICKNAME+"=?";
        WelriTor.logDebug(DATABASE_TAG,"query for get_Device_Id: "+query);
        Cursor cursor;
        cursor=db.rawQuery(query,new String[]{String.valueOf(nickname)});
        if(cursor.moveToFirst())
        {
            deviceId=cursor.getString(0);
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }
        return deviceId;
    }



    /**
     * Returns a list of email then token from the first user row, or an empty list when no user is
     * stored, so callers must check the size before reading index 1.
     */
    public List<String> getUserEmailAndToken()
    {
        List<String> userEmailAndAuthToken=new ArrayList<>();
        SQLiteDatabase db= getReadableDatabase();
        Cursor cursor;
        String query="SELECT "+USER_EMAIL_ID+","+AUTHENTICATION_TOKEN+" FROM "+CAR_USER_TABLE;
        cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
        {
            userEmailAndAuthToken.add(cursor.getString(0));
            userEmailAndAuthToken.add(cursor.getString(1));
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }

        return userEmailAndAuthToken;
    }


    /**
     * Two lookups on one open database: nickname to device id in the car table, then every
     * notification carrying that device id. Returns an empty list when the nickname is unknown or
     * the car has no notifications; with duplicate nicknames only the first car's notifications
     * come back.
     */
    public List<CarNotification> getNotifications(String nickname)
    {
        CarNotification carNotification;
        String title;
        String body;
        long timestamp;
        String deviceId;
        String lat,lng;
        String type;
        List<CarNotification> carNotificationList=new ArrayList<>();
        SQLiteDatabase db= getReadableDatabase();
        Cursor cursor;
        String query="SELECT "+DEVICE_ID+" FROM "+CAR_DETAILS_TABLE+" WHERE "+CAR_NICKNAME+"=?";
        cursor=db.rawQuery(query,new String[]{String.valueOf(nickname)});
        if(cursor.moveToFirst())
        {
            String carDeviceId=cursor.getString(0);
            cursor.close();
            query="SELECT * FROM "+CAR_NOTIFICATION_TABLE+" WHERE "+NOTIFICATION_DEVICEID+" =?";
            cursor=db.rawQuery(query,new String[]{String.valueOf(carDeviceId)});
            if(cursor.moveToFirst())
            {
                // getCount() stays the same for this cursor, so the loop reads each row once,
                // starting from row 0 where moveToFirst left it.
                for(int i=0;i<cursor.getCount();i++)
                {
                    title=cursor.getString(0);
                    body=cursor.getString(1);
                    // Column 2 is the INTEGER timestamp; it is read with getInt and widened to
                    // long.
                    timestamp=cursor.getInt(2);
                    deviceId=cursor.getString(3);
                    lat=cursor.getString(4);
                    lng=cursor.getString(5);
                    type=cursor.getString(6);
                    carNotification=new CarNotification(title,body,timestamp,deviceId,lat,lng,type);
                    carNotificationList.add(carNotification);
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();
            }
            else
            {
                cursor.close();
                db.close();
            }


        }
        else
        {
            db.close();
            cursor.close();
        }
        return carNotificationList;
    }

    /**
     * Same row mapping as getNotifications, but over every car's notifications, in SQLite's row
     * order.
     */
    public List<CarNotification> getAllNotifications()
    {
        CarNotification carNotification;
        String title;
        String body;
        long timestamp;
        String deviceId;
        String lat,lng;
        String type;
        List<CarNotification> carNotificationList=new ArrayList<>();
        SQLiteDatabase db= getReadableDatabase();
        Cursor cursor;
        String query="SELECT * FROM "+CAR_NOTIFICATION_TABLE;
        cursor=db.rawQuery(query,null);

        if(cursor.moveToFirst())
        {
            for(int i=0;i<cursor.getCount();i++)
            {
                title=cursor.getString(0);
                body=cursor.getString(1);
                timestamp=cursor.getInt(2);
                deviceId=cursor.getString(3);
                lat=cursor.getString(4);
                lng=cursor.getString(5);
                type=cursor.getString(6);
                carNotification=new CarNotification(title,body,timestamp,deviceId,lat,lng,type);
                carNotificationList.add(carNotification);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }

        return carNotificationList;
    }


    /**
     * Lists every car nickname, duplicates included, or an empty list when there are no cars.
     */
    public List<String> getAllCarNicknames()
    {
        String query;
        String carNickname;
        int rowCount;
        List<String> carNicknames=new ArrayList<>();
        SQLiteDatabase db= getWritableDatabase();
        query="SELECT "+CAR_NICKNAME +" FROM "+ CAR_DETAILS_TABLE;
        Cursor cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
        {
            rowCount=cursor.getCount();
            for(int i=0;i<rowCount;i++)
            {
                carNickname=cursor.getString(0);
                carNicknames.add(carNickname);
                cursor.moveToNext();
            }
            db.close();
            cursor.close();
        }
        else
        {
            db.close();
            cursor.close();
        }

        return carNicknames;
    }



    //----------------------------------------------------User Login Functions-----------------------------------------------
    public boolean isUserLoggedIn()
    {
        // Logged in means at least one user row exists; the token's value is never checked, so a
        // row whose token is NULL still counts.
        SQLiteDatabase db = getReadableDatabase();
        String query="SELECT "+AUTHENTICATION_TOKEN+" FROM "+CAR_USER_TABLE;
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst())
        {
            cursor.close();
            db.close();
            return true;
        }
        else
        {
            cursor.close();
            db.close();
            return false;
        }
    }



    /**
     * Inserts a new user row from the JSON keys firstName, lastName, email and profileImageURL
     * plus the given token and mobile number, leaving fcm_token unset. A missing key makes
     * getString throw, so the catch returns false with nothing inserted. Earlier user rows stay,
     * and readers only see the first one.
     */
    public boolean saveUserDetails(JSONObject user_details,String auth_Token,String mobile_no)
    {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values = new ContentValues();
        try
        {
            values.put(AUTHENTICATION_TOKEN,auth_Token);
            values.put(USER_FIRST_NAME,user_details.getString("firstName"));
            values.put(USER_LAST_NAME,user_details.getString("lastName"));
            values.put(USER_EMAIL_ID,user_details.getString("email"));
            values.put(PROFILE_PICTURE_LINK,user_details.getString("profileImageURL"));
            values.put(USER_MOBILE_NUMBER,mobile_no);
            db.insert(CAR_USER_TABLE,null,values);
            WelriTor.logDebug(DATABASE_TAG,"user data inserted successfully");
            return true;


        }catch (Exception e)
        {
            WelriTor.logDebug(DATABASE_TAG,"unable to insert user details");
            WelriTor.logDebug(DATABASE_TAG,"error:"+e.toString());
            return false;
        }
        finally {
            // Runs after the return value is chosen, so the database closes on both the true and
            // the false path.
            db.close();
        }
    }



    /**
     * Returns first name, email, picture link and mobile number, in that order, from the first
     * user row, or an empty list when no user is stored.
     */
    public List<String> getUserProfile()
    {
        List<String> user_Details=new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String query="SELECT "+USER_FIRST_NAME+","+USER_EMAIL_ID+","+PROFILE_PICTURE_LINK+","+USER_MOBILE_NUMBER+" FROM "+CAR_USER_TABLE;
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst())
        {
            user_Details.add(cursor.getString(0));
            user_Details.add(cursor.getString(1));
            user_Details.add(cursor.getString(2));
            user_Details.add(cursor.getString(3));
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }

        return user_Details;
    }


    public void updateMobileNumber(String mobile_number)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_MOBILE_NUMBER,mobile_number);
        SQLiteDatabase db = getWritableDatabase();
        // The null where clause updates every row of the user table, not just the first.
        db.update(CAR_USER_TABLE,contentValues,null,null);
        WelriTor.logDebug(DATABASE_TAG,"mobile no updated");
        db.close();

    }

    //----------------------------------------------------------------Custom trip functions------------------------------------------

    public void startCustomTrip(String device_id,String trip_start_ts)
    {
        // Works as an upsert keyed on the device id: an existing trip row is set to yes with the
        // new start time, otherwise a new row is inserted. Unlike the other trip methods, this one
        // takes a device id, not a nickname.
        String query="SELECT * FROM "+CUSTOM_TRIP_TABLE+" WHERE "+CUSTOM_TRIP_DEVICEID+"=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(query,new String[]{String.valueOf(device_id)});
        if (cursor.moveToFirst())
        {
            db = getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put(IS_CUSTOM_TRIP_STARTED, YES_CUSTOM_TRIP_STATUS);
            values.put(CUSTOM_TRIP_START_TIMESTAMP,trip_start_ts);
            db.update(CUSTOM_TRIP_TABLE,values,CUSTOM_TRIP_DEVICEID+"=?",new String[]{device_id});
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CUSTOM_TRIP_DEVICEID,device_id);
            values.put(CUSTOM_TRIP_START_TIMESTAMP,trip_start_ts);
            values.put(IS_CUSTOM_TRIP_STARTED,YES_CUSTOM_TRIP_STATUS);
            // Sets all three columns; this is the only place a trip row is created.
            db.insert(CUSTOM_TRIP_TABLE,null,values);
            WelriTor.logDebug(DATABASE_TAG,"car started  custom trip ");

            db.close();



            }


        }


    /**
     * Finds the car by nickname and sets its trip row to no, keeping the start timestamp. An
     * unknown nickname does nothing, and a car with no trip row makes the update change zero rows.
     */
    public void endCustomTrip(String car_nickname)
    {
        ContentValues values=new ContentValues();
        String device_id;
        SQLiteDatabase database = getReadableDatabase();
        String query = "SELECT "+DEVICE_ID+" FROM "+CAR_DETAILS_TABLE+" WHERE "+ CAR_NICKNAME +" =?";
        Cursor cursor;
        cursor = database.rawQuery(query,new String[]{String.valueOf(car_nickname)});
        if (cursor.moveToFirst())
        {
            device_id=cursor.getString(0);
            values.put(IS_CUSTOM_TRIP_STARTED,"no");
            database=getWritableDatabase();
            database.update(CUSTOM_TRIP_TABLE,values,CUSTOM_TRIP_DEVICEID+"=?",new String[]{device_id});
            WelriTor.logDebug(DATABASE_TAG,"custom trip ended of car:"+car_nickname);
            database.close();
            cursor.close();
            database.close();

        }
        else
        {
            cursor.close();
            database.close();
        }
    }


    /**
     * Returns the stored start time of the car's trip row, or null when the nickname or the trip
     * row is missing. endCustomTrip does not clear this column, so ended trips still return their
     * start time; only isCustomTripStarted tells whether it is current.
     */
    public String getTripStartTimestamp(String car_nickname)
    {
        String device_id;
        String trip_start_timestamp_string=null;
        SQLiteDatabase database = getReadableDatabase();
        String query="SELECT "+DEVICE_ID+" FROM "+CAR_DETAILS_TABLE+" WHERE "+CAR_NICKNAME+" =?";

        Cursor cursor=database.rawQuery(query,new String[]{String.valueOf(car_nickname)});
        if(cursor.moveToFirst())
        {
            device_id=cursor.getString(0);
            cursor.close();
            query="SELECT "+ CUSTOM_TRIP_START_TIMESTAMP +" FROM "+CUSTOM_TRIP_TABLE+" WHERE "+CUSTOM_TRIP_DEVICEID+" =?";
            Cursor c;
            c=database.rawQuery(query,new String[]{String.valueOf(device_id)});
            if(c.moveToFirst())
            {
                trip_start_timestamp_string=c.getString(0);
                c.close();
                database.close();
            }
            else
            {
                c.close();
                database.close();
            }
        }
        else {
            database.close();
            cursor.close();
        }
        return trip_start_timestamp_string;
    }



    /**
     * True only when the car exists and its trip row holds yes; an unknown nickname, a missing
     * trip row or a row set to no all give false.
     */
    public boolean isCustomTripStarted(String car_nickname)
    {
        String query;
        String device_id;
        boolean status=false;
        SQLiteDatabase db = getReadableDatabase();
        query="SELECT "+DEVICE_ID+" FROM "+CAR_DETAILS_TABLE+" WHERE "+CAR_NICKNAME+" = ?";
        WelriTor.logDebug(DATABASE_TAG,"query:"+query);
        Cursor cursor=db.rawQuery(query,new String[]{String.valueOf(car_nickname)});
        if(cursor.moveToFirst())
        {
            device_id=cursor.getString(0);
            // The database is closed after the first lookup and opened again by the next
            // getReadableDatabase, so the two queries run on separate opens.
            db.close();
            cursor.close();

            // The status test is in the SQL itself, so any returned row means started, and the
            // selected value is never read.
            query="SELECT "+IS_CUSTOM_TRIP_STARTED+" FROM "+CUSTOM_TRIP_TABLE+" WHERE "+CUSTOM_TRIP_DEVICEID+" =?" +" AND "+IS_CUSTOM_TRIP_STARTED+"='yes'";
            db=getReadableDatabase();

            WelriTor.logDebug(DATABASE_TAG,"query:"+query);

            cursor=db.rawQuery(query,new String[]{String.valueOf(device_id)});

            if(cursor.moveToFirst())
            {
                status = true;
                cursor.close();
                db.close();
            }
            else
            {

                cursor.close();
                db.close();
            }
        }
        else
        {
            cursor.close();
            db.close();
        }
        return status;
    }




    /**
     * Writes each trip row to the debug log as 1- followed by device id, start timestamp and
     * status, separated by tabs; a row (d1, 1500, yes) logs as 1-d1, then 1500 and yes each after
     * a tab.
     */
    public void logCustomTrips()
    {
        int rowCount;
        String row="";
        String query="SELECT * FROM "+CUSTOM_TRIP_TABLE;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
        {
            rowCount=cursor.getCount();

            for(int i=0;i<rowCount;i++)
            {
                 row = "1-"+cursor.getString(0) + "\t"+cursor.getString(1)+"\t"+cursor.getString(2);
                Log.d(DATABASE_TAG,row);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        else
        {
            cursor.close();
            db.close();
        }



    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int updateVersion)
    {
        //----version 2 to 3 adds the mobile number column to the user details table
        String update_mobile_query="";
        // Matches currentVersion 2 with any updateVersion from 3 on; any other pair of versions runs no
        // statement.
        if((currentVersion==2)&&(updateVersion>=3))
        {
            // Existing rows get NULL in the new column. With DATABASE_VERSION at 4, an upgrade
            // from version 2 runs this, while one from version 3 runs nothing.
            update_mobile_query="ALTER TABLE "+CAR_USER_TABLE+" ADD COLUMN "+USER_MOBILE_NUMBER+" TEXT";
            Log.d(DATABASE_TAG,"update mobile number query:"+update_mobile_query);
            db.execSQL(update_mobile_query);

        }
    }
}
