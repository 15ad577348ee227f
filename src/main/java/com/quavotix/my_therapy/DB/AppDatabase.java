package com.quavotix.my_therapy.DB;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Room database that MainActivity builds as temperature_db.
 */
@Database(entities = {TemperatureLeft.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
}
