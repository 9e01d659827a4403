/*
 * Maps Issue objects to the ISSUE table, storing only the two scalar fields; the articles list is
 * not a column, and IssueDbUtils writes it to ARTICLE separately. The server's cp_issue_id is
 * itself the primary key, so writing an issue whose id is already stored targets that row.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ISSUE".
 * The server's cp_issue_id is the key; the issue's articles are in ARTICLE.
*/
public class IssueDao extends AbstractDao<Issue, Long> {

    public static final String TABLENAME = "ISSUE";

    /**
     * Properties of entity Issue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Cp_issue_id = new Property(0, Long.class, "cp_issue_id", true, "CP_ISSUE_ID");
        public final static Property Published_at = new Property(1, Integer.class, "published_at", false, "PUBLISHED_AT");
    };


    public IssueDao(DaoConfig config) {
        super(config);
    }
    
    public IssueDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes CP_ISSUE_ID the rowid alias. The id from
        // the server becomes the rowid, and insertOrReplace in IssueDbUtils replaces an issue with
        // the same id.
        db.execSQL("CREATE TABLE " + constraint + "'ISSUE' (" + //
                "'CP_ISSUE_ID' INTEGER PRIMARY KEY ," + // 0: cp_issue_id
                "'PUBLISHED_AT' INTEGER);"); // 1: published_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ISSUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Issue entity) {
        // Cleared first so that a null published_at is stored as NULL instead of the previous
        // issue's bound value.
        stmt.clearBindings();
 
        Long cp_issue_id = entity.getCp_issue_id();
        if (cp_issue_id != null) {
            stmt.bindLong(1, cp_issue_id);
        }
 
        Integer published_at = entity.getPublished_at();
        if (published_at != null) {
            // The Integer is widened to long for binding; SQLite stores it in the same INTEGER
            // column either way.
            stmt.bindLong(2, published_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Issue readEntity(Cursor cursor, int offset) {
        // Column 0 is the key and column 1 the publish time, matching the Properties ordinals. The
        // data list stays null until IssueDbUtils fills it.
        Issue entity = new Issue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_issue_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // published_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Issue entity, int offset) {
        entity.setCp_issue_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPublished_at(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Issue entity, long rowId) {
        // Because the key is the rowid alias, the rowid SQLite returns equals the cp_issue_id that
        // was bound, so this usually writes back the same value. It only supplies a new one when
        // the id was null.
        entity.setCp_issue_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Issue entity) {
        if(entity != null) {
            return entity.getCp_issue_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
