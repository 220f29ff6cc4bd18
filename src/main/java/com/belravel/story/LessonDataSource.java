/*
 * Keeps stories, story types and the links between them in a SQLite database, turning rows into
 * Story and TypeData objects and writing them back. A caller builds it, calls createDatabase so
 * the helper prepares the database, then open, because every query uses the database field that
 * open sets; close releases the helper. All story lists pass through cursorToStory, which reads
 * columns by position, so each query selects the same column order. Upserts look the row up by id
 * first and then update or insert, and some failures try to add the "updated" column to stories.
 */
package com.belravel.story;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class LessonDataSource {

    private SQLiteDatabase database;

	private AccessDatabaseHelper dbHelper;
    /**
     * Projection for getAllLesson; cursorToStory reads indexes 0–3, 5 and 6 by position, so this
     * order and the hand-written SELECTs must stay in step.
     */
    private String[] storiesALLCL = {
                                    "id",
                                    "title",
                                    "intro_img",
                                    "content",
										"tacgia",
                                        "is_voted",
                                        "vote"
    };

    /**
     * Projection for types; cursorToType reads indexes 0, 1 and 2 in this order.
     */
    private String[] TypeAllCL = {
            "id",
            "title",
            "intro_img"

    };
	public LessonDataSource(Context context) {
		// Building the helper does not open anything; database stays null until open is called.
		dbHelper = new AccessDatabaseHelper(context);
	}

	public void open() throws SQLException {
		// Open the database
		Log.v("database","open");

		database = dbHelper.getWritableDatabase();
		}

		public LessonDataSource createDatabase() throws SQLException {
		try {
		dbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e("database",mIOException.toString() + "  UnableToCreateDatabase");

			// The checked IOException becomes an Error, which callers that catch Exception will
			// not catch.
			throw new Error("UnableToCreateDatabase");
		}
		// Returning this lets a caller chain createDatabase().open().
		return this;
	}

	public void close() {
			dbHelper.close();
	}

    /**
     * Returns only stories with non-empty content and is_voted equal to 1, in table order; the
     * publisher argument is not part of the query.
     */
    public ArrayList<Story> getAllLikedStories(String publisher) {
        ArrayList<Story> stories = new ArrayList<Story>();

        String query ="SELECT a.id,a.title,a.intro_img,a.content,a.tacgia,a.is_voted,a.vote FROM stories a where a.content != '' and a.is_voted = 1 ";


        Cursor cursor = database.rawQuery( query,null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Story story = cursorToStory(cursor);
            stories.add(story);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return stories;
    }

    public ArrayList<Story> getAllStories(String publisher) {
        ArrayList<Story> stories = new ArrayList<Story>();

        // Same as the liked query without the is_voted filter; rows whose content is an empty
        // string are left out.
        String query ="SELECT a.id,a.title,a.intro_img,a.content,a.tacgia,a.is_voted,a.vote FROM stories a where a.content != '' ";


        Cursor cursor = database.rawQuery( query,null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Story story = cursorToStory(cursor);
            stories.add(story);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return stories;
    }

    public ArrayList<Story> getAllStoriesType(String type,String sort,int limit,int offset) {
        ArrayList<Story> stories = new ArrayList<Story>();

        // The type id is bound as a parameter, but sort, limit and offset are joined into the SQL
        // text, so sort must be a valid ORDER BY expression such as "a.vote DESC"; limit 20 with
        // offset 40 returns rows 41–60 of that order.
        String query ="SELECT a.id,a.title,a.intro_img,a.content,a.tacgia,a.is_voted,a.vote FROM stories a  INNER JOIN stories_types b on a.id = b.story_id WHERE b.type_id = ? ORDER BY "+sort+" LIMIT "+limit +" OFFSET "+ offset;


        Cursor cursor = database.rawQuery( query,new String[]{type});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Story story = cursorToStory(cursor);
            stories.add(story);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return stories;
    }


    public void deleteStory(Story story) {
        long id = story.getId();
        System.out.println("Comment deleted with id: " + id);
        // Removes only the stories row; its links in stories_types stay.
        database.delete("stories", "id = " + id, null);
    }

    /**
     * With no matching row, moveToNext returns false and the first getString throws, which is
     * caught, so the caller gets id 0 and an empty title; callers treat id 0 as "not found".
     * SELECT * is read by position, so the result depends on the table's column order.
     */
    public Story getStoryById(Long storyId){
        Story story = new Story();
        story.setId(0);
        story.setTitle("");
        Cursor mCursor = null;
        try {
            mCursor = database.rawQuery("SELECT * FROM stories WHERE id = " + storyId, null);
            mCursor.moveToNext();

            story.setIntroImg(mCursor.getString(1));
            story.setTitle(mCursor.getString(2));
            story.setContent(mCursor.getString(4));
            story.setId(storyId);
            story.setVote(mCursor.getInt(5));
            story.setIs_voted(mCursor.getInt(6));
        }catch (Exception e){
        }finally {
            if (mCursor != null) mCursor.close();
        }
        return story;
    }

    public void updateStory(long storyId,String storyTitle,String storyIntroImg,String storyContent,int vote,int isVoted,String updated) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("id",storyId);
        newValues.put("title", storyTitle);
        newValues.put("intro_img", storyIntroImg);
        // An empty content string is left out so an update keeps the stored content.
        if(!"".equals(storyContent))
            newValues.put("content", storyContent);
        newValues.put("vote", vote);
        newValues.put("is_voted", isVoted);
        // The updated column is written only when a value is given.
        if(updated != null){
            newValues.put("updated", updated);
        }
        // The lookup decides between update and insert: a found row has a non-zero id.
        Story result = getStoryById(storyId);
        try {
            if (result.getId() != 0) {
                database.update("stories", newValues, "id=" + storyId, null);

            } else {
                database.insert("stories", null, newValues);
            }
        }catch (Exception e){
            // A failed write triggers an attempt to add the updated column, but the write is not
            // retried, so this call does not save the row.
            addUpdatedColumn();
            Log.v("database","error: " + e.toString());
        }
    }

    public void updateStoryType(String typeId,String storyId){
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("type_id", typeId);
        newValues.put("story_id", storyId);
        // Inserts the link only when it is not already there, so calling this twice with the same
        // pair stores one row.
        if(!getStoryType(typeId,storyId)){
            database.insert("stories_types", null, newValues);
            Log.v("save the loai","okd");
        }

    }

    public void deleteStoryType(String typeId, String storyId) {
        System.out.println("Comment deleted with id: " + storyId);
        database.delete("stories_types", " type_id = ? AND story_id = ?", new String[]{typeId, storyId});
    }
    /**
     * Collects every type id linked to the story; if the query throws, the ids gathered so far are
     * returned, possibly none.
     */
    public String[] getTypesStory(String storyId){

        ArrayList<String> values = new ArrayList<String>();
        int i = 0;
        try {
            Cursor mCursor = database.rawQuery("SELECT type_id FROM stories_types WHERE  story_id = ?", new String[]{storyId});
            mCursor.moveToFirst();

            while (!mCursor.isAfterLast()) {
                values.add(mCursor.getString(0));
                mCursor.moveToNext();
            }
            mCursor.close();
        }catch (Exception e){

        }
        // Copies the list into an array of exactly its size.
        String[] stringArray=new String[values.size()];

        for (String s : values) {
            stringArray[i] = s;
            i++;
        }

        return stringArray;
    }

    /**
     * With no matching link, getString throws and result stays false; a found row reads column 1
     * and returns true.
     */
    public boolean getStoryType(String id,String storyId){
        String data = "";
        boolean result = false;
        Cursor mCursor = null;
        try {
            mCursor = database.rawQuery("SELECT * FROM stories_types WHERE type_id = ? AND story_id = ?", new String[]{id, storyId});
            mCursor.moveToNext();
            data = mCursor.getString(1);
            if(data != ""){
                result = true;
            }
        }catch (Exception e){
        }finally {
            if (mCursor != null) mCursor.close();
        }
        return result;

    }

    public void updateStoryVote(long storyId, int vote, int isVoted){
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("vote", vote);
        newValues.put("is_voted", isVoted);

        Story result = getStoryById(storyId);

        // Unknown ids are ignored; this method never inserts a story.
        if (result.getId() != 0) {
            try {
                database.update("stories", newValues, "id=" + storyId, null);
                System.out.println("updated vote successfully with story id: " + storyId);
            }catch (Exception e){

                Log.e("LessonDataSource","updateStoryVote fail \n" + e.toString());
            }

        }
    }
	/**
	 * Same delete as deleteStory(Story), keyed by a boxed id.
	 */
	public void deleteStory(Long storyId) {
		System.out.println("Comment deleted with id: " + storyId);
		database.delete("stories", "id = " + storyId, null);
	}

    /**
     * Unlike getAllStories, this includes stories whose content is empty.
     */
    public ArrayList<Story> getAllLesson() {
        ArrayList<Story> stories = new ArrayList<Story>();

        Cursor cursor = database.query("stories",
                storiesALLCL, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Story story = cursorToStory(cursor);
            stories.add(story);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return stories;
    }
    /**
     * Index 4 is not read, so the Story built here carries no value from that column.
     */
    private Story cursorToStory(Cursor cursor) {
        Story story = new Story();
        story.setId(cursor.getLong(0));
        story.setTitle(cursor.getString(1));
        story.setIntroImg(cursor.getString(2));
        story.setContent(cursor.getString(3));
        story.setIs_voted(cursor.getInt(5));
        story.setVote(cursor.getInt(6));

        return story;
    }
    /**
     * Same look-up-then-update-or-insert pattern as updateStory, for types with a lang value.
     */
    public void updateType(long id,String title,String intro_img,String lang) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("id",id);
        newValues.put("title", title);
        newValues.put("intro_img", intro_img);
        newValues.put("lang", lang);
        TypeData result = getTypeById(id);
        if (result.getId() != 0) {
            database.update("types", newValues, "id=" + id, null);
        } else {
            database.insert("types", null, newValues);
        }
    }
    public void deleteAllTypes(){
        // The where clause "1" matches every row, so the whole table is emptied.
        database.delete("types", "1", null);
    }
    /**
     * Returns id 0 and an empty title when no row matches; only the title is read from the row.
     */
    public TypeData getTypeById(Long id){
        TypeData data = new TypeData();
        data.setId(0);
        data.setTitle("");
        Cursor mCursor = null;
        try {
            mCursor = database.rawQuery("SELECT * FROM types WHERE id = " + id, null);
            mCursor.moveToNext();

            data.setTitle(mCursor.getString(1));
            data.setId(id);
        }catch (Exception e){
        }finally {
            if (mCursor != null) mCursor.close();
        }
        return data;
    }

    public ArrayList<TypeData> getAllTypes(String lang) {
        Log.v("database","get Types");
        ArrayList<TypeData> types = new ArrayList<TypeData>();
        try {
            Cursor cursor;
            // A null lang returns types of every language.
            if(lang != null){
                cursor  = database.query("types",
                        TypeAllCL, "lang = ?", new String[]{lang}, null, null, null);
            }
            else{
                cursor  = database.query("types",
                        TypeAllCL, null, null, null, null, null);
            }


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TypeData type = cursorToType(cursor);
                types.add(type);
                cursor.moveToNext();
            }

            // make sure to close the cursor
            cursor.close();
        }catch (Exception e){
            // Errors are logged, and the types read before the failure are still returned.
            Log.e("database","get types"+ e.toString());

        }

        return types;
    }

    private TypeData cursorToType(Cursor cursor) {
        // If a column read throws, the TypeData keeps whatever fields were already set.
        TypeData type = new TypeData();
        try {
            type.setId(cursor.getLong(0));
            type.setTitle(cursor.getString(1));
            type.setIntroImg(cursor.getString(2));
        }catch (Exception e){
            Log.e("database","cursor to type " + e.toString());
        }
        return type;
    }

    public String getMaxDate() {
        String timeUpdated = "";
        try {
            // max over an empty table yields one row holding NULL, so getString returns null
            // rather than the empty default.
            String query = "SELECT max(a.updated) FROM  \"stories\" a "
                    + " WHERE  1" ;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            timeUpdated = cursor.getString(0);
            cursor.close();
        }catch (Exception e){
            // A failed query is handled by trying to add the updated column, and the empty string
            // is returned.
            addUpdatedColumn();
        }
        return timeUpdated;
    }
    public void addUpdatedColumn(){
        try{

            // SQLite rejects adding a column that already exists; that error is swallowed, so
            // repeated calls have no further effect.
            database.execSQL("ALTER TABLE \"stories\" ADD 'updated' DATETIME;");
        }catch (Exception e){

        }
    }

}
