/*
 * Room entity whose only column is an integer key that Room assigns when a row is inserted.
 */
package com.quavotix.my_therapy.DB;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of temperature_db.
 */
@Entity
public class TemperatureLeft {
    @PrimaryKey(autoGenerate = true)
    public int id;
}
