/*
 * Maps Article objects to the ARTICLE table for greenDAO: createTable and dropTable issue the DDL,
 * bindValues fills an insert or update statement from an entity, and the readEntity and readKey
 * methods turn cursor columns back into objects. All of these share the column positions: the
 * Properties ordinal, the index comment in createTable, the bind index minus one and the cursor
 * offset must stay in step. Adding or reordering a column therefore means changing every method
 * here, together with the Article constructor.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ARTICLE".
 * CP_ISSUE_ID holds the cp_issue_id of the owning ISSUE row.
*/
public class ArticleDao extends AbstractDao<Article, Long> {

    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key maps to _id, the rowid alias, so SQLite fills it in when an insert
         * leaves it unbound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cp_issue_id = new Property(1, Long.class, "cp_issue_id", false, "CP_ISSUE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Title_image_url = new Property(3, String.class, "title_image_url", false, "TITLE_IMAGE_URL");
        public final static Property Image_w = new Property(4, Integer.class, "image_w", false, "IMAGE_W");
        public final static Property Image_h = new Property(5, Integer.class, "image_h", false, "IMAGE_H");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Author = new Property(7, String.class, "author", false, "AUTHOR");
    };


    public ArticleDao(DaoConfig config) {
        super(config);
    }
    
    public ArticleDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'ARTICLE', so
        // calling it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CP_ISSUE_ID' INTEGER," + // 1: cp_issue_id
                "'TITLE' TEXT," + // 2: title
                "'TITLE_IMAGE_URL' TEXT," + // 3: title_image_url
                "'IMAGE_W' INTEGER," + // 4: image_w
                "'IMAGE_H' INTEGER," + // 5: image_h
                "'URL' TEXT," + // 6: url
                "'AUTHOR' TEXT);"); // 7: author
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Article entity) {
        // Statements are reused between entities, so old bindings are cleared first. Any field
        // skipped below because it is null is then bound as SQL NULL rather than keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are one-based, one above the Property ordinal: id with ordinal 0 binds
            // at 1, and author with ordinal 7 binds at 8.
            stmt.bindLong(1, id);
        }
 
        Long cp_issue_id = entity.getCp_issue_id();
        if (cp_issue_id != null) {
            stmt.bindLong(2, cp_issue_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String title_image_url = entity.getTitle_image_url();
        if (title_image_url != null) {
            stmt.bindString(4, title_image_url);
        }
 
        Integer image_w = entity.getImage_w();
        if (image_w != null) {
            stmt.bindLong(5, image_w);
        }
 
        Integer image_h = entity.getImage_h();
        if (image_h != null) {
            stmt.bindLong(6, image_h);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor. It is 0 for a plain query and
        // larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Article readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL comes back as null rather than as
        // whatever number getLong or getInt returns for it.
        Article entity = new Article( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cp_issue_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title_image_url
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // image_w
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // image_h
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // author
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        // Refills an existing object in place, column for column like the constructor above, so
        // all eight fields are overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCp_issue_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle_image_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage_w(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setImage_h(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAuthor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Article entity, long rowId) {
        // IssueDbUtils sets each article's id to null before inserting, so the key comes only from
        // here: the new rowid that SQLite assigned is written back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Article entity) {
        if(entity != null) {
            return entity.getId();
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
