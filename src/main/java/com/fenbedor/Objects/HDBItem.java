/*
 * Stores app data in a SQLite database through an Android open helper, using three tables: a
 * key/text table, an integer-ID/text table, and a general table whose rows carry a section name,
 * three ints, three doubles, eight strings and two date strings. One writable connection is opened
 * lazily and cached in m_db, and most methods reopen it first if the cache is empty. Writes to the
 * first two tables look up the row and then insert or update it. Rows of the general table travel
 * as HCommonDBItem objects that keep this helper as their parent, so their own update and delete
 * calls come back here. Most SQL errors are caught and dropped, so failures show up as null, empty
 * or unchanged results.
 */
package com.fenbedor.Objects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// db 관련 처리
public class HDBItem extends SQLiteOpenHelper {
	// DB connection
	SQLiteDatabase m_db = null;

	/**
	 * The version goes to SQLiteOpenHelper; a version higher than the stored one triggers
	 * onUpgrade, and the null factory selects the default cursor factory.
	 */
	public HDBItem(Context context, String name, int version)
	{
		super( context, name, null, version );
	}
	
	/**
	 * Fixes the schema version at 1.
	 */
	public HDBItem(Context context, String name )
	{
		super( context, name, null, 1 );
	}
			
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this when the database file is first created; "if not exists"
		// lets the statements run harmlessly against tables that already exist.
		try {
			// 변수를 key값과 value 한쌍임
			db.execSQL("create table if not exists KeyDataTable (key text primary key, data text);"); 
			// 이커맨드는 특정 named field가 아닌 string별로 db 접근시 이용되는 것
			db.execSQL("create table if not exists StringDataTable (ID integer primary key, data text);");
			// 여러 table로 구성가능하나 일단 data 테이블 하나만
			db.execSQL("create table if not exists HCommonTable "
					+ "(" 
					+ "ID integer primary key, "
					+ "section text, "
					+ "int1 integer, "
					+ "int2 integer, "
					+ "int3 integer, "
					+ "double1 double, "
					+ "double2 double, "
					+ "double3 double, "
					+ "string1 text, "
					+ "string2 text, "
					+ "string3 text, "
					+ "string4 text, "
					+ "string5 text, "
					+ "string6 text, "
					+ "string7 text, "
					+ "string8 text, "
					+ "regdate text, "
					+ "updatedate text"
					+ ");");
		}
		catch( Exception e ){}
	}

	/**
	 * Left empty, so raising the version keeps the existing schema and data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
	
	// connection
	public SQLiteDatabase GetSQLiteDatabase()
	{
		// Returns the cached connection; if opening fails, the cache is cleared and null is
		// returned so the caller can test for it.
		try
		{
			// The connection is opened once and reused by every later call until it is cleared.
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
			return null;
		}
		
		return m_db;
	}
	
	// key에 그냥 object 형태로 보관하는 것.
	public void SetKeyObjectValue( String name, String str )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}

		// escaping
		name = name.replace('\'', '`');
		// Both quote characters become backticks so the key and the value can sit inside the
		// single-quoted literals below; for example, key it's is stored as it`s. GetKeyObjectValue
		// and DeleteKeyObjectValue apply the same mapping to the key so their lookups match.
		name = name.replace('"', '`');
		str = str.replace('\'', '`');
		str = str.replace('"', '`');

		// 기존에 name에 해당하는 objectstr의 존재여부
		Cursor cursor = null;
		// Stays false when no cursor comes back, which leads to an insert.
		boolean bfind = false;
		String strCmd = String.format( "select * from KeyDataTable where key='%s';", name);
		cursor = m_db.rawQuery(strCmd, null);
		if( cursor != null )
		{
            if( cursor.getCount() < 1 ) bfind = false;
            else bfind = true;
            cursor.close();
		}

        try
        {
            // key is the primary key, so an existing key is updated rather than inserted twice.
            if( !bfind )
            {
                // insert
                strCmd = String.format( "insert into KeyDataTable (key, data) values('%s', '%s');", name, str);
                m_db.execSQL(strCmd);
            }
            else
            {
                // update
                strCmd = String.format( "update KeyDataTable set data='%s' where key='%s'", str, name );
                m_db.execSQL(strCmd);
            }
        }
        catch( Exception e )
        {}
	}
	
	/**
	 * Returns null when the key has no row and an empty string when the query throws, so callers
	 * can tell a missing key from a failure.
	 */
	public String GetKeyObjectValue( String name )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		
		Cursor cursor = null;
		String objectstr = null;
		try
		{
			// the key as SetKeyObjectValue stored it
			name = name.replace('\'', '`').replace('"', '`');
			// query
			String strCmd = "select data from KeyDataTable where key=?;";
			cursor = m_db.rawQuery(strCmd, new String[] { name });
			if( cursor != null )
			{
	            // key is the primary key, so at most one row can match, and only the first is
	            // read.
	            if( cursor.getCount() > 0 )
	            {
	            	cursor.moveToFirst();
	            	objectstr = cursor.getString( 0 );
	            }
	            
	            cursor.close();
			}
		}
        catch( Exception e )
        {
        	objectstr = new String("");
        }
				
		return objectstr;
	}
	
	public void DeleteKeyObjectValue( String name )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		
		// the key as SetKeyObjectValue stored it
		name = name.replace('\'', '`').replace('"', '`');
		// Deleting a key that has no row changes nothing.
		String strCmd = "delete from KeyDataTable where key=?";
		
		try
		{
			m_db.execSQL( strCmd, new Object[] { name } );
		}
		catch( Exception e)
		{
		}
	}

	// ID:::data 형태로 보관하는 구조
	// SetKeyObjectValue(), GetKeyObjectValue() 등과 DeleteKeyObjectValue()에 해당한 것들이
	// String 부분만 보관하는 테이블 형태이지 이것이 또다른 것임.
	public void SetStringDBItem( int nIndex, String sData )
	{
		// A null value returns at once, leaving any stored entry untouched.
		if( sData == null ) return;
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		
		boolean bFind = false;
		Cursor cursor = null;
		// The quoted ID still matches the integer column, because SQLite applies numeric affinity
		// when comparing with an INTEGER column.
		String strCmd = String.format( "select data from StringDataTable where ID='%d';", nIndex);
		cursor = m_db.rawQuery(strCmd, null);
		if( cursor != null )
		{
            if( cursor.getCount() < 1 ) bFind = false;
            else bFind = true;
            cursor.close();
		}
		
        try
        {
			// The data is bound as a parameter, so it is stored exactly as given, without the
			// quote mapping used for KeyDataTable.
			if( !bFind )
			{
				// insert
				strCmd = String.format( "insert into StringDataTable (ID, data) values('%d', ?);", nIndex );
				m_db.execSQL(strCmd, new Object[] { sData });
			}
			else
			{
				// update
				strCmd = String.format( "update StringDataTable set data=? where ID='%d';", nIndex );
				m_db.execSQL(strCmd, new Object[] { sData });
			}
        }
        catch( Exception e )
        {}	
	}

	/**
	 * Like GetKeyObjectValue: null when the ID has no row, empty string when the query throws.
	 */
	public String GetStringDBItem( int nIndex )		
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		
		Cursor cursor = null;
		String sData = null;
		try
		{
			// query
			String strCmd = String.format( "select data from StringDataTable where ID='%d';", 
					nIndex);
			cursor = m_db.rawQuery(strCmd, null);
			if( cursor != null )
			{
				if( cursor.getCount() > 0 )
				{
					cursor.moveToFirst();
					sData = cursor.getString( 0 );
				}
				
				cursor.close();
			}
		}
		catch( Exception e )
		{
			sData = new String("");
		}
		
		return sData;
	}
	
	public void DeleteStringDBItem( int nIndex )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		
		try
		{
			String strCmd = String.format( "delete from StringDataTable where ID='%d'", nIndex);
			m_db.execSQL( String.format(strCmd) );
		}
		catch( Exception e)
		{}
	}
		
	// ID:::data 형태로 보관하는 구조의 한 항목
	public class StringDBItem
	{
		/**
		 * StringDBItem is an inner, non-static class, so code outside HDBItem needs an HDBItem
		 * instance to create one.
		 */
		public int nIndex = 0;
		public String strData;
	};
	
	public void SetStringDBItems( ArrayList<StringDBItem>Items )
	{
		// A null or empty list writes nothing.
		if( Items == null || Items.size() < 1 ) return;
		
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		
		try
		{
			StringDBItem item;
			boolean bFind = false;
			Cursor cursor = null;
			// Each item gets its own existence check and insert or update; an exception ends the
			// loop, and items written before it stay written.
			for( int i = 0; i < Items.size(); i++ )
			{
				item = Items.get(i);
				bFind = false;
				String strCmd = String.format( "select * from StringDataTable where ID='%d';", item.nIndex);
				cursor = m_db.rawQuery(strCmd, null);
				if( cursor != null )
				{
		            if( cursor.getCount() < 1 ) bFind = false;
		            else bFind = true;
		            cursor.close();
				}
				
				// insert or update
				if( !bFind )
				{
					// insert
					strCmd = String.format( "insert into StringDataTable (ID, data) values('%d', ?);", 
							item.nIndex );
					m_db.execSQL(strCmd, new Object[] { item.strData });
				}
				else
				{
					// update
					strCmd = String.format( "update StringDataTable set data=? where ID='%d'", 
							item.nIndex );
					m_db.execSQL(strCmd, new Object[] { item.strData });
				}
			}
		}
		catch( Exception e )
		{}	

	}

	/**
	 * Returns every row of StringDataTable; the list is never null and is empty when there are no
	 * rows or the query fails.
	 */
	public ArrayList<StringDBItem>GetStringDBItems( )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		
		ArrayList<StringDBItem>Items = new ArrayList<StringDBItem>();
		
		Cursor cursor = null;
		try
		{
			// query
			String strCmd = String.format( "select * from StringDataTable;");
			cursor = m_db.rawQuery(strCmd, null);
			if( cursor != null )
			{
				if( cursor.getCount() > 0 )
				{
					for( int j = 0; j < cursor.getCount(); j++ )
					{
						// The first pass moves to the first row and later passes step forward, so
						// j counts rows in cursor order.
						if( j == 0) cursor.moveToFirst();
						else cursor.moveToNext();
						
						StringDBItem item = new StringDBItem();
						// Column 0 is ID and column 1 is data, following the table definition.
						item.nIndex = cursor.getInt( 0 );
						item.strData = cursor.getString( 1 );
						Items.add( item );
					}				
				}
				
				cursor.close();
			}
		}
		catch( Exception e){}
		
		return Items;
	}
	
	
	// 여러가지 용도의 data를 보관할수 있는 공용 항목
	// 현재 db의 한 테이블만 HCommonTable 이용
	public HCommonDBItem AddCommonDBItem( String section )
	{		
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		// Returns null when no connection can be opened or the section is empty.
		if( m_db == null ) return null;
		
		if( section == null || section.length() < 1 ) return null;
		
		try
		{
			String now = HDate.getNowDateAndTimeString();
			HCommonDBItem newItem = new HCommonDBItem( this );
			newItem.section = new String( section );
			
			// insert
			String strCmd = "insert into HCommonTable (section, "
					+ "int1, int2, int3, double1, double2, double3, "
					+ "string1, string2, string3, string4, string5, string6, string7, string8, "
					+ "regdate, updatedate) values(?, "
					+ "'0', '0', '0', '0', '0', '0',"
					+ "'', '', '', '', '', '', '', '', "
					+ "?, ?);";
			// The new row starts with zero numbers, empty strings and both dates set to now; its
			// ID is assigned by the integer primary key. The returned object's regdate and
			// updatedate stay empty.
			m_db.execSQL(strCmd, new Object[] { HString.ToQueryString(section), now, now });
	
			// 자동 ID번호 찾아냄. 현재의 section에서 가장 큰 ID
			Cursor cursor = null;
			// The new row's ID is found as the largest ID in its section; SQLite normally assigns
			// one more than the largest ID in the table, so if section memo holds 3 and 7 and the
			// table's top ID is 7, the new row gets 8 and this query returns 8 first.
			strCmd = "select ID from HCommonTable where section=? order by ID desc;";
			cursor = m_db.rawQuery(strCmd, new String[] { HString.ToQueryString(section) });
			if( cursor != null )
			{
				if( cursor.getCount() > 0 )
				{
					cursor.moveToFirst();
					newItem.ID = cursor.getInt(0);
				}
				
				cursor.close();
			}
			
			// ID stays -1 when no row was found, and the method then returns null.
			if( newItem.ID >= 0 ) return newItem;
		}
		catch( Exception e )
		{}
		
		return null;
	}

	/**
	 * Writes every field except regdate, matched by ID; updatedate on the object is set only after
	 * execSQL returns without an exception.
	 */
	public void UpdateCommonDBItem( HCommonDBItem item )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}

		if( m_db == null ) return;
		if( item == null ) return;
		
		try
		{
			// update
			String now = HDate.getNowDateAndTimeString();
			// Doubles go in as text from Double.toString, so 1.5 is written as '1.5'; strings pass
			// through HString.ToQueryString, and GetCommonDBItems reverses this with
			// RestoreFromQueryString.
			String strCmd = String.format( "update HCommonTable set "
					+ "section='%s', int1='%d', int2='%d', int3='%d',double1='%s', double2='%s', double3='%s', "
					+ "string1='%s', string2='%s', string3='%s', string4='%s', string5='%s', string6='%s', string7='%s', string8='%s',"
					+ "updatedate='%s' "
					+ "where ID='%d';", 
					HString.ToQueryString(item.section), 
					item.intVal[0], item.intVal[1], item.intVal[2],
					Double.toString( item.doubleVal[0] ), Double.toString( item.doubleVal[1] ), Double.toString( item.doubleVal[2] ), 
					HString.ToQueryString(item.stringVal[0]), HString.ToQueryString(item.stringVal[1]), HString.ToQueryString(item.stringVal[2]), HString.ToQueryString(item.stringVal[3]), 
					HString.ToQueryString(item.stringVal[4]), HString.ToQueryString(item.stringVal[5]), HString.ToQueryString(item.stringVal[6]), HString.ToQueryString(item.stringVal[7]), 
					now,
					item.ID );
			m_db.execSQL( strCmd );
			item.updatedate = now;
		}
		catch( Exception e )
		{}
	}
	
	// ID 모르고 section과 간단한 one field로 조건으로 갱신할 경우 이용
	public void UpdateCommonDBItem( String section, String setString, String condition )
	{
		// All three arguments are required; only section is bound, while setString and condition
		// are inserted as SQL text.
		if( section == null || section.length() < 1 ) return;
		if( setString == null || setString.length() < 1 ) return;
		if( condition == null || condition.length() < 1 ) return;
		
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}

		if( m_db == null ) return;
		
		try
		{
			// update
			String strCmd = "update HCommonTable set " + setString + " where section=? and " + condition + ";";
			m_db.execSQL( strCmd, new Object[] { HString.ToQueryString(section) } );
		}
		catch( Exception e )
		{}
	}

	// offset과 count가 주어지면 그 범위만, 아니면 조건에 맞는 것 모두를 가져옴.
	public ArrayList<HCommonDBItem> GetCommonDBItems( String section, String limit, 
			String clause, int offset, int count )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}

		// Null means no connection or no section; an empty list means no matching rows or a failed
		// query.
		if( m_db == null ) return null;
		if( section == null || section.length() < 1 ) return null;
		
		ArrayList<HCommonDBItem>items = new ArrayList<HCommonDBItem>();
		Cursor cursor = null;
		try
		{
			String strCmd = "select * from HCommonTable where section=?";
			// limit is added as an extra condition after "and", and clause becomes the "order by"
			// text.
			if( limit != null && limit.length() > 0 ) strCmd += " and " + limit;
			if( clause != null && clause.length() > 0 ) strCmd += " order by " + clause;
			// A range applies only when offset is 0 or more and count is positive; with offset 0
			// and count 10 the query ends "limit 0,10", otherwise every matching row is returned.
			if( offset >= 0 && count > 0 ) strCmd += " limit " + offset + "," + count;
			strCmd += ";";
			
			cursor = m_db.rawQuery(strCmd, new String[] { HString.ToQueryString(section) });
			if( cursor != null )
			{
				if( cursor.getCount() > 0 )
				{
					for( int j = 0; j < cursor.getCount(); j++ )
					{
						if( j == 0) cursor.moveToFirst();
						else cursor.moveToNext();
						
						HCommonDBItem item = new HCommonDBItem( this );
						// read values from the record
						item.ID = cursor.getInt( 0 );
						item.section = HString.RestoreFromQueryString( cursor.getString( 1 ) );
						item.intVal[0] = cursor.getInt( 2 );
						item.intVal[1] = cursor.getInt( 3 );
						item.intVal[2] = cursor.getInt( 4 );
						// Doubles are read back as strings and parsed by HString.ToAtod.
						item.doubleVal[0] = HString.ToAtod( cursor.getString( 5 ) );
						item.doubleVal[1] = HString.ToAtod( cursor.getString( 6 ) );
						item.doubleVal[2] = HString.ToAtod( cursor.getString( 7 ) );
						item.stringVal[0] = HString.RestoreFromQueryString( cursor.getString( 8 ) );
						item.stringVal[1] = HString.RestoreFromQueryString( cursor.getString( 9 ) );
						item.stringVal[2] = HString.RestoreFromQueryString( cursor.getString( 10 ) );
						item.stringVal[3] = HString.RestoreFromQueryString( cursor.getString( 11 ) );
						item.stringVal[4] = HString.RestoreFromQueryString( cursor.getString( 12 ) );
						item.stringVal[5] = HString.RestoreFromQueryString( cursor.getString( 13 ) );
						item.stringVal[6] = HString.RestoreFromQueryString( cursor.getString( 14 ) );
						item.stringVal[7] = HString.RestoreFromQueryString( cursor.getString( 15 ) );
						// Dates are read as stored, without RestoreFromQueryString.
						item.regdate = cursor.getString( 16 );
						item.updatedate = cursor.getString( 17 );
						
						items.add( item );
					}				
				}
				
				cursor.close();
			}
		}
		catch( Exception e){}
		
		return items;
	}
	
	public void DeleteCommonDBItem( String section, String clause )
	{
		if( section == null || section.length() < 1 ) return;
		
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		try
		{
			String strCmd = "delete from HCommonTable where section=?";
			// Without a clause every row of the section is deleted.
			if( clause != null && clause.length() > 0 ) strCmd += " and " + clause;
			strCmd += ";";
			m_db.execSQL( strCmd, new Object[] { HString.ToQueryString(section) } );
		}
		catch( Exception e)
		{}
	}
	
	// 정확히 특정 하나의 record값들을 지울 떄
	public void DeleteCommonDBItem( int ID )
	{
		try
		{
			if(m_db == null)
				m_db = this.getWritableDatabase();
		}
		catch( Exception e)
		{
			m_db = null;
		}
		try
		{
			// Deletes by ID alone, whatever section the row belongs to.
			String strCmd = String.format( "delete from HCommonTable where ID='%d'", ID );
			m_db.execSQL( strCmd );
		}
		catch( Exception e)
		{}
	}

	
	// HCommonDBItem을 이용한 구현된 section에 대한 데이터 참조 이용
	public HCommonDBSection AllocCommonDBSection( String section )
	{
		// Only builds the section object; no database access happens here.
		if( section == null || section.length() < 1 ) return null;
		HCommonDBSection dbSection;
		dbSection = new HCommonDBSection(this, section);
		return dbSection;
	}
	
}
